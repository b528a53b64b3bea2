/*
 * Runs a phone sign-up screen: the user picks a country code, enters a phone number and password,
 * requests an SMS code and then submits all of them to register. initView binds the views and
 * routes every click to onClick, which dispatches to onGetCodeClicked or onRegisterClicked. Both
 * network calls read the shown country code from mArGetPhoneTypetext, which the picker dialog and
 * onResume keep filled. A registration that returns a token stores the user, posts an event and
 * sets RESULT_OK before the screen closes.
 */
package com.meltavio.translator.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.meltavio.translator.R;
import com.meltavio.translator.app.User;
import com.meltavio.translator.base.BaseActivity;
import com.meltavio.translator.bean.RegisteredBean;
import com.meltavio.translator.data.Evenbus;
import com.meltavio.translator.data.MyGson;
import com.meltavio.translator.http.DataBack;
import com.meltavio.translator.http.DataBase;
import com.meltavio.translator.http.MyHttpUtils;
import com.meltavio.translator.http.MyUrl;
import com.meltavio.translator.other.MSpaceFilter;
import com.meltavio.translator.other.MyTextWatcher;
import com.meltavio.translator.show.LoadingShow;
import com.meltavio.translator.show.ShowGetSmsCode;
import com.meltavio.translator.ui.setting.PrivacyPolicyActivity;
import com.meltavio.translator.ui.setting.UserAgreementActivity;
import com.meltavio.translator.widget.ClearEditText;
import com.meltavio.translator.widget.ClearEditTextAuto;
import com.meltavio.translator.widget.CountDownTextView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class RegisteredActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mArGetPhoneTypebtn;
    private TextView mArGetPhoneTypetext;
    private View mLoginTopBiew;
    private ImageView mLoginTitleReturn;
    private TextView mLoginTitleName;
    private SmartRefreshLayout mRefreshLayout;
    private ClearEditTextAuto mRegisteredPhone;
    private LinearLayout mArPwdLin;
    private ClearEditText mRegisteredPwd;
    private  View mArPwdView;
    private ClearEditText mRegisteredCode;
    private CountDownTextView mRegisterdGetCode;
    private TextView mRegisteredGetv;
    private TextView mRegisteredOkBtn;

    /**
     * Country-code picker, created on first tap of the code button and reused afterwards.
     */
    ShowGetSmsCode mGetSmsCode;
    /**
     * Loading dialog for the register request; it is nulled once dismissed so a repeated dismiss
     * does nothing.
     */
    LoadingShow show;

    /**
     * Width of the get-code button captured on its first click; zero means not yet measured.
     */
    private int minWidth = 0;

    private TextView mArYhxy,mArYszc;

    /**
     * Opened for a result, so the caller receives RESULT_OK only after a registration that
     * returned a token; otherwise the result stays at the platform default, RESULT_CANCELED.
     */
    public static void state(Activity mActivity, int requestCode) {
        Intent it = new Intent(mActivity, RegisteredActivity.class);
        mActivity.startActivityForResult(it,requestCode);
    }

    /**
     * Last phone number validated for an SMS request; it is passed straight to
     * SendMsgCodeTemplate.
     */
    private String phone = "";



    @Override
    public void onResume() {
        super.onResume();
        // The country code is reread on every resume, so the label reflects ShowGetSmsCode's
        // current value after returning from other screens.
        mArGetPhoneTypetext.setText(ShowGetSmsCode.getCode(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registered);

        initView();

        isShowTopView(mLoginTopBiew);
        mRegisteredPhone.addTextChangedListener(new MyTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                String phone = mRegisteredPhone.getText().toString().trim();
                // Input longer than 11 characters keeps only its last 11; for example a
                // 13-character paste drops its first two. The setText call fires this watcher
                // again with 11 characters, which takes the else branch.
                if (phone.length() > 11){
                    phone = phone.substring(phone.length() - 11);
                    mRegisteredPhone.setText(phone);
                    mRegisteredPhone.setFocusable(true);
                    mRegisteredPhone.setFocusableInTouchMode(true);
                    mRegisteredPhone.requestFocus();
                    mRegisteredPhone.setSelection(mRegisteredPhone.getText().length());
                    mRegisteredPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11) {}});
                }else if (phone.length() == 0){
                    mRegisteredPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20) {}});
                }else{
                    mRegisteredPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11) {}});
                }

            }
        });

        MSpaceFilter mSpaceFilter = new MSpaceFilter();
        // The password field is set up through MSpaceFilter's setEditTextInhibitInputSpace.
        mSpaceFilter.setEditTextInhibitInputSpace(mRegisteredPwd);

    }

    /**
     * Validates phone, password and SMS code in that order, stopping at the first failure with a
     * message, then posts the registration form.
     */
    public void onRegisterClicked() {
        String phone = mRegisteredPhone.getText().toString().trim();
        isPhone.IsOk isok = isPhone.isPhone(phone);
        if (!isok.isok()) {
            show(isok.getMes());
            return;
        }
        String pwd = mRegisteredPwd.getText().toString().trim();
        isPhone.IsOk isok2 = isPhone.isPwd(pwd);
        if (!isok2.isok()) {
            show(isok2.getMes());
            return;
        }
        String code = mRegisteredCode.getText().toString().trim();
        // Only a minimum length is checked here, so an empty or five-character code is refused
        // while longer input is sent as is.
        if (code.length() < 6) {
            mRegisteredCode.setFocusable(true);
            mRegisteredCode.setFocusableInTouchMode(true);
            mRegisteredCode.requestFocus();
            mRegisteredCode.setSelection(mRegisteredCode.getText().length());
            show(getString(R.string.setpwd_setting_setallcode));
            return;
        }


        // The country code sent is whatever text the label shows, so it must have been set by
        // onResume or the picker.
        Map<String, String> map = new HashMap<>();
        map.put("user_passwd", pwd);
        map.put("user_name", phone);
        map.put("appid", User.getAppId());
        map.put("country_code", mArGetPhoneTypetext.getText().toString());
        map.put("security_code", code);
        map.put("osType", "Android");
        map.put("device", android.os.Build.MODEL);

        // The dialog is created before the request; onBase dismisses it and clears the field.
        show = new LoadingShow(this, getString(R.string.base_loading));
        MyHttpUtils.post(MyUrl.PostMobileRegist02, map, new DataBack(1) {
            @Override
            public boolean onBefore() {
                return getBaseType();
            }

            @Override
            public void onBase() {
                if (show != null) {
                    show.dismiss();
                    show = null;
                }
            }

            @Override
            public void onSuccess(DataBase response) {
                show(getString(R.string.registered_ok));
                // The data is concatenated with an empty string before parsing, so a null payload
                // reaches the parser as the text "null".
                RegisteredBean mRBean = new MyGson().fromJson("" + response.getData(), RegisteredBean.class);
                if (mRBean != null) {
                    // Only a non-empty token counts as a completed sign-up; the phone and country
                    // code are added to the bean before it is stored with the token.
                    if (mRBean.getToken() != null && mRBean.getToken().length() > 0) {

                        mRBean.setUser_phone(phone);
                        mRBean.setUser_phone_code(mArGetPhoneTypetext.getText().toString());

                        User.setToken(mRBean.getToken(), mRBean);
                        EventBus.getDefault().post(new Evenbus(13,"",true));
                        Intent it = new Intent();
                        setResult(RESULT_OK,it);
                    }
                }
                // The screen finishes after any success response, including one without a token,
                // in which case no result is set.
                finish();
            }

            @Override
            public void onFile(DataBase response) {
                // Server codes 5008, 5007 and 5005 each map to their own string resource; any
                // other failure code shows the generic registration failure text.
                if ("5008".equals(response.getMsg().getR())) {
                    show(getString(R.string.setpwd_setting_codenot));
                } else if ("5007".equals(response.getMsg().getR())) {
                    show(getString(R.string.setpwd_setting_codenull));
                } else if ("5005".equals(response.getMsg().getR())) {
                    show(getString(R.string.registered_user_has_already_registered));
                } else {
                    show(getString(R.string.registered_no));
                }
            }

            @Override
            public void onErrors(Call call, Exception e, int id) {
                show(getString(R.string.base_notword));
            }
        });


    }

    /**
     * 隐藏软键盘
     */
    protected void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null when the window has no decor yet, in which case there is no
        // window token to hide the keyboard from.
        View v = getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden before the activity pauses, while its window is still valid.
        hideInput();

        super.onPause();
    }

    public void onGetCodeClicked() {
        // The first click records the button's width and sets it as the minimum, so later text
        // changes cannot shrink the button below that width.
        if (minWidth <= 0) {
            minWidth = mRegisterdGetCode.getWidth();
            mRegisterdGetCode.setMinWidth(minWidth);
        }
        phone = mRegisteredPhone.getText().toString().trim();
        isPhone.IsOk isok = isPhone.isPhone(phone);
        if (!isok.isok()) {
            show(isok.getMes());
            // On an invalid number the phone field is focused with the cursor at the end so the
            // user can correct it.
            mRegisteredPhone.setFocusable(true);
            mRegisteredPhone.setFocusableInTouchMode(true);
            mRegisteredPhone.requestFocus();
            mRegisteredPhone.setSelection(mRegisteredPhone.getText().length());
            return;
        }

        // The countdown starts before the request is sent, so it runs even when sending fails.
        mRegisterdGetCode.start();
        SendMsgCodeTemplate(phone);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 发送验证码
     */
    private void SendMsgCodeTemplate(String phone) {
        // Sends the SMS code request with the app id, number, system language and shown country
        // code; type_code is fixed to "0".
        Map<String, String> map = new HashMap<>();
        map.put("appid", User.getAppId());
        map.put("user_name", phone);
        map.put("language_type", User.getSystemType(this));
        map.put("country_code", mArGetPhoneTypetext.getText().toString());
        map.put("type_code", "0");
        MyHttpUtils.post(MyUrl.PostCodeToSend01, map, new DataBack(1) {

            // No loading dialog is used for this request, so there is nothing to clean up here.
            @Override
            public void onBase() {

            }

            @Override
            public void onFile(DataBase response) {
                // Failure code 5006 has its own message; every other failure code shows the same
                // generic text.
                if ("5006".equals(response.getMsg().getR())) {
                    show(getString(R.string.base_codeput_notput));
                } else {
                    show(getString(R.string.base_codeput_on));
                }
            }

            @Override
            public void onSuccess(DataBase response) {
                show(getString(R.string.base_codeput_ok));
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

    private void initView() {
        // Every view is looked up by id from activity_registered, so that layout must contain each
        // id or the casts and listener calls fail.
        mArGetPhoneTypebtn = (LinearLayout) findViewById(R.id.ar_getPhone_typebtn);
        mArGetPhoneTypetext = (TextView) findViewById(R.id.ar_getPhone_typetext);
        mLoginTopBiew = (View) findViewById(R.id.login_top_biew);
        mLoginTitleReturn = (ImageView) findViewById(R.id.login_title_return);
        mLoginTitleName = (TextView) findViewById(R.id.login_title_name);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        mRegisteredPhone = (ClearEditTextAuto) findViewById(R.id.registered_phone);
        mArPwdLin = (LinearLayout) findViewById(R.id.ar_pwd_lin);
        mRegisteredPwd = (ClearEditText) findViewById(R.id.registered_pwd);
        mArPwdView = (View) findViewById(R.id.ar_pwd_view);
        mRegisteredCode = (ClearEditText) findViewById(R.id.registered_code);
        mRegisterdGetCode = (CountDownTextView) findViewById(R.id.registerd_get_code);
        mRegisteredGetv = (TextView) findViewById(R.id.registered_getv);
        mRegisteredOkBtn = (TextView) findViewById(R.id.registered_ok_btn);
        mArYhxy = (TextView) findViewById(R.id.ar_yhxy);
        mArYszc = (TextView) findViewById(R.id.ar_yszc);
        // The activity itself handles clicks for all six interactive views, dispatched by id in
        // onClick.
        mArYhxy.setOnClickListener(this);
        mArYszc.setOnClickListener(this);
        mRegisterdGetCode.setOnClickListener(this);
        mRegisteredOkBtn.setOnClickListener(this);
        mLoginTitleReturn.setOnClickListener(this);
        mArGetPhoneTypebtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_title_return:
                finish();
                break;
            case R.id.ar_getPhone_typebtn:
                // The picker's callback writes the chosen code into the label that both network
                // requests read as country_code.
                if (mGetSmsCode == null) {
                    mGetSmsCode = new ShowGetSmsCode(this);
                    mGetSmsCode.setOnClick(code -> {
                        mArGetPhoneTypetext.setText(code);
                    });
                }
                mGetSmsCode.show();
                break;
            case R.id.registerd_get_code:
                onGetCodeClicked();
                break;
            case R.id.registered_ok_btn:
                onRegisterClicked();
                break;
            // The two links open the user agreement and privacy policy screens without finishing
            // this one.
            case R.id.ar_yhxy:
                UserAgreementActivity.state(this);
                break;
            case R.id.ar_yszc:
                PrivacyPolicyActivity.state(this);
                break;
        }
    }
}
