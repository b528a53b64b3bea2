/*
 * Opens one screen and closes itself, so Back from that screen does not return here. The flag
 * defaults to false, so a fresh install shows the welcome pages.
 */
package com.meltavio.translator.ui.init;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.meltavio.translator.other.SP;
import com.meltavio.translator.ui.MainActivity;

/**
 * 启动入口：欢迎页看完（init_show_page）之前打开 WelComeActivity，之后直接打开 MainActivity。
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isShowPage = (boolean) SP.getParam(this, "init_show_page", false);
        startActivity(new Intent(this, isShowPage ? MainActivity.class : WelComeActivity.class));
        finish();
    }
}
