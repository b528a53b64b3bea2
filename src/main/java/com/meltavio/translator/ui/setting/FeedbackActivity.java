/*
 * Collects a feedback message and an email address and posts them, with device and app details, to
 * a suggestion endpoint. initView puts image-prefixed hints on both inputs through
 * showTextWithImage, then wires the submit button. The button checks the message length, then that
 * an email was entered, then the email format, stopping at the first failure with a toast. Only
 * when all three pass is the request map built and sent. A success toast closes the screen, while
 * a failed or errored request leaves it open with the typed text intact.
 */
package com.meltavio.translator.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavio.translator.R;
import com.meltavio.translator.app.User;
import com.meltavio.translator.base.BaseActivity;
import com.meltavio.translator.http.DataBack;
import com.meltavio.translator.http.DataBase;
import com.meltavio.translator.http.MyHttpUtils;
import com.meltavio.translator.http.MyUrl;
import com.meltavio.translator.other.APKVersionCodeUtils;
import com.meltavio.translator.other.DensityUtil;
import com.meltavio.translator.ui.login.isPhone;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 - 反馈意见 FeedbackActivity
 */
public class FeedbackActivity extends BaseActivity {
    /** 跳转 */
    public static void state(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }
    private View mBaesTopView;
    private ImageView mTitleRutern;
    private EditText mAfEditMes;
    private EditText mAfEditEmail;
    private TextView mAfBtnOk;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
    }
    private void initView( ){
        mBaesTopView=findViewById(R.id.baes_top_view);
        mTitleRutern=findViewById(R.id.title_rutern);
        mAfEditMes=findViewById(R.id.af_edit_mes);
        mAfEditEmail=findViewById(R.id.af_edit_email);
        mAfBtnOk=findViewById(R.id.af_btn_ok);
        // The leading "[] " gives showTextWithImage two characters to cover with the icon; the
        // message icon is drawn 14 dp wide and the email icon 18 dp, both with the same 11 dp
        // bottom.
        mAfEditMes.setHint(showTextWithImage("[] "+getString(R.string.feedback_mes_hint),R.drawable.feedback_mes_img,DensityUtil.dip2px(this,14),DensityUtil.dip2px(this,11)));
        mAfEditEmail.setHint(showTextWithImage("[] "+getString(R.string.feedback_email_hint),R.drawable.feedback_email_img,DensityUtil.dip2px(this,18),DensityUtil.dip2px(this,11)));
        isShowTopView(mBaesTopView);
        mTitleRutern.setOnClickListener(view -> finish());
        mAfBtnOk.setOnClickListener(view -> {
            String mes = mAfEditMes.getText().toString().trim();
            // Length is taken after trimming, so "ok" or five spaces are rejected before the email
            // field is even read.
            if (mes.length()<5){
                show(getString(R.string.feedback_not_mes));
            }else {
                String email = mAfEditEmail.getText().toString().trim();
                if (email.length()==0){
                    // An empty email reuses the field's hint text as the error toast.
                    show(getString(R.string.feedback_email_hint));
                }else {
                    // Format rules live in isPhone.isEmail; its own message is shown unchanged
                    // when the address fails.
                    isPhone.IsOk validationResult = isPhone.isEmail(email);
                    if (!validationResult.isok()) {
                        show(validationResult.getMes());
                    } else {
                        Map<String, String> map=new HashMap<>();
                        map.put("contactInfo",email);
                        map.put("content",mes);
                        map.put("systemType","1");
                        // Each Build read is wrapped so that a failure falls back to an empty
                        // string and the request is still sent with the key present.
                        try {
                            String release = Build.VERSION.RELEASE;
                            map.put("systemVersionNum",release);
                        } catch (Exception e) {
                            e.printStackTrace();
                            map.put("systemVersionNum","");
                        }
                        map.put("clientVersionNum",APKVersionCodeUtils.getVerName(this));
                        map.put("username",User.getUserPhone());
                        map.put("language",User.getSystemTypeStr(this));
                        try {
                            map.put("deviceModel",Build.BRAND+"("+Build.MODEL+")");
                        } catch (Exception e) {
                            e.printStackTrace();
                            map.put("deviceModel","");
                        }
                        map.put("bundleid",User.getAppId());
                        map.put("app_chn_name",getString(R.string.app_name_china));
                        // onBefore hands back the base activity's getBaseType() and onBase does
                        // nothing here, so only onSuccess, onFile and onErrors give the user
                        // feedback.
                        MyHttpUtils.post(MyUrl.PostAddSuggestion07,map,new DataBack(1) {
                            @Override
                            public boolean onBefore() {
                                return getBaseType();
                            }

                            @Override
                            public void onBase() {

                            }

                            @Override
                            public void onSuccess(DataBase response) {
                                show(getString(R.string.feedback_updata_ok));
                                // The screen closes only on success; both failure paths keep it
                                // open so the user can retry without retyping.
                                finish();
                            }

                            @Override
                            public void onFile(DataBase response) {
                                show(getString(R.string.feedback_updata_no));
                            }

                            @Override
                            public void onErrors(Call call, Exception e, int id) {
                                show(getString(R.string.base_notword));
                            }
                        });
                    }
                }
            }
        });
    }
    // 将文本开头的 "[]" 两个字符替换为图片，用作输入框提示
    private SpannableString showTextWithImage(String showStr,int sourceId,int right,int bottom) {
        // The icon's drawn size comes from its bounds: width is right minus 0 and height is bottom
        // minus the -6 dp top, so a call with 14 dp and 11 dp gives a 14 by 17 dp icon.
        SpannableString spannableString = new SpannableString(showStr);
        Drawable d = getResources().getDrawable(sourceId);
        int left=0;
        int top=-DensityUtil.dip2px(this,6);
        d.setBounds(left, top, right, bottom);
        ImageSpan span = new ImageSpan(d);
        // The span covers indexes 0 and 1, which is why callers start the text with two
        // placeholder characters; a string shorter than two characters would make setSpan throw.
        spannableString.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
