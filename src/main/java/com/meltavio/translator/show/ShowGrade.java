/*
 * Shows a star-rating dialog that is built once in the constructor. show(mark) presets the
 * StarView to the given mark before displaying the dialog. The confirm button passes the
 * StarView's current mark to OnGetStarViewMark and closes the dialog. The close icon, the back key
 * or an outside touch close it without reporting a mark.
 */
package com.meltavio.translator.show;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavio.translator.R;
import com.meltavio.translator.widget.StarView;

public class ShowGrade {
    public interface OnGetStarViewMark{
        void onGetMark(float num);
    }
    private Dialog dialog;

    private StarView mSv;

    public void dismiss(){if (dialog!=null) dialog.dismiss();}

    public ShowGrade(Activity context, final OnGetStarViewMark onGetStarViewNumber) {
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        View view =  context.getLayoutInflater().inflate(R.layout.show_grade,null);
        mSv = (StarView) view.findViewById(R.id.sg_star);
        ImageView mClose = (ImageView)view.findViewById(R.id.sg_close);
        TextView mOk = (TextView) view.findViewById(R.id.sg_btn);
        mClose.setOnClickListener(v -> dismiss());
        mOk.setOnClickListener(v -> {
            if(onGetStarViewNumber!=null){
                // The mark is read at click time, so it includes any change the user made after
                // show() preset it.
                onGetStarViewNumber.onGetMark(mSv.getMark());
            }
            dismiss();
        });
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // Layout params are set once here, before any show(), because this instance never rebuilds
        // its dialog.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    public void show(float MARK_NUM){
        if(mSv!=null){
            mSv.setMark(MARK_NUM);
        }
        if (dialog !=null) {
            dialog.show();
        }
    }
}
