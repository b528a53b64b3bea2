/*
 * Shows a bottom-anchored, full-width tips sheet whose only wired control is a close button. The
 * dialog is built once for each held instance and reused while open. The dismiss listener drops
 * the reference, so the next show creates a fresh one. The callback interface declares no methods,
 * so nothing is reported back to the caller.
 */
package com.meltavio.translator.ui.news.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.meltavio.translator.R;

public class DocPayTipsDialog {
    private static Dialog remindDialog;

    public interface DialogCallBack {

    }

    public static void showRemindDialog(Context context, final DialogCallBack callBack) {
        if (remindDialog == null) {
            remindDialog = new Dialog(context, R.style.DialogThemeNoTitle);
            remindDialog.setContentView(R.layout.dialog_pay_tips);
            // Runs after setContentView, so the window spans the screen width and takes only the
            // height of its content.
            remindDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            remindDialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close button, the back key and an outside tap all go through dismiss.
                    // Dismiss fires the listener that nulls the field.
                    hideRemindDialog();
                }
            });
        }
        remindDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                remindDialog = null;
            }
        });
        remindDialog.setCanceledOnTouchOutside(true);
        remindDialog.setCancelable(true);
        Window window = remindDialog.getWindow();
        window.setWindowAnimations(R.style.popwin_anim_style);
        window.setGravity(Gravity.BOTTOM);
        remindDialog.show();
    }

    public static void hideRemindDialog() {
        if (remindDialog != null) {
            remindDialog.dismiss();
        }
    }

}
