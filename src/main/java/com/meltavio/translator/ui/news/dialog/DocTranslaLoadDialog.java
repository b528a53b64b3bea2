/*
 * Shows a bottom-anchored progress dialog for the document translation named by Docid, keeping one
 * Dialog and its three views in static fields. The cancel text and the close icon both open a
 * DocTranslaCancelDialog confirmation. Confirming deletes the stored DocTransTable row for Docid
 * if there is one, shows a toast, dismisses this dialog and calls closeService. The open-service
 * text only forwards to openService. Dismissal clears the static reference, so the next
 * showRemindDialog call builds a fresh dialog.
 */
package com.meltavio.translator.ui.news.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavio.translator.R;
import com.meltavio.translator.greendao.data.DocTransData;
import com.meltavio.translator.greendao.table.DocTransTable;

public class DocTranslaLoadDialog {
    /**
     * Set to null by the dismiss listener, which is how showRemindDialog knows it must rebuild the
     * window and find its views again.
     */
    private static Dialog remindDialog;
    private static TextView tv_cancel, tv_open_serve;
    private static ImageView iv_close;

    /**
     * Listeners are bound again on every call, even when the dialog is reused, so clicks reach the
     * Docid, context and callBack of the latest call.
     */
    public static void showRemindDialog(final Context context, final String Docid, DialogCallBack callBack) {
        if (remindDialog == null) {
            remindDialog = new Dialog(context, R.style.DialogThemeNoTitle);
            remindDialog.setContentView(R.layout.dialog_transla_load);
            remindDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tv_cancel = remindDialog.findViewById(R.id.tv_cancel);
            iv_close = remindDialog.findViewById(R.id.iv_close);
            tv_open_serve = remindDialog.findViewById(R.id.tv_open_serve);
        }
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_cancel:
                        // Cancelling takes two steps: nothing is deleted until the confirmation's
                        // yes runs, and nothing here dismisses this dialog if the user declines.
                        DocTranslaCancelDialog.showRemindDialog(context, "文档翻译还未完成,是否确认取消并退出?", new DocTranslaCancelDialog.DialogCallBack() {
                            @Override
                            public void clickYes() {
                                // The row is looked up when the user confirms, and a missing row
                                // is skipped, so confirming after it is gone still dismisses and
                                // calls closeService.
                                DocTransTable docTransTable = DocTransData.queryOne(Docid);
                                if (docTransTable != null) {
                                    DocTransData.DeletaOne(docTransTable);
                                }
                                Toast.makeText(context, "当前文档翻译已取消", Toast.LENGTH_SHORT).show();
                                hideRemindDialog();
                                if (callBack != null) {
                                    callBack.closeService();
                                }
                            }
                        });
                        break;
                    case R.id.iv_close:
                        // Takes the same confirm-then-delete path as the cancel text.
                        DocTranslaCancelDialog.showRemindDialog(context, "文档翻译还未完成,是否确认取消并退出?", new DocTranslaCancelDialog.DialogCallBack() {
                            @Override
                            public void clickYes() {
                                DocTransTable docTransTable = DocTransData.queryOne(Docid);
                                if (docTransTable != null) {
                                    DocTransData.DeletaOne(docTransTable);
                                }
                                Toast.makeText(context, "当前文档翻译已取消", Toast.LENGTH_SHORT).show();
                                hideRemindDialog();
                                if (callBack != null) {
                                    callBack.closeService();
                                }
                            }
                        });
                        break;
                    case R.id.tv_open_serve:
                        // Leaves this dialog showing; the caller hides it through
                        // hideRemindDialog.
                        if (callBack != null) {
                            callBack.openService();
                        }
                        break;

                }

            }
        };
        tv_cancel.setOnClickListener(clickListener);
        iv_close.setOnClickListener(clickListener);
        tv_open_serve.setOnClickListener(clickListener);
        remindDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                remindDialog = null;
            }
        });
        remindDialog.setCanceledOnTouchOutside(false);
        // With both cancel flags off, back and outside taps do nothing, so the only ways out are a
        // confirmed cancel or hideRemindDialog.
        remindDialog.setCancelable(false);

        Window window = remindDialog.getWindow();
        window.setWindowAnimations(R.style.popwin_anim_style);
        window.setGravity(Gravity.BOTTOM);
        remindDialog.show();
    }

    /**
     * Does nothing when no dialog is held; otherwise the dismiss fires the listener that clears
     * remindDialog.
     */
    public static void hideRemindDialog() {
        if (remindDialog != null) {
            remindDialog.dismiss();
        }
    }

    public interface DialogCallBack {

        void closeService();

        void openService();
    }

}
