/*
 * Shows the about screen with a back button and a version line, all set up once from onCreate. The
 * layout is inflated, then initView looks up the views, passes the top spacer view to the base
 * class, wires the back icon to finish the activity and writes the localized version label
 * followed by the app's version name.
 */
package com.meltavio.translator.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavio.translator.R;
import com.meltavio.translator.base.BaseActivity;
import com.meltavio.translator.other.APKVersionCodeUtils;

/**
 - 关于我们 AboutUsActivity
 */
public class AboutUsActivity extends BaseActivity {
    /** 跳转 */
    public static void state(Context context) {
        Intent intent = new Intent(context, AboutUsActivity.class);
        context.startActivity(intent);
    }
    private View mBaesTopView;
    private ImageView mTitleRutern;
    private TextView mAauVersionText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initView();
    }
    private void initView( ){
        mBaesTopView=findViewById(R.id.baes_top_view);
        mTitleRutern=findViewById(R.id.title_rutern);
        mAauVersionText=findViewById(R.id.aau_version_text);
        isShowTopView(mBaesTopView);
        mTitleRutern.setOnClickListener(view -> finish());
        // The label string and the version name are joined with no separator, so any space between
        // them must come from the string resource itself.
        mAauVersionText.setText(getString(R.string.setting_aboutus_version)+ APKVersionCodeUtils.getVerName(this));
    }
}
