/*
 * Two-button notice dialog whose title, message and button labels come from setText and
 * setBtnText, and whose Activity comes from setActivity. show() reads those fields at call time,
 * so the setters must run before it. setActivity is required because the Dialog and the inflater
 * both come from that Activity. isClose decides whether the back key and outside touches close the
 * dialog; the no-argument constructor allows both. A button tap reports to the optional listener
 * and then closes the dialog.
 */
package com.meltavio.translator.show;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.meltavio.translator.R;

public class ShowOpenNotice{
    private addClickEvents add;
    public interface addClickEvents{//接口
        void onClickDetermine();
        void onClickCancel();
    }
    public void setOnClick(addClickEvents add){
        this.add = add;
    }
    private Activity context;
    private Dialog dialog;
    /**
     * When false, only the two buttons or dismiss() can close the dialog.
     */
    private boolean isClose = true;

    private String mTitle = "";
    private String mMes = "";
    /**
     * Labels start empty, so the buttons show no text unless setBtnText is called before show().
     */
    private String btn_false_text = "";
    private String btn_true_text = "";

    public ShowOpenNotice(boolean isClose) {
        this.isClose = isClose;
    }

    public ShowOpenNotice() {
        this.isClose = true;
    }

    public void setActivity(Activity activity){
        context = activity;
    }

    public void dismiss() {
        if (dialog!=null) {
            dialog.dismiss();
            dialog = null;
        }
    }
    public void setText(String title,String mes){
        mTitle = title;
        mMes = mes;
    }
    public void setBtnText(String falseText,String trueText){
        btn_false_text = falseText;
        btn_true_text = trueText;
    }
    public void show(){
        // Each call builds a new Dialog and replaces the field. An earlier one is dismissed first,
        // so the buttons always close the dialog they are on.
        dismiss();
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        View view =  context.getLayoutInflater().inflate(R.layout.show_delete_collect_title,null);
        TextView btn_close = (TextView) view.findViewById(R.id.sac_btn_color);
        TextView btn_ok = (TextView) view.findViewById(R.id.sac_btn_ok);
        btn_close.setText(btn_false_text);
        btn_ok.setText(btn_true_text);
        TextView title = (TextView) view.findViewById(R.id.sac_title);
        TextView mes = (TextView) view.findViewById(R.id.sac_edit);
        title.setText(mTitle);
        mes.setText(mMes);
        // The false-labelled button maps to onClickCancel and the true-labelled one to
        // onClickDetermine; the callback runs before the dialog closes.
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (add!=null) add.onClickCancel();
                dialog.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (add!=null) add.onClickDetermine();
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(isClose);
        dialog.setCancelable(isClose);
        dialog.show();
        // Attributes are applied after show(), centring the dialog and sizing it to its content.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }
}
