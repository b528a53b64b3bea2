/*
 * Confirmation dialog with a title, a message and two buttons whose labels come from the
 * constructor. show(Activity) closes any earlier dialog and builds a new one from the stored
 * strings. The left button reports onClickCancel and the right one onClickDetermine through the
 * optional listener, and both then close the dialog.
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

public class ShowOkTitle {
    private addClickEvents add;
    public interface addClickEvents{//接口
        void onClickDetermine();
        void onClickCancel();
    }
    public void setOnClick(addClickEvents add){
        this.add = add;
    }


    private Dialog dialog;
    private String mTitleStr = "";
    private String mMessages = "";
    /**
     * Default labels; the only constructor always overwrites them.
     */
    private String  mBtn1_text = "取消";
    private String  mBtn2_text = "删除";


    public ShowOkTitle(String btn1_text, String btn2_text, String mTitleStr, String mMessageStr) {
        this.mBtn1_text = btn1_text;
        this.mBtn2_text = btn2_text;
        this.mMessages = mMessageStr;
        this.mTitleStr = mTitleStr;
    }

    /**
     * Clearing the field lets the next show() start fresh; a second dismiss() call sees null and
     * does nothing.
     */
    public void dismiss() {
        if (dialog!=null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void show(Activity context){
        dismiss();
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
            View view =  context.getLayoutInflater().inflate(R.layout.show_title,null);
            TextView mTitle = (TextView) view.findViewById(R.id.item_cunrrency_title);
            TextView mMes = (TextView) view.findViewById(R.id.item_cunrrency_Messages);
            TextView tv2 = (TextView) view.findViewById(R.id.item_cunrrency_bt1);
            TextView tv3 = (TextView) view.findViewById(R.id.item_cunrrency_bt2);
            tv2.setText(mBtn1_text);
            tv3.setText(mBtn2_text);
            mTitle.setText(mTitleStr);
            mMes.setText(mMessages);

            // The listener reads the field when clicked. By then it holds this button's own
            // dialog, because show() dismisses the older one before replacing it.
            tv2.setOnClickListener(v -> {
                if (add!=null) add.onClickCancel();
                dialog.dismiss();
            });
            tv3.setOnClickListener(v -> {
                if (add!=null) add.onClickDetermine();
                dialog.dismiss();
            });
            dialog.setContentView(view);
            // The back key and outside touches also close the dialog, and neither callback is
            // called.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);
    }
}
