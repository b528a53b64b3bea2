/*
 * Shows an app-update prompt whose Dialog and views live in static fields shared by every caller.
 * showRemindDialog builds or reuses the dialog, builds the title from two string resources around
 * the version text, stores the download URL and wires the buttons. The close icon calls
 * hideRemindDialog. The confirm button passes the stored URL to the caller's callback and leaves
 * the dialog open. Any dismissal clears the static dialog reference through the dismiss listener.
 */
package com.meltavio.translator.show;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavio.translator.R;

public class AppUpdataDialog {
    // 更新对话框
    private static Dialog remindDialog;
    /**
     * These view references are assigned right after each new Dialog is built, so they always
     * belong to the current remindDialog.
     */
    private static ImageView iv_cancle;
    private static TextView tv_yes;
    private static TextView tv_update_info;
    private static TextView tv_title;
    /**
     * Holds the latest URL passed to showRemindDialog; the confirm listener reads this field when
     * tapped, not the parameter.
     */
    private static String app_url = "";


    public interface DialogCallBack {

        void clickYes(String url);
    }

    public static void showRemindDialog(final Context context,String url, String version_string, String title,final DialogCallBack callBack) {
        // The dialog is built only when none is held for this context. The dismiss listener clears
        // remindDialog, so the next call after a dismiss rebuilds it with the new context; one left
        // by a destroyed screen is not reused either.
        if (remindDialog==null || ((ContextWrapper) remindDialog.getContext()).getBaseContext()!=context){
            remindDialog = new Dialog(context, R.style.DialogThemeNoTitle);
            remindDialog.setContentView(R.layout.dialog_main_appup);
            WindowManager.LayoutParams params = remindDialog.getWindow().getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            remindDialog.getWindow().setAttributes(params);
            iv_cancle=(ImageView) remindDialog.findViewById(R.id.iv_close);
            tv_yes=(TextView) remindDialog.findViewById(R.id.btn_ok);
            tv_update_info=(TextView) remindDialog.findViewById(R.id.tv_update_info);
            tv_title=(TextView) remindDialog.findViewById(R.id.tv_title);
        }
        app_url=url;
        // The title joins up_app_1, the version text, then up_app_2; a version string "2.1" is
        // placed between the two resource strings unchanged.
        tv_title.setText(context.getResources().getString(R.string.up_app_1)+version_string+context.getResources().getString(R.string.up_app_2));
        tv_update_info.setText(title);
        // Scrolling movement lets long update notes scroll inside the fixed TextView.
        tv_update_info.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Listeners are reassigned on every call, so a reused dialog reports to the latest
        // callback.
        iv_cancle.setOnClickListener(v -> hideRemindDialog());
        View.OnClickListener clickListener = v -> {
            if (callBack!=null) {
                // A null URL or callback makes the confirm button do nothing; the dialog stays
                // open in every case.
                if (app_url != null)
                    callBack.clickYes(app_url);
            }
        };
        tv_yes.setOnClickListener(clickListener);
        remindDialog.setOnDismissListener(dialog -> remindDialog=null);
        remindDialog.show();
    }

    /**
     * Does nothing when no dialog is held; dismissing fires the listener that sets remindDialog
     * back to null.
     */
    public static void hideRemindDialog() {
        if (remindDialog!=null){
            remindDialog.dismiss();
        }
    }
}
