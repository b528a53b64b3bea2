/*
 * Shows the signed-in user's phone number, VIP status text and expiry date, all read from
 * User.getUserData. It shows either the expiry row or an open-VIP button, depending on User.isVip.
 * Logging out clears the stored user and returns RESULT_OK so the opening screen redraws. Both VIP
 * buttons open the VIP screen with 103; when that returns OK, getData refetches the user, rewrites
 * the stored record, redraws this screen and sets RESULT_OK for the caller.
 */
package com.meltavio.translator.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.meltavio.translator.R;
import com.meltavio.translator.app.User;
import com.meltavio.translator.base.BaseActivity;
import com.meltavio.translator.bean.RegisteredBean;
import com.meltavio.translator.data.MyGson;
import com.meltavio.translator.http.DataBack;
import com.meltavio.translator.http.DataBase;
import com.meltavio.translator.http.MyHttpUtils;
import com.meltavio.translator.http.MyUrl;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class UserInfoActivity extends BaseActivity {

    private TextView mAuOpenVip;
    private TextView mAuRenewals;
    private View mBaesTopView;
    private ImageView mTitleRutern;
    private SmartRefreshLayout mRefreshLayout;
    private TextView mUserInfoPhone;
    private TextView mUserInfoVip;
    private LinearLayout mAuTimeLin;
    private TextView mUserInfoTime;
    private View mAuTimeLinBomView;
    private LinearLayout mUserInfoPwd;
    private TextView mUserInfoOut;

    /**
     * Uses startActivityForResult with the caller's code, so the RESULT_OK set on logout or after
     * a VIP refresh reaches the opener.
     */
    public static void state(Activity context, int code) {
        Intent it = new Intent(context, UserInfoActivity.class);
        context.startActivityForResult(it, code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useringo);
        initView();
    }

    private void initView() {
        mAuOpenVip = findViewById(R.id.au_open_vip);
        mAuRenewals = findViewById(R.id.au_Renewals);
        mBaesTopView = findViewById(R.id.baes_top_view);
        mTitleRutern = findViewById(R.id.title_rutern);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mUserInfoPhone = findViewById(R.id.user_info_phone);
        mUserInfoVip = findViewById(R.id.user_info_vip);
        mAuTimeLin = findViewById(R.id.au_time_lin);
        mUserInfoTime = findViewById(R.id.user_info_time);
        mAuTimeLinBomView = findViewById(R.id.au_time_lin_bom_view);
        mUserInfoPwd = findViewById(R.id.user_info_pwd);
        mUserInfoOut = findViewById(R.id.user_info_out);
        isShowTopView(mBaesTopView);

        mTitleRutern.setOnClickListener(v -> finish());
        // Fills the views once from the stored user; later refreshes call isVip again.
        isVip();

        // Clears the stored login before finishing, so the opener's redraw shows the signed-out
        // state.
        mUserInfoOut.setOnClickListener(v -> {
            User.deleteData();
            setResult(RESULT_OK, new Intent());
            finish();
        });
        mUserInfoPwd.setOnClickListener(v -> SetPwdActivity.state(this));

        // Renew and open-VIP lead to the same screen with the same code, so both refresh through
        // onActivityResult.
        mAuRenewals.setOnClickListener(v -> VipActivity.state(this, 103));
        mAuOpenVip.setOnClickListener(v -> VipActivity.state(this, 103));
    }


    private void isVip() {
        // With no stored user, nothing is updated and the views keep their layout defaults.
        RegisteredBean mBean = User.getUserData();
        if (mBean != null) {
            mUserInfoPhone.setText(mBean.getUser_phone());
            mUserInfoVip.setText(mBean.getIs_vip_yet(this));
            mUserInfoTime.setText(mBean.getExpire());
            // VIP users see the expiry row and its divider instead of the open-VIP button; non-VIP
            // users see the reverse.
            if (User.isVip()) {
                mAuTimeLin.setVisibility(View.VISIBLE);
                mAuTimeLinBomView.setVisibility(View.VISIBLE);
                mAuOpenVip.setVisibility(View.GONE);
            } else {
                mAuTimeLin.setVisibility(View.GONE);
                mAuTimeLinBomView.setVisibility(View.GONE);
                mAuOpenVip.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 103 && resultCode == RESULT_OK) {
            getData();
        }
    }

    private void getData() {
        // Skips the request when signed out, since there is no token to send.
        if (User.getToken().length() == 0 || User.getUserData() == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("token", User.getToken());
        map.put("appid", User.getAppId());
        MyHttpUtils.post(MyUrl.PostGetUserInfo06, map, new DataBack(1) {
            @Override
            public boolean onBefore() {
                return getBaseType();
            }

            @Override
            public void onSuccess(DataBase response) {
                // The phone, phone code and token are copied from the stored user before the new
                // record replaces it, so the refresh keeps them.
                RegisteredBean mRBean = new MyGson().fromJson("" + response.getData(), RegisteredBean.class);
                if (mRBean != null) {
                    mRBean.setUser_phone(User.getUserData().getUser_phone());
                    mRBean.setUser_phone_code(User.getUserData().getUser_phone_code());
                    mRBean.setToken(User.getUserData().getToken());
                    User.setToken(mRBean.getToken(), mRBean);
                }
                isVip();
                // Marks the result OK even if parsing yielded nothing, so the opener redraws from
                // whatever is now stored.
                setResult(RESULT_OK, new Intent());
            }

            @Override
            public void onFile(DataBase response) {
            }

            @Override
            public void onBase() {
            }

            @Override
            public void onErrors(Call call, Exception e, int id) {
            }
        });
    }
}
