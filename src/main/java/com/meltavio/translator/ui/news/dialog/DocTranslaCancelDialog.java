/*
 * Asks the user to confirm, using a message from the caller, and calls clickYes when they accept.
 * The cancel button is wired once, when the dialog is built, and only closes it. The title and the
 * confirm listener are set on every show, so they carry the current message and callback.
 * Dismissal by any route clears the held dialog, so the next show builds a new one.
 */
package com.meltavio.translator.ui.news.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.meltavio.translator.R;

public class DocTranslaCancelDialog {
    private static Dialog remindDialog;

    private static TextView tv_title, tv_queren;

    public interface DialogCallBack {
        void clickYes();
    }

    public static void showRemindDialog(Context context, String msg, final DialogCallBack callBack) {
        if (remindDialog == null) {
            remindDialog = new Dialog(context, R.style.DialogThemeNoTitle);
            remindDialog.setContentView(R.layout.dialog_open_transla);
            tv_queren = (TextView) remindDialog.findViewById(R.id.delectdialog_queren);
            tv_title = (TextView) remindDialog.findViewById(R.id.tv_title);
            TextView tv_cancel = (TextView) remindDialog.findViewById(R.id.delectdialog_quxiao);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideRemindDialog();
                }
            });
        }

        // Set on every show, so a reused dialog shows the latest message rather than the one it
        // was built with.
        tv_title.setText(msg);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only delectdialog_queren is handled. It is also the only view given this
                // listener below.
                switch (v.getId()) {
                    case R.id.delectdialog_queren:
                        // With a null callback, the tap neither calls back nor closes the dialog.
                        // Otherwise clickYes runs before the dismiss.
                        if (callBack != null) {
                            callBack.clickYes();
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
