/*
 * Shows a main screen with three tabbed pages, translate, record and collect, in one container,
 * and switches between them by hiding and showing instead of replacing. Selecting a tab first
 * resizes the tab titles and then calls showFragment, which uses the position field to know which
 * page to hide. The Back key only exits after a second press within two seconds. A file-picker
 * result is passed on to TranslateFragment through its static handler.
 */
package com.meltavio.translator.ui.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.gyf.immersionbar.ImmersionBar;
import com.meltavio.translator.R;
import com.meltavio.translator.base.AppManager;
import com.meltavio.translator.base.BaseActivity;
import com.meltavio.translator.other.DensityUtil;
import com.meltavio.translator.other.TabEntity;
import com.meltavio.translator.ui.setting.SettingActivity;

import java.util.ArrayList;
import java.util.List;

import me.rosuh.filepicker.config.FilePickerManager;

/**
 * 主页
 */
public class Main2Activity extends BaseActivity {
    public int old_position=-1;
    /**
     * Index of the page on screen. It starts at -1, so the first showFragment(0) falls into the
     * default hide branch and hides nothing.
     */
    public int position=-1;
    private CommonTabLayout mTabLayout_6;

    /**
     * Each page is created only on its first showing and then kept, so its state lasts across tab
     * switches.
     */
    private Collect2Fragment mCollectFragment;
    private Record2Fragment mRecordFragment;
    private TranslateFragment mTranslateFragment;

    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * The order of these titles fixes the index-to-page mapping in showFragment: 0 is the
     * translate page, 1 the record page and 2 the collect page.
     */
    private String[] mTitles = {"翻译", "记录", "收藏"};

    /**
     * Time of the last Back press. Starting at 0 makes the first press always greater than 2000
     * ms, so it only shows the hint.
     */
    private long exitTime = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are not restored with the screen: showFragment adds its own from tab 0, so
        // restored ones would lie under them twice.
        if (savedInstanceState != null) savedInstanceState.remove("android:support:fragments");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        ImmersionBar.with(this).init();

        mTabLayout_6 = findViewById(R.id.tl_6);

        InitView();

        InitData();



    }

    private void InitView() {
        findViewById(R.id.iv_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main2Activity.this, SettingActivity.class));
            }
        });
    }

    private void InitData() {

        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], 0, 0));
        }

        // The first tab is selected and styled before the listener is attached, so this setup does
        // not trigger onTabSelect. The first page is added separately by showFragment(0) below.
        mTabLayout_6.setTabData(mTabEntities);
        mTabLayout_6.setCurrentTab(0);
        updateTabView(0);
        mTabLayout_6.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                updateTabView(position);
                showFragment(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        showFragment(0);
    }



    public void showFragment(int position){
        //开启事务
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // When the same tab is chosen again, nothing is hidden, and the show step below still
        // makes sure the page is visible.
        if(this.position!=position) {
            //隐藏之前的Fragment
            switch (this.position) {
                case 0:
                    if (mTranslateFragment != null) {
                        if (mTranslateFragment.isVisible()) {
                            ft.hide(mTranslateFragment);
                        }
                    }
                    break;
                case 1:
                    if (mRecordFragment != null) {
                        if (mRecordFragment.isVisible()) {
                            ft.hide(mRecordFragment);
                        }
                    }
                    break;
                case 2:
                    if (mCollectFragment != null) {
                        if (mCollectFragment.isVisible()) {
                            ft.hide(mCollectFragment);
                        }
                    }
                    break;
                default:

                    break;
            }
        }
        //显示当前Fragment
        switch (position) {
            case 0:
                // The page is added to the container only when it is created. Later calls reuse
                // the instance and only show it.
                if (mTranslateFragment == null) {
                    mTranslateFragment = TranslateFragment.newInstance();
                    if (!mTranslateFragment.isAdded()) {
                        ft.add(R.id.main_content, mTranslateFragment);
                    }
                }

                // A page added in this same transaction is not visible yet, so a show is queued
                // alongside the add.
                if (!mTranslateFragment.isVisible()) {
                    ft.show(mTranslateFragment);
                }
                break;
            case 1:
                if (mRecordFragment == null) {
                    mRecordFragment = Record2Fragment.getInstance();
                    if (!mRecordFragment.isAdded()) {
                        ft.add(R.id.main_content, mRecordFragment);
                    }
                }

                if (!mRecordFragment.isVisible()) {
                    ft.show(mRecordFragment);
                }
                break;
            case 2:
                if (mCollectFragment == null) {
                    mCollectFragment = Collect2Fragment.getInstance();
                    if (!mCollectFragment.isAdded()) {
                        ft.add(R.id.main_content, mCollectFragment);
                    }
                }

                if (!mCollectFragment.isVisible()) {
                    ft.show(mCollectFragment);
                }
                break;
            default:
                break;
        }
        // The state-loss-tolerant commit lets a switch go through even after state has been saved.
        // Saved pages are dropped in onCreate anyway.
        ft.commitAllowingStateLoss();

        // The position is stored after the commit, so the next call hides this page.
        this.position = position;
    }

    private void updateTabView(int position) {
        for (int j = 0, n = mTabLayout_6.getTabCount(); j < n; j++) {
            TextView tabView = mTabLayout_6.getTitleView(j);

            if (j == position) {
                // The selected title is 26sp and the others 20sp, converted to pixels because the
                // size is passed in COMPLEX_UNIT_PX.
                tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX,DensityUtil.sp2px(this, 26));
            } else {
                tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX,DensityUtil.sp2px(this, 20));
            }
        }
    }











    /**
     * 退出提示
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: exitTime is 0 and Back is pressed at 10000 ms; 10000 > 2000, so the hint shows
        // and exitTime becomes 10000. A press at 11500 gives 1500 ≤ 2000, so the app exits.
        // Returning true keeps the default Back handling from finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 间隔超过2秒则提示，否则退出应用
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                show(getString(R.string.main_output_app_mes));
                exitTime = System.currentTimeMillis();
            } else {
                AppManager.getAppManager().onAppExit(this);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 10400 is handled. An empty path list is ignored, and when paths
            // exist only the first is forwarded.
            case 10400:
                if (resultCode == RESULT_OK) {
                    List<String> pathlist = FilePickerManager.obtainData();
                    if(pathlist.size()>0){
                        String path  = pathlist.get(0);
                        Message msg = new Message();
                        msg.what = 16;
                        msg.obj = path;
                        // This depends on TranslateFragment.handler having been set, which happens
                        // elsewhere.
                        TranslateFragment.handler.sendMessage(msg);
                    }

                }
                break;
        }
    }
}
