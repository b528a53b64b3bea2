/*
 * Runs a password-reset screen where the user enters a phone number, an SMS code and a new
 * password. Three text watchers each set one validity flag, and isShowOk turns the three flags
 * into the OK button's look. The get-code button checks the phone number, starts its countdown and
 * posts a send-code request through SendMsgCodeTemplate. The OK button checks all three fields
 * again on its own and posts the reset request, closing the screen on success. The country-code
 * text view is filled from ShowGetSmsCode in onResume and whenever a code is picked in its dialog.
 */
package com.meltavio.translator.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.MotionEvent;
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
import com.meltavio.translator.widget.ClearEditText;
import com.meltavio.translator.widget.ClearEditTextAuto;
import com.meltavio.translator.widget.CountDownTextView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class SetPwdActivity extends BaseActivity {

    private View mLoginTopBiew;
    private ImageView mLoginTitleReturn;
    private TextView mLoginTitleName;

    private SmartRefreshLayout mRefreshLayout;

    private ClearEditTextAuto mLoginPhone;
    private ClearEditText mLoginCode;
    private ClearEditText mLoginPwd;
    private ImageView mLoginYan;
    private CountDownTextView mLoginGeiCode;

    private TextView mLoginOkBtn;
    private ImageView mLoginOkBtnBg;
    private LinearLayout mArGetPhoneTypebtn;
    private TextView mArGetPhoneTypetext;
    ShowGetSmsCode mGetSmsCode;

    /**
     * Validity flags, each written only by its field's text watcher and read only by isShowOk, so
     * they change the button's look but never block a click.
     */
    private boolean isPhoneOK = false;
    private boolean isCodeOk = false;
    private boolean isPwdOk = false;
    /**
     * Written only by the get-code click; the watchers and the OK click declare their own local
     * phone variables that hide this field.
     */
    private String phone = "";
    /**
     * Zero until the get-code button is first clicked, when its measured width becomes its minimum
     * width so it never gets narrower than that.
     */
    private int minWidth = 0;



    /*---- 跳转事件 start ----*/
    public static void state(Activity activity){
        Intent it = new Intent(activity,SetPwdActivity.class);
        activity.startActivity(it);
    }
    /*---- 跳转事件 end  ----*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd);

        mArGetPhoneTypebtn = findViewById(R.id.ar_getPhone_typebtn);
        mArGetPhoneTypetext = findViewById(R.id.ar_getPhone_typetext);

        mLoginTopBiew = findViewById(R.id.login_top_biew);
        mLoginTitleReturn = findViewById(R.id.login_title_return);
        mLoginTitleName = findViewById(R.id.login_title_name);
        mRefreshLayout = findViewById(R.id.refreshLayout);

        mLoginPhone = findViewById(R.id.login_phone);
        mLoginCode = findViewById(R.id.login_code);
        mLoginGeiCode = findViewById(R.id.login_gei_code);
        mLoginPwd = findViewById(R.id.login_pwd);
        mLoginYan = findViewById(R.id.login_yan);
        mLoginOkBtn = findViewById(R.id.login_ok_btn);
        mLoginOkBtnBg = findViewById(R.id.login_ok_btn_bg);

        isShowTopView(mLoginTopBiew);

        // 监听手机号
        mLoginPhone.addTextChangedListener(new MyTextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Reads the field itself rather than s, trimmed, so the checks below see the text
                // without outer spaces.
                String phone = mLoginPhone.getText().toString().trim();
                // Keeps only the last 11 characters of longer input: a pasted "+8613812345678" (14
                // characters) becomes "13812345678". setText runs this watcher again, and on that
                // pass the length is 11, so the last branch runs.
                if(phone.length() > 11){
                    phone = phone.substring(phone.length()-11);
                    mLoginPhone.setText(phone);
                    mLoginPhone.setFocusable(true);
                    mLoginPhone.setFocusableInTouchMode(true);
                    mLoginPhone.requestFocus();
                    // After setText the cursor is moved to the end so typing continues after the
                    // kept digits.
                    mLoginPhone.setSelection(mLoginPhone.getText().length());

                    mLoginPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11) {
                    }});
                }else if(phone.length() == 0){
                    // An empty field allows up to 20 characters so longer pasted text can reach
                    // the trimming above; any non-empty field is held to 11. Each setFilters call
                    // replaces every filter the field had before.
                    mLoginPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20) {
                    }});
                }else{
                    mLoginPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11) {
                    }});
                }

                isPhone.IsOk isok = com.meltavio.translator.ui.login.isPhone.isPhone(phone);
                if(!isok.isok()){
                    isPhoneOK = false;
                }else{
                    isPhoneOK = true;
                }
                // Called after every edit so the button look always matches all three flags
                // together.
                isShowOk();
            }
        });
        // 监听验证码
        mLoginCode.addTextChangedListener(new MyTextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                String code = mLoginCode.getText().toString().trim();
                // Only drives the button highlight. The OK click checks the code length again on
                // its own, with the same limit of six.
                if(code.length() < 6){
                    isCodeOk = false;
                }else {
                    isCodeOk = true;
                }
                isShowOk();
            }
        });
        // 监听密码
        new MSpaceFilter().setEditTextInhibitInputSpace(mLoginPwd);
        mLoginPwd.addTextChangedListener(new MyTextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                String pwd = mLoginPwd.getText().toString().trim();
                // The password goes through the same IsOk contract as the phone number, using
                // isPwd.
                isPhone.IsOk isok = com.meltavio.translator.ui.login.isPhone.isPwd(pwd);
                if(!isok.isok()){
                    isPwdOk = false;
                }else {
                    isPwdOk = true;
                }
                isShowOk();
            }
        });

        // 显示隐藏密码
        mLoginYan.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long press shows the password as plain text; focus and the cursor are restored
                // at the end because changing the input type can move them.
                mLoginYan.setImageResource(R.drawable.yanjing_open);
                mLoginPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                mLoginPwd.setFocusable(true);
                mLoginPwd.setFocusableInTouchMode(true);
                mLoginPwd.requestFocus();
                mLoginPwd.setSelection(mLoginPwd.getText().length());
                return false;
            }
        });
        // Every touch event but a move, including the release after a long press, hides the
        // password again. Returning false lets the long-click still be detected, so the text shows
        // only while the long press is being held.
        mLoginYan.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_MOVE) {
                    mLoginYan.setImageResource(R.drawable.yanjing);
                    mLoginPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                return false;
            }
        });

        // 返回
        mLoginTitleReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 确定
        mLoginOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rechecks the fields in the order phone, code, password and shows only the first
                // failing message, ignoring the validity flags.
                final String phone = mLoginPhone.getText().toString().trim();
                isPhone.IsOk isok = com.meltavio.translator.ui.login.isPhone.isPhone(phone);
                if(!isok.isok()){
                    show(isok.getMes());
                }else {
                    final String code = mLoginCode.getText().toString().trim();
                    // A code shorter than six characters moves focus to the code field with the
                    // cursor at its end before the message is shown.
                    if(code.length() < 6){
                        mLoginCode.setFocusable(true);
                        mLoginCode.setFocusableInTouchMode(true);
                        mLoginCode.requestFocus();
                        mLoginCode.setSelection(mLoginCode.getText().length());
                        show(getString(R.string.setpwd_setting_setallcode));
                    }else {
                        final String pwd = mLoginPwd.getText().toString().trim();
                        isPhone.IsOk isok2 = com.meltavio.translator.ui.login.isPhone.isPwd(pwd);
                        if(!isok2.isok()){
                            show(isok2.getMes());
                        }else {

                            // Reset request body: app id, the phone as user name, the country code
                            // currently shown in the picker text, the SMS code and the new
                            // password.
                            Map<String,String> map = new HashMap<>();
                            map.put("appid" , User.getAppId() );
                            map.put("user_name" , phone );
                            map.put("countrycode" , mArGetPhoneTypetext.getText().toString() );
                            map.put("security_code" , code );
                            map.put("new_passwd" , pwd );

                            MyHttpUtils.post(MyUrl.PostResetPassword05, map, new DataBack(1) {
                                @Override
                                public void onSuccess(DataBase response) {
                                    // On success the message is shown and the screen closes,
                                    // returning to whichever activity opened it.
                                    show(getString(R.string.setpwd_setting_ok));
                                    finish();
                                }

                                @Override
                                public void onBase() {
                                }

                                @Override
                                public void onFile(DataBase response) {

                                    // Reads the server result code from response.getMsg().getR():
                                    // "5008" and "5007" each get their own message, and any other
                                    // code gets the generic failure text.
                                    if("5008".equals(response.getMsg().getR())){
                                        show(getString(R.string.setpwd_setting_codenot));
                                    }else if ("5007".equals(response.getMsg().getR())){
                                        show(getString(R.string.setpwd_setting_codenull));
                                    }else {
                                        show(getString(R.string.setpwd_setting_netno));
                                    }
                                }

                                @Override
                                public void onErrors(Call call, Exception e, int id) {
                                    // Called when the request fails without a usable response;
                                    // only a generic message is shown and the screen stays open.
                                    show(getString(R.string.base_notword));
                                }

                                @Override
                                public boolean onBefore() {
                                    // Hands the base class's getBaseType result back to DataBack
                                    // as the onBefore answer.
                                    return getBaseType();
                                }
                            });

                        }
                    }
                }
            }
        });

        // 获取验证码
        mLoginGeiCode.setOnClickListener(v -> {
            // getWidth returns 0 before the view is laid out, in which case minWidth stays 0 and
            // the capture is tried again on the next click.
            if(minWidth <= 0){
                minWidth = mLoginGeiCode.getWidth();
                mLoginGeiCode.setMinWidth(minWidth);
            }

            // Stores the trimmed number in the field before checking it, so the field holds it
            // even when the check fails.
            phone = mLoginPhone.getText().toString().trim();
            isPhone.IsOk isok = com.meltavio.translator.ui.login.isPhone.isPhone(phone);
            // An invalid number shows the checker's message and puts focus back on the phone field
            // with the cursor at the end.
            if(!isok.isok()){
                show(isok.getMes());
                mLoginPhone.setFocusable(true);
                mLoginPhone.setFocusableInTouchMode(true);
                mLoginPhone.requestFocus();
                mLoginPhone.setSelection(mLoginPhone.getText().length());
            }else {
                // The countdown starts before the request is sent and keeps running whatever the
                // request's outcome.
                mLoginGeiCode.start();
                SendMsgCodeTemplate(phone);
            }
        });
        mArGetPhoneTypebtn.setOnClickListener(v -> {
            // The dialog is built once, on first use, and reused; its callback writes the chosen
            // code into the country-code text view.
            if(mGetSmsCode == null){
                mGetSmsCode = new ShowGetSmsCode(this);
                mGetSmsCode.setOnClick(code -> mArGetPhoneTypetext.setText(code));
            }
            mGetSmsCode.show();
        });

        // At this point all three flags are still false, so the button starts with its grey look.
        isShowOk();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to the screen, reloading the country-code text
        // from ShowGetSmsCode.getCode each time.
        mArGetPhoneTypetext.setText(ShowGetSmsCode.getCode(this));

    }

    /**
     * Posts the send-code request with the app id, phone, the language from User.getSystemType,
     * the shown country code and a fixed type_code of "1". Results appear only as messages;
     * nothing else on screen changes.
     */
    private void SendMsgCodeTemplate(String phone){
        Map<String,String> map = new HashMap<>();
        map.put("appid" , User.getAppId() );
        map.put("user_name" , phone );
        map.put("language_type" , User.getSystemType(this) );
        map.put("country_code" , mArGetPhoneTypetext.getText().toString() );
        map.put("type_code" , "1" );

        MyHttpUtils.post(MyUrl.PostCodeToSend01, map, new DataBack(1) {
            @Override
            public void onSuccess(DataBase response) {
                show(getString(R.string.base_codeput_ok));
            }

            @Override
            public void onBase() {
            }

            @Override
            public void onFile(DataBase response) {
                // Result code "5006" gets its own message; every other failure code shares a
                // single generic message.
                if("5006".equals(response.getMsg().getR())){
                    show(getString(R.string.base_codeput_notput));
                }else {
                    show(getString(R.string.base_codeput_on));
                }
            }

            @Override
            public void onErrors(Call call, Exception e, int id) {
                show(getString(R.string.base_notword));
            }

            @Override
            public boolean onBefore() {
                return getBaseType();
            }
        });
    }

    /**
     * With all three flags true the button gets its main-colour background and the image behind it
     * is shown; otherwise the grey background is set and the image is hidden. The button stays
     * clickable either way.
     */
    private void isShowOk(){
        if(isPhoneOK && isCodeOk && isPwdOk){
            mLoginOkBtn.setBackgroundResource(R.drawable.main_color_btn_8);
            mLoginOkBtnBg.setVisibility(View.VISIBLE);
        }else{
            mLoginOkBtn.setBackgroundResource(R.drawable.main_color_btn_8_hui);
            mLoginOkBtnBg.setVisibility(View.GONE);
        }
    }
}
