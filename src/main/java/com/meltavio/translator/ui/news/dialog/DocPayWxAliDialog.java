/*
 * Lets the user pick one of two payment methods for a document-translation page pack. It then
 * hands the choice and the pack's product id to the caller. play_type holds the choice: 0 for the
 * row with the ap_zfb ids, 1 for the ap_wx row. The two row listeners swap the check icons to
 * match. Views are looked up once for each dialog instance. The texts and the confirm listener are
 * set on every show, so they follow the latest ConfigBean and callback.
 */
package com.meltavio.translator.ui.news.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavio.translator.R;
import com.meltavio.translator.ui.news.doc.ConfigBean;

public class DocPayWxAliDialog {
    private static Dialog remindDialog;
    /**
     * This field is static, so it outlives a single dialog. Both hideRemindDialog and the dismiss
     * listener put it back to 0, so the next show starts on the first method.
     */
    private static int play_type = 0;
    private static TextView tv_name, tv_price, tv_price2,ap_ok_btn;
    private static ImageView ap_zfb_img,ap_wx_img;

    public interface DialogCallBack {
        void click(int play_type,String pid);
    }

    public static void showRemindDialog(Context context, ConfigBean configBean, final DialogCallBack callBack) {
        if (remindDialog == null) {
            remindDialog = new Dialog(context, R.style.DialogThemeNoTitle);
            remindDialog.setContentView(R.layout.dialog_pay_wxali);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width and content height.
            remindDialog.getWindow().setLayout(-1, -2);
            remindDialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideRemindDialog();
                }
            });
            tv_name=remindDialog.findViewById(R.id.tv_name);
            tv_price=remindDialog.findViewById(R.id.tv_price);
            tv_price2=remindDialog.findViewById(R.id.tv_price2);
            ap_zfb_img=remindDialog.findViewById(R.id.ap_zfb_img);
            ap_wx_img=remindDialog.findViewById(R.id.ap_wx_img);
            ap_ok_btn=remindDialog.findViewById(R.id.ap_ok_btn);
            remindDialog.findViewById(R.id.ap_zfb_lin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each row sets the type and swaps both icons together, so exactly one row
                    // shows the check mark after any tap.
                    play_type=0;
                    ap_zfb_img.setImageResource(R.drawable.dagou_icon);
                    ap_wx_img.setImageResource(R.drawable.weidagou_icon);
                }
            });
            remindDialog.findViewById(R.id.ap_wx_lin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    play_type=1;
                    ap_zfb_img.setImageResource(R.drawable.weidagou_icon);
                    ap_wx_img.setImageResource(R.drawable.dagou_icon);
                }
            });
        }

        // For a pack of 100 pages, the title reads "100页·文档翻译充值卡".
        tv_name.setText(configBean.getPage()+"页·文档翻译充值卡");
        // Prefixing "" turns the amount into a String, so setText always receives text, whatever
        // type getMoney returns.
        tv_price.setText(""+configBean.getMoney());
        tv_price2.setText(""+configBean.getMoney());

        // Rebound on each show, so the tap uses this call's configBean and callBack. Confirming
        // does not dismiss the dialog.
        ap_ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callBack!=null){
                    callBack.click(play_type,configBean.getPid());
                }
            }
        });


        remindDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                play_type=0;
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
            play_type=0;
            remindDialog.dismiss();
        }
    }

}
