/*
 * Shows a consent dialog for the user agreement and privacy policy. Its message has two tappable
 * links that open their activities, and two buttons report refusal or consent through
 * addClickEvents. The constructor only stores the Activity and the callback. show() builds a new
 * Dialog each time and assigns it to the field that dismiss() closes. The back key and outside
 * touches are ignored, so only the buttons or dismiss() close it.
 */
package com.meltavio.translator.show;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.meltavio.translator.R;
import com.meltavio.translator.ui.setting.PrivacyPolicyActivity;
import com.meltavio.translator.ui.setting.UserAgreementActivity;

/**
 * 用户协议隐私政策对话框
 */

public class ShowAgreement {
    /**
     * Optional; when null, the buttons still close the dialog.
     */
    private addClickEvents add;

    private Activity context;
    private Dialog dialog;

    public ShowAgreement(Activity context, addClickEvents add) {
        this.context = context;
        this.add = add;
    }

    public interface addClickEvents {//接口

        void onClickDetermine();

        void onClickCancel();
    }

    /**
     * dialog is assigned only in show(), so call this after show(); it closes the dialog from the
     * latest call.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        View view = context.getLayoutInflater().inflate(R.layout.show_agreement, null);
        // The link spans below use fixed character offsets into this string, so any change to the
        // text must move those offsets as well.
        String mes = "请你务必审慎阅读、充分理解“用户协议”和“隐私政策”各条款，包括但不限于；为了向您提供一键登录，内容分享等服务，我们需要收集您的设备信息，操作日志等个人信息。您可在“设置”中查看、变更或删除您的个人信息并管理您的授权。\n" +
                "您可阅读《用户协议》和《隐私政策》了解详细信息。如您同意，请点击“同意”开始接受我们的服务。";

        TextView tv1 = (TextView) view.findViewById(R.id.sa_mes);
        SpannableStringBuilder spannable = new SpannableStringBuilder(mes);
        // Offsets 114 to 120 cover six characters. The colour span and the click span share this
        // range, so the coloured text is exactly the tappable text. SPAN_EXCLUSIVE_EXCLUSIVE keeps
        // text inserted at either edge outside the span.
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.main_color)), 114, 120, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new TextClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                context.startActivity(new Intent(context, UserAgreementActivity.class));
            }
        }), 114, 120, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second link covers 121 to 127, starting one character after the first ends, and
        // opens the privacy policy activity.
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.main_color)), 121, 127, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new TextClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, PrivacyPolicyActivity.class));
            }
        }), 121, 127, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, the TextView would not deliver taps to the ClickableSpan
        // objects.
        tv1.setMovementMethod(LinkMovementMethod.getInstance());
        tv1.setText(spannable);

        TextView tv2 = (TextView) view.findViewById(R.id.sa_btn1);
        TextView tv3 = (TextView) view.findViewById(R.id.sa_btn2);
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before the dialog closes, with the dialog still showing.
                if (add != null) add.onClickCancel();
                dialog.dismiss();
            }
        });
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (add != null) add.onClickDetermine();
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        // Window attributes are applied after show(), centring the dialog and sizing it to its
        // content in both directions.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Adapts a View.OnClickListener to a ClickableSpan so each link can use an anonymous listener;
     * a null listener leaves the span inert.
     */
    private class TextClick extends ClickableSpan {
        private View.OnClickListener mOnClickListener;

        public TextClick(View.OnClickListener onClickListener) {
            mOnClickListener = onClickListener;
        }

        @Override
        public void onClick(View widget) {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(widget);
            }

        }
    }
}
