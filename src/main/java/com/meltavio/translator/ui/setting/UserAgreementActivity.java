/*
 * Shows the user agreement in a WebView under the app's top bar with a back button. One of two
 * agreement URLs is chosen from User.getSystemType: "2" loads one page, and any other value,
 * including null, loads the other.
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

public class UserAgreementActivity extends BaseActivity {

    private View mBaesTopView;
    private ImageView mTitleRutern;
    private WebView webview;

    /**
     * Started without expecting a result, since nothing here changes stored state.
     */
    public static void state(Context context) {
        Intent it = new Intent(context, UserAgreementActivity.class);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        initView();
    }

    private void initView() {
        mBaesTopView = findViewById(R.id.baes_top_view);
        mTitleRutern = findViewById(R.id.title_rutern);
        isShowTopView(mBaesTopView);
        mTitleRutern.setOnClickListener(v -> finish());
        webview = findViewById(R.id.app_webview);
        String sys = User.getSystemType(this);
        // The literal comes first in equals, so a null system type safely selects the second URL.
        if ("2".equals(sys)) {
            webview.loadUrl(MyUrl.GetUserAgreement15);
        } else {
            webview.loadUrl(MyUrl.GetUserAgreement17);
        }
    }

}
