/*
 * Shows a centred yes/cancel dialog with a title the caller supplies. The title text and the
 * confirm listener are replaced on every call, so the latest callBack is the one that runs.
 * Cancel, back and outside taps only dismiss; confirm runs clickYes and then dismisses. Any
 * dismissal clears the static field, so the next call builds a new dialog.
 */
package com.meltavio.translator.ui.news.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.meltavio.translator.R;

/**
 * This shared confirmation dialog is held in static fields, so one instance is reused by its
 * screen until dismissed.
 */
public class ShowTextDialog {
    private static Dialog remindDialog;
    private static TextView tv_queren, tv_title;
    public interface DialogCallBack {
        void clickYes();

    }

    public static void showRemindDialog(final Context context, final String title, final DialogCallBack callBack) {
        // A dialog left from a screen closed while it showed (no dismiss ran) is not reused for
        // another screen: its window belongs to the closed one.
        if (remindDialog == null || ((ContextWrapper) remindDialog.getContext()).getBaseContext() != context) {
            remindDialog = new Dialog(context, R.style.DialogThemeNoTitle);
            remindDialog.setContentView(R.layout.dialog_open_transla);
            tv_queren = remindDialog.findViewById(R.id.delectdialog_queren);
            tv_title = remindDialog.findViewById(R.id.tv_title);
            // The cancel listener is set only when the dialog is built, because it uses nothing
            // from the call.
            TextView tv_cancel = remindDialog.findViewById(R.id.delectdialog_quxiao);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideRemindDialog();
                }
            });
        }
        // Set on every call, so a reused dialog shows the new title.
        tv_title.setText(title);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.delectdialog_queren:
                        // With a null callBack the confirm button neither runs anything nor
                        // dismisses the dialog.
                        if (callBack != null) {
                            callBack.clickYes();
                            // The caller's action runs first; only then does the dismiss clear
                            // remindDialog through onDismiss.
                            hideRemindDialog();
                        }
                        break;
                }

            }
        };
        tv_queren.setOnClickListener(clickListener);
        remindDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                remindDialog = null;
            }
        });
        // Unlike a blocking dialog, this one closes on outside and back taps, and none of these
        // runs clickYes.
        remindDialog.setCanceledOnTouchOutside(true);
        remindDialog.setCancelable(true);
        Window window = remindDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        remindDialog.show();
    }

    public static void hideRemindDialog() {
        if (remindDialog != null) {
            remindDialog.dismiss();
        }
    }

}
