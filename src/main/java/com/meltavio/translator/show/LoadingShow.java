/*
 * Shows a loading dialog with a message as soon as it is constructed. The caller closes it with
 * dismiss() and can change the message with setText while it is visible. The dialog shows an
 * inflated custom layout on a transparent, undimmed window.
 */
package com.meltavio.translator.show;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavio.translator.R;

public class LoadingShow {
    private Context context;
    /**
     * Default message; the only constructor always replaces it.
     */
    private String Mes = "正在加载请稍候";
    private AlertDialog dialog;
    public void dismiss(){if (dialog!=null)dialog.dismiss();}
    TextView text;

    public LoadingShow(Activity context, String mes) {
        this.context = context;
        this.Mes = mes;
        // The view is inflated with no parent because it is installed below as the window's whole
        // content.
        LinearLayout view=(LinearLayout) LayoutInflater.from(context).inflate(R.layout.show_loading,null);
        text = (TextView) view.findViewById(R.id.ls_text);
        text.setText(Mes);
        AlertDialog.Builder builder= new AlertDialog.Builder(context);
        dialog = builder.create();
        dialog.setCancelable(false);
        // Neither the back key nor a touch outside closes it (setCanceledOnTouchOutside(true)
        // would make it cancelable again).
        dialog.setCanceledOnTouchOutside(false);
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null){
            // A zero dim amount leaves the screen behind the dialog at full brightness.
            window.setDimAmount(0f);//调整灰度
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setContentView(view);
            // A transparent background removes the default dialog frame, so only the inflated
            // layout is visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public String getText() {
        return Mes;
    }

    /**
     * Updates both the stored message and the visible label.
     */
    public void setText(String mes) {
        this.Mes = mes;
        if (text!=null) text.setText(mes);
    }
}
