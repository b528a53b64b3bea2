/*
 * Resets the signed-in user's password using an SMS code. The phone number and country code come
 * from the stored user data, and the country code can be changed through a picker dialog. Three
 * text watchers keep flags for the code, new password and confirmation, and isShowOk turns them
 * into a coloured or grey look for the submit button. The button runs its own full checks
 * whichever look it has. The code button starts a countdown and posts a send-code request; submit
 * posts the code and new password to the reset endpoint and closes the screen on success.
 */
package com.meltavio.translator.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.meltavio.translator.R;
import com.meltavio.translator.app.User;
import com.meltavio.translator.base.BaseActivity;
import com.meltavio.translator.http.DataBack;
import com.meltavio.translator.http.DataBase;
import com.meltavio.translator.http.MyHttpUtils;
import com.meltavio.translator.http.MyUrl;
import com.meltavio.translator.other.MSpaceFilter;
import com.meltavio.translator.other.MyTextWatcher;
import com.meltavio.translator.show.ShowGetSmsCode;
import com.meltavio.translator.ui.login.isPhone;
import com.meltavio.translator.widget.ClearEditText;
import com.meltavio.translator.widget.CountDownTextView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 - 设置新密码 SetPwdActivity
 */
public class SetPwdActivity extends BaseActivity {
    /** 跳转 */
    public static void state(Activity activity) {
        // The screen opens only when user data exists, because onCreate reads the phone and
        // country code from it with no null check; otherwise the call does nothing.
        if (User.getUserData()!=null){
            Intent intent = new Intent(activity, SetPwdActivity.class);
            activity.startActivity(intent);
        }
    }
    private SmartRefreshLayout mRefreshLayout;
    private ImageView mLoginOkBtnBg;
    private TextView mLoginOkBtn;
    private ImageView mLoginTitleReturn;
    private TextView mLoginTitleName;
    private TextView mLoginPhone;
    private LinearLayout mArGetPhoneTypebtn;
    private TextView mArGetPhoneTypetext;
    private CountDownTextView mLoginGeiCode;
    private ClearEditText mLoginCode;
    private ClearEditText mLoginPwd;
    private ClearEditText mLoginPwd2;
    private View mLoginTopBiew;
    private String phone="";
    /**
     * These flags are written by the text watchers and read only by isShowOk, so they change the
     * button's look but never decide whether submit runs.
     */
    private boolean isCodeOk=false;
    private boolean isPwdOk=false;
    private boolean isPwd2Ok=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd2);
        mArGetPhoneTypebtn=findViewById(R.id.ar_getPhone_typebtn);
        mArGetPhoneTypetext=findViewById(R.id.ar_getPhone_typetext);
        mLoginOkBtnBg=findViewById(R.id.login_ok_btn_bg);
        mLoginTopBiew=findViewById(R.id.login_top_biew);
        mLoginTitleReturn=findViewById(R.id.login_title_return);
        mLoginTitleName=findViewById(R.id.login_title_name);
        mRefreshLayout=findViewById(R.id.refreshLayout);
        mLoginPhone=findViewById(R.id.login_phone);
        mLoginGeiCode=findViewById(R.id.login_gei_code);
        mLoginCode=findViewById(R.id.login_code);
        mLoginPwd=findViewById(R.id.login_pwd);
        mLoginPwd2=findViewById(R.id.login_pwd2);
        mLoginOkBtn=findViewById(R.id.login_ok_btn);
        isShowTopView(mLoginTopBiew);
        // phone is copied once here and used by both the phone check on submit and the send-code
        // request, while the reset request reads the number back from mLoginPhone.
        phone=User.getUserData().getUser_phone();
        mLoginPhone.setText(phone);
        mArGetPhoneTypetext.setText(User.getUserData().getUser_phone_code());
        mLoginCode.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                String code=mLoginCode.getText().toString().trim();
                // The ready look needs 6 characters, the same as submit.
                if (code.length()<6){
                    isCodeOk=false;
                }else {
                    isCodeOk=true;
                }
                isShowOk();
            }
        });
        new MSpaceFilter().setEditTextInhibitInputSpace(mLoginPwd2);
        new MSpaceFilter().setEditTextInhibitInputSpace(mLoginPwd);
        mLoginPwd.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                String pwd = mLoginPwd.getText().toString().trim();
                // Each watcher re-reads the whole field instead of using s. An isPwd failure only
                // greys the button; its message is shown on submit.
                isPhone.IsOk validationResult = isPhone.isPwd(pwd);
                if (!validationResult.isok()){
                    isPwdOk=false;
                }else {
                    isPwdOk=true;
                }
                isShowOk();
            }
        });
        mLoginPwd2.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                String pwd2 = mLoginPwd2.getText().toString().trim();
                // The confirmation is held to the same rules as the password but not compared with
                // it here, so the button can look ready while the two differ; equality is checked
                // only on submit.
                isPhone.IsOk validationResult = isPhone.isPwd(pwd2);
                if (!validationResult.isok()){
                    isPwd2Ok=false;
                }else {
                    isPwd2Ok=true;
                }
                isShowOk();
            }
        });
        mLoginTitleReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mLoginOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit checks in a fixed order: phone, code length, password rules, confirmation
                // present, then confirmation equal. It stops at the first failure with a single
                // toast; for example, a 5-character code focuses the code field and never reaches
                // the password checks.
                isPhone.IsOk validationResult = isPhone.isPhone(phone);
                if (!validationResult.isok()) {
                    show(validationResult.getMes());
                }else {

                    String code = mLoginCode.getText().toString().trim();
                    if (code.length() < 6) {
                        // Focus is forced and the cursor moved to the end so the user can go on
                        // typing the code where it stopped.
                        mLoginCode.setFocusable(true);
                        mLoginCode.setFocusableInTouchMode(true);
                        mLoginCode.requestFocus();
                        mLoginCode.setSelection(mLoginCode.getText().length());
                        show(getString(R.string.setpwd_setting_setallcode));
                    }else {
                        String pwd = mLoginPwd.getText().toString().trim();
                        isPhone.IsOk validationResult1 = isPhone.isPwd(pwd);
                        if (!validationResult1.isok()){
                            show(validationResult1.getMes());
                        }else {
                            String pwd2 = mLoginPwd2.getText().toString().trim();
                            if (pwd2.length()==0){
                                show(getString(R.string.setpwd_setting_new_pwd_tow));
                            }else {
                                if (!pwd.equals(pwd2)){
                                    show(getString(R.string.setpwd_setting_setpwdnot));
                                }else {
                                    Map<String, String> map=new HashMap<>();
                                    map.put("appid", User.getAppId());
                                    // The country code is read from the picker label, so a code
                                    // chosen in the dialog is sent here as well as in the
                                    // send-code request.
                                    map.put("user_name",mLoginPhone.getText().toString());
                                    map.put("countrycode",mArGetPhoneTypetext.getText().toString());
                                    map.put("security_code",code);
                                    map.put("new_passwd",pwd);
                                    MyHttpUtils.post(MyUrl.PostResetPassword05,map,new DataBack(1) {
                                        @Override
                                        public boolean onBefore() {
                                            return getBaseType();
                                        }

                                        @Override
                                        public void onBase() {

                                        }

                                        @Override
                                        public void onSuccess(DataBase response) {
                                            show(getString(R.string.setpwd_setting_ok));
                                            finish();
                                        }

                                        @Override
                                        public void onFile(DataBase response) {
                                            // Server result codes "5008" and "5007" each get their
                                            // own message; any other failed result shows a generic
                                            // one.
                                            if ("5008".equals(response.getMsg().getR())) {
                                                show(getString(R.string.setpwd_setting_codenot));
                                            }else if ("5007".equals(response.getMsg().getR())) {
                                                show(getString(R.string.setpwd_setting_codenull));
                                            }else {
                                                show(getString(R.string.setpwd_setting_netno));
                                            }
                                        }

                                        @Override
                                        public void onErrors(Call call, Exception e, int id) {
                                            show(getString(R.string.base_notword));
                                        }
                                    });

                                }
                            }
                        }
                    }
                }
            }
        });
        mLoginGeiCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first click the button's current width is stored as its minimum, so it
                // keeps at least that width while the countdown text changes; minWidth stays
                // positive afterwards, so this happens only once.
                if (minWidth<=0){
                    minWidth = mLoginGeiCode.getWidth();
                    mLoginGeiCode.setMinWidth(minWidth);
                }
                // The countdown starts before the request and whatever its result; nothing here
                // stops it if the send fails.
                mLoginGeiCode.start();
                SendMsgCodeTemplate(phone);
            }
        });
        mArGetPhoneTypebtn.setOnClickListener(view -> {
            // The picker dialog is built on the first tap and reused; its callback writes the
            // chosen code into the label that both requests read.
            if (mGetSmsCode==null){
                mGetSmsCode = new ShowGetSmsCode(this);
                mGetSmsCode.setOnClick(code -> mArGetPhoneTypetext.setText(code));
            }
            mGetSmsCode.show();
        });
        // This runs once at the end of onCreate so the button starts grey, since all three flags
        // begin false.
        isShowOk();
    }


    /**
     * Posts the send-code request for the given number with the current country-code label and the
     * system type. Results only raise toasts: "5006" gets its own message, other failed results a
     * generic one, and errors the shared base_notword text.
     */
    private void SendMsgCodeTemplate(String user_name) {
        Map<String, String> map=new HashMap<>();
        map.put("appid",User.getAppId());
        map.put("user_name",user_name);
        map.put("language_type",User.getSystemType(this));
        map.put("country_code",mArGetPhoneTypetext.getText().toString());
        map.put("type_code","1");
        MyHttpUtils.post(MyUrl.PostCodeToSend01,map, new DataBack(1) {
            @Override
            public boolean onBefore() {
                return getBaseType();
            }

            @Override
            public void onBase() {

            }

            @Override
            public void onSuccess(DataBase response) {
                show(getString(R.string.base_codeput_ok));
            }

            @Override
            public void onFile(DataBase response) {
                if ("5006".equals(response.getMsg().getR())) {
                    show(getString(R.string.base_codeput_notput));
                }else {
                    show(getString(R.string.base_codeput_on));
                }
            }

            @Override
            public void onErrors(Call call, Exception e, int id) {
                show(getString(R.string.base_notword));
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    /**
     * Zero means the code button's width has not been stored yet; the first click sets it.
     */
    private int minWidth=0;
    ShowGetSmsCode mGetSmsCode;
    /**
     * All three flags must be true. For example, a 6-character code with two passwords that pass
     * isPwd switches to the coloured background and shows the backing image; if any flag is false,
     * the button goes grey and the image is hidden.
     */
    private void isShowOk(){
        if (isPwd2Ok&&isCodeOk&&isPwdOk){
            mLoginOkBtn.setBackgroundResource(R.drawable.main_color_btn_8);
            mLoginOkBtnBg.setVisibility(View.VISIBLE);
        }else{
            mLoginOkBtn.setBackgroundResource(R.drawable.main_color_btn_8_hui);
            mLoginOkBtnBg.setVisibility(View.GONE);
        }
    }
}
