/*
 * Logs a user in by phone number with either an SMS code or a password, switched by
 * PWD_OR_CODE_LOGIN. onCreate binds views through setViewOnClick and adds a watcher that keeps the
 * phone field at 11 characters. onClick validates the inputs for the current mode, builds the
 * request map and calls login(). On a successful response, login() stores the token through
 * User.setToken, posts an Evenbus event, returns RESULT_OK to the caller and finishes. A
 * successful registration started from here, with request code 101, also ends this screen with
 * RESULT_OK.
 */
package com.meltavio.translator.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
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

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    //  false:验证码登录,true:密码登录
    private boolean PWD_OR_CODE_LOGIN = false;

    /**
     * Header view handed to isShowTopView in onCreate.
     */
    private View mLoginTopBiew;
    //    标题行
    private ImageView mLoginTitleReturn;
    private TextView mLoginTitleName;
    private TextView mLoginTitleRegistered;

    private SmartRefreshLayout mRefreshLayout;
    private ClearEditTextAuto mLoginPhone;
    private ImageView mLoginCodeImg;
    private ClearEditText mLoginCode;
    private CountDownTextView mLoginGeiCode;
    private TextView mLoginPwdOrCode;
    private TextView mLoginGetvMes;
    private TextView mLoginGetv;
    //    显示的最小宽度
    private int minWidth = 0;
    private TextView mLoginOkBtn;

    /**
     * The single loading dialog for a login request; login() dismisses any earlier one before
     * creating a new one, and every callback checks it is non-null before dismissing it and
     * reporting.
     */
    LoadingShow show;
    /**
     * Phone number captured on the last get-code click; the login button reads its own local copy
     * instead.
     */
    private String phone = "";


    /**
     * Opens the screen for a result; the caller gets RESULT_OK after a successful login or a
     * successful registration started from here.
     */
    public static void state(Activity c, int requestCode) {
        Intent it = new Intent(c, LoginActivity.class);
        c.startActivityForResult(it, requestCode);
    }

    /**
     * Static, so it is shared by every instance; it is set true in onCreate and false in
     * onDestroy.
     */
    public static boolean isShowLoginActivity = false;//记录登录页面是否正在展示


    private TextView mAlYhxy;
    private TextView mAlYstk;


    private LinearLayout mArGetPhoneTypebtn;
    private TextView mArGetPhoneTypetext;


    /**
     * Re-reads the country code from ShowGetSmsCode each time the screen comes back to the front,
     * so the label matches the stored choice.
     */
    @Override
    public void onResume() {
        super.onResume();
        mArGetPhoneTypetext.setText(ShowGetSmsCode.getCode(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setViewOnClick must run before isShowTopView and the text watcher, because both use
        // fields that are only assigned there.
        setContentView(R.layout.activity_login);
        setViewOnClick();
        isShowLoginActivity = true;
        isShowTopView(mLoginTopBiew);
        // Keeps the phone field to 11 characters. An empty field accepts up to 20, so a pasted
        // number with a prefix, such as "+86 13812345678" (15 characters), can be trimmed to its
        // last 11, "13812345678". A non-empty field is capped at 11.
        mLoginPhone.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                String phone = mLoginPhone.getText().toString().trim();
                if (phone.length() > 11) {
                    phone = phone.substring(phone.length() - 11);
                    // setText fires this watcher again; on that pass the text is 11 long, so only
                    // the 11-character filter is reapplied and the calls do not loop.
                    mLoginPhone.setText(phone);
                    mLoginPhone.setFocusable(true);
                    mLoginPhone.setFocusableInTouchMode(true);
                    mLoginPhone.requestFocus();
                    // Puts the cursor at the end of the trimmed number.
                    mLoginPhone.setSelection(mLoginPhone.getText().length());
                    mLoginPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11) {}});
                } else if (phone.length() == 0) {
                    mLoginPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20) {}});
                } else {
                    mLoginPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11) {}});
                }
            }
        });
    }

    /**
     * Posts the login request; phone and user_code, the country code, are saved onto the returned
     * bean rather than being read from the response.
     */
    private void login(String url, Map<String, String> map, String phone, String user_code) {
        if (show != null) {
            show.dismiss();
        }
        show = new LoadingShow(this, getString(R.string.login_loading));
        MyHttpUtils.post(url, map, new DataBack(1) {
            @Override
            public boolean onBefore() {
                return getBaseType();
            }

            @Override
            public void onSuccess(DataBase response) {
                if (LoginActivity.this.show != null) {
                    LoginActivity.this.show.dismiss();
                    // The data is turned into a string, with null becoming "null", before parsing;
                    // a missing bean or an empty token is treated as a failed login.
                    RegisteredBean mRBean = new MyGson().fromJson(response.getData() + "", RegisteredBean.class);
                    if (mRBean == null || mRBean.getToken() == null || mRBean.getToken().length() <= 0) {
                        show(getString(R.string.login_no));
                    } else {
                        mRBean.setUser_phone(phone);
                        mRBean.setUser_phone_code(user_code);
                        // The bean is completed with phone and country code before it is stored
                        // with the token.
                        User.setToken(mRBean.getToken(), mRBean);
                        EventBus.getDefault().post(new Evenbus(13, "", true));
                        Intent it = new Intent();
                        // This result is what the caller of state() receives after a successful
                        // login.
                        setResult(RESULT_OK, it);
                        finish();
                    }
                }
            }

            @Override
            public void onBase() {
                if (LoginActivity.this.show != null) {
                    LoginActivity.this.show.dismiss();
                }
            }

            @Override
            public void onFile(DataBase response) {
                if (LoginActivity.this.show != null) {
                    LoginActivity.this.show.dismiss();
                    if (!PWD_OR_CODE_LOGIN) {//验证码登录
                        if ("5008".equals(response.getMsg().getR())) {
                            show(getString(R.string.setpwd_setting_codenot));
                        } else if ("5007".equals(response.getMsg().getR())) {
                            show(getString(R.string.setpwd_setting_codenull));
                        } else {
                            show(getString(R.string.login_no));
                        }
                    } else {
                        if ("5010".equals(response.getMsg().getR())) {
                            show(getString(R.string.login_name_or_pwd_error));
                        } else {
                            show(getString(R.string.login_no));
                        }
                    }
                }
            }

            @Override
            public void onErrors(Call call, Exception e, int id) {
                if (LoginActivity.this.show != null) {
                    LoginActivity.this.show.dismiss();
                    show(getString(R.string.base_notword));
                }
            }
        });
    }

    /**
     * Asks the server to send an SMS code to phone, using the country code currently shown in the
     * label and type_code "2". No loading dialog is used, and only the result message is shown.
     */
    private void SendMsgCodeTemplate(String phone) {
        Map<String, String> map = new HashMap<>();
        map.put("appid", User.getAppId());
        map.put("user_name", phone);
        map.put("language_type", User.getSystemType(this));
        map.put("country_code", mArGetPhoneTypetext.getText().toString());
        map.put("type_code", "2");
        MyHttpUtils.post(MyUrl.PostCodeToSend01, map, new DataBack(1) {
            @Override
            public boolean onBefore() {
                return getBaseType();
            }

            @Override
            public void onSuccess(DataBase response) {
                show(getString(R.string.base_codeput_ok));
            }

            @Override
            public void onBase() {

            }

            @Override
            public void onFile(DataBase response) {
                // Result code 5006 has its own message; any other failure shows base_codeput_on.
                if ("5006".equals(response.getMsg().getR())) {
                    show(getString(R.string.base_codeput_notput));
                } else {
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
        // Clears the shared flag set in onCreate.
        isShowLoginActivity = false;
    }

    /**
     * Finds every view and routes all clicks to onClick. It must run before any other use of these
     * fields.
     */
    private void setViewOnClick() {
        mArGetPhoneTypebtn = (LinearLayout) findViewById(R.id.ar_getPhone_typebtn);
        mArGetPhoneTypetext = (TextView) findViewById(R.id.ar_getPhone_typetext);

        mLoginTopBiew = findViewById(R.id.login_top_biew);
        mLoginTitleReturn = (ImageView) findViewById(R.id.login_title_return);
        mLoginTitleName = (TextView) findViewById(R.id.login_title_name);
        mLoginTitleRegistered = (TextView) findViewById(R.id.login_title_registered);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        mLoginPhone = (ClearEditTextAuto) findViewById(R.id.login_phone);
        mLoginCodeImg = (ImageView) findViewById(R.id.login_code_img);
        mLoginCode = (ClearEditText) findViewById(R.id.login_code);
        mLoginGeiCode = (CountDownTextView) findViewById(R.id.login_gei_code);
        mLoginPwdOrCode = (TextView) findViewById(R.id.login_pwd_or_code);
        mLoginGetvMes = (TextView) findViewById(R.id.login_getv_mes);
        mLoginGetv = (TextView) findViewById(R.id.login_getv);
        mLoginOkBtn = (TextView) findViewById(R.id.login_ok_btn);
        mAlYhxy = (TextView) findViewById(R.id.al_yhxy);
        mAlYstk = (TextView) findViewById(R.id.al_ystk);
        mAlYhxy.setOnClickListener(this);
        mAlYstk.setOnClickListener(this);


        mLoginGeiCode.setOnClickListener(this);
        mLoginPwdOrCode.setOnClickListener(this);
        mLoginGetv.setOnClickListener(this);
        mLoginOkBtn.setOnClickListener(this);
        mLoginTitleReturn.setOnClickListener(this);
        mLoginTitleRegistered.setOnClickListener(this);
        mArGetPhoneTypebtn.setOnClickListener(this);
        // Matches the initial code-login mode: no spaces and at most 6 characters in the code
        // field, the same setup as the code branch of the mode toggle.
        new MSpaceFilter().setEditTextInhibitInputSpace(mLoginCode, 6);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_title_return: {
                finish();
            }
            break;
            case R.id.login_title_registered: {
                // Request code 101 is the one onActivityResult checks to close this screen after a
                // successful registration.
                RegisteredActivity.state(this, 101);
            }
            break;
            case R.id.ar_getPhone_typebtn: {
                // The country-code picker is built once and reused; the picked code is written
                // straight into the label that later requests read.
                if (mGetSmsCode == null) {
                    mGetSmsCode = new ShowGetSmsCode(this);
                    mGetSmsCode.setOnClick(code -> mArGetPhoneTypetext.setText(code));
                }
                mGetSmsCode.show();
            }
            break;
            case R.id.login_gei_code: {
                // On the first click the button's current width becomes its minimum, so later text
                // changes cannot make it narrower than it was at that moment.
                if (minWidth <= 0) {
                    minWidth = mLoginGeiCode.getWidth();
                    mLoginGeiCode.setMinWidth(minWidth);
                }
                phone = mLoginPhone.getText().toString().trim();
                // isPhone.isPhone returns whether the number is valid and, if not, a message to
                // show; an invalid number refocuses the phone field and stops here.
                isPhone.IsOk isok = isPhone.isPhone(phone);
                if (!isok.isok()) {
                    show(isok.getMes());
                    mLoginPhone.setFocusable(true);
                    mLoginPhone.setFocusableInTouchMode(true);
                    mLoginPhone.requestFocus();
                    mLoginPhone.setSelection(mLoginPhone.getText().length());
                    return;
                }
                // The countdown starts before the request is sent and does not depend on whether
                // sending succeeds.
                mLoginGeiCode.start();
//                获取验证码
                SendMsgCodeTemplate(phone);
            }
            break;
            case R.id.login_pwd_or_code: {
                // Flips between code login (false) and password login (true), then rebuilds the
                // input area for the new mode.
                PWD_OR_CODE_LOGIN = !PWD_OR_CODE_LOGIN;
                if (PWD_OR_CODE_LOGIN) {
                    mLoginCodeImg.setImageResource(R.drawable.login_pwd);
                    mLoginTitleName.setText(getString(R.string.login_pwd_login));
                    mLoginPwdOrCode.setText(getString(R.string.login_code_login));
                    mLoginGetvMes.setVisibility(View.GONE);
                    mLoginGetv.setText(getString(R.string.login_setpwd));
                    mLoginGetv.setVisibility(View.VISIBLE);
                    mLoginGeiCode.setVisibility(View.GONE);
                    mLoginCode.setHint(getString(R.string.login_not_pwd));
                    // Password mode hides the typed text and removes the 6-character cap, keeping
                    // only the no-spaces filter.
                    mLoginCode.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    new MSpaceFilter().setEditTextInhibitInputSpace(mLoginCode);
                    // The field is cleared in both modes, so text typed for one mode is never sent
                    // as the other.
                    mLoginCode.setText("");

                } else {
                    mLoginCodeImg.setImageResource(R.drawable.login_code);
                    mLoginTitleName.setText(getString(R.string.login_code_login));
                    mLoginPwdOrCode.setText(getString(R.string.login_pwd_login));
                    mLoginGetvMes.setVisibility(View.GONE);
                    mLoginGetv.setText("");
                    mLoginGetv.setVisibility(View.GONE);


                    mLoginGeiCode.setVisibility(View.VISIBLE);
                    mLoginCode.setHint(getString(R.string.setpwd_setting_code));
                    // Code mode returns to a numeric keypad and the 6-character limit that the
                    // length check below relies on.
                    mLoginCode.setInputType(InputType.TYPE_CLASS_PHONE);
                    new MSpaceFilter().setEditTextInhibitInputSpace(mLoginCode, 6);
                    mLoginCode.setText("");

                }
            }
            break;
            case R.id.login_getv:
                // This link only opens the set-password screen in password mode, where it is
                // visible.
                if (PWD_OR_CODE_LOGIN) {
                    SetPwdActivity.state(this);
                }
                break;
            case R.id.login_ok_btn:
                // Local phone shadows the field of the same name; only this trimmed value is
                // validated and sent.
                String phone = mLoginPhone.getText().toString().trim();
                isPhone.IsOk isok = isPhone.isPhone(phone);
                if (!isok.isok()) {
                    show(isok.getMes());
                    return;
                }
                Map<String, String> map = new HashMap<>();
                final String url;
                if (!PWD_OR_CODE_LOGIN) {//验证码登录
                    String code = mLoginCode.getText().toString().trim();
                    // Codes shorter than 6 are rejected; because the filter caps input at 6, only
                    // exactly 6 characters pass.
                    if (code.length() < 6) {
                        mLoginCode.setFocusable(true);
                        mLoginCode.setFocusableInTouchMode(true);
                        mLoginCode.requestFocus();
                        mLoginCode.setSelection(mLoginCode.getText().length());
                        show(getString(R.string.setpwd_setting_setallcode));
                        return;
                    }
                    url = MyUrl.PostLoginByCode03;
                    map.put("security_code", code);
                    // Code login also sends OS type, device model and country code under
                    // "country_code", while password login sends the country code under
                    // "countrycode".
                    map.put("osType", "Android");
                    map.put("device", Build.MODEL);
                    map.put("country_code", mArGetPhoneTypetext.getText().toString());
                } else {
                    String pwd = mLoginCode.getText().toString().trim();
                    if (pwd.length() == 0) {
                        mLoginCode.setFocusable(true);
                        mLoginCode.setFocusableInTouchMode(true);
                        mLoginCode.requestFocus();
                        mLoginCode.setSelection(mLoginCode.getText().length());
                        show(getString(R.string.login_not_pwd));
                        return;
                    }
                    map.put("user_passwd", pwd);
                    map.put("countrycode", mArGetPhoneTypetext.getText().toString());
                    url = MyUrl.PostLoginByPassword04;
                }
                // user_name and appid are added for both modes after the branch has chosen the
                // URL.
                map.put("user_name", phone);
                map.put("appid", User.getAppId());
                // The label's country code is passed as user_code and saved on the bean after a
                // successful login.
                login(url, map, phone, mArGetPhoneTypetext.getText().toString());
                break;
            case R.id.al_yhxy:
                UserAgreementActivity.state(this);
                break;
            case R.id.al_ystk:
                PrivacyPolicyActivity.state(this);
                break;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == RESULT_OK) {//注册返回
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * Country-code picker dialog, created on the first tap of the country-code button and kept for
     * reuse.
     */
    ShowGetSmsCode mGetSmsCode;
}
