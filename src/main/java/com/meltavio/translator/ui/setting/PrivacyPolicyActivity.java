/*
 * Shows the privacy policy in a WebView below the standard top bar, with the back icon closing the
 * screen. The page is picked from the app's stored system-type value: "2" loads one policy address
 * and every other value loads the other.
 */
package com.meltavio.translator.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.meltavio.translator.R;
import com.meltavio.translator.app.User;
import com.meltavio.translator.base.BaseActivity;
import com.meltavio.translator.http.MyUrl;

/**
 - 隐私政策 PrivacyPolicyActivity
 */
public class PrivacyPolicyActivity extends BaseActivity {
    /** 跳转 */
    public static void state(Context context) {
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        context.startActivity(intent);
    }
    private View mBaesTopView;
    private ImageView mTitleRutern;
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        initView();
    }
    private void initView( ){
        mBaesTopView=findViewById(R.id.baes_top_view);
        mTitleRutern=findViewById(R.id.title_rutern);
        isShowTopView(mBaesTopView);
        mTitleRutern.setOnClickListener(view -> finish());
        webview = findViewById(R.id.app_webview);
        String appSystemType = User.getSystemType(this);
        // Comparing from the literal side means a null setting does not throw and falls through to
        // the second address.
        if ("2".equals(appSystemType)){
            webview.loadUrl(MyUrl.GetPrivacyPolicy14);
        }else {
            webview.loadUrl(MyUrl.GetPrivacyPolicy16);
        }
    }
}
