/*
 * Hosts the five-tab main screen: the tab bar drives showFragment, which creates each fragment on
 * first use and hides or shows them in one transaction, tracking the current and previous tab in
 * position and old_position. At start it prompts about notifications and then checks the server
 * for a newer version code; accepting the update downloads through Aria, whose events drive a
 * progress notification. EventBus codes 7, 9, 10, 11 and 15 let other screens hide the bottom bar,
 * refresh favourites, jump to text translation, step back a tab or refresh user data.
 */
package com.meltavio.translator.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.arialyy.annotations.Download;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.task.DownloadTask;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.meltavio.translator.R;
import com.meltavio.translator.app.NotificationUtil;
import com.meltavio.translator.app.User;
import com.meltavio.translator.base.AppManager;
import com.meltavio.translator.base.BaseActivity;
import com.meltavio.translator.base.StatusBarUtil;
import com.meltavio.translator.bean.AppUpdataBean;
import com.meltavio.translator.bean.RegisteredBean;
import com.meltavio.translator.data.Evenbus;
import com.meltavio.translator.data.MyGson;
import com.meltavio.translator.http.DataBack;
import com.meltavio.translator.http.DataBase;
import com.meltavio.translator.http.MyHttpUtils;
import com.meltavio.translator.http.MyUrl;
import com.meltavio.translator.other.TabEntity;
import com.meltavio.translator.permussuins.GetPermissionActivity;
import com.meltavio.translator.show.AppUpdataDialog;
import com.meltavio.translator.show.ShowOpenNotice;
import com.meltavio.translator.ui.fragment.BaiDuSpeechFragment;
import com.meltavio.translator.ui.fragment.CollectFragment;
import com.meltavio.translator.ui.fragment.PhotoFragment;
import com.meltavio.translator.ui.fragment.RecordFragment;
import com.meltavio.translator.ui.fragment.TextFragment;
import com.meltavio.translator.updata.AriaDownload;
import com.meltavio.translator.updata.UpdateApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseActivity {

    private RelativeLayout mAmBomLin;
    private AppUpdataBean mBean;
    private View mMainContentBomView;
    private ImageView mMainBom3Btn;
    private RelativeLayout mMainBom3Lin;
    UpdateApp mUpdateApp;

    private CommonTabLayout mTl1;
    private List<String> mTitles;

    /**
     * Both start at -1, meaning no tab shown yet; showFragment updates them, and the back key and
     * code 11 treat -1 as tab 0.
     */
    public int old_position = -1;
    public int position = -1;
    private TextFragment mTextFragment;
    private PhotoFragment mPhotoFragment;
    private BaiDuSpeechFragment mSpeechFragment;
    private CollectFragment mCollectFragment;
    private RecordFragment mRecordFragment;

    /**
     * Indexed by tab position in step with mTitles and mIconUnselectIds; all three need five
     * entries or initFragmentTab overruns.
     */
    private int[] mIconSelectIds = {
            R.drawable.main_tab_1_true, R.drawable.main_tab_2_true,
            R.drawable.main_tab_4_false, R.drawable.main_tab_4_true, R.drawable.main_tab_5_true
    };
    private int[] mIconUnselectIds = {
            R.drawable.main_tab_1_false, R.drawable.main_tab_2_false,
            R.drawable.main_tab_4_true, R.drawable.main_tab_4_false, R.drawable.main_tab_5_false
    };
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mTl1 = findViewById(R.id.tl_1);
        mMainBom3Lin = findViewById(R.id.main_bom_3_lin);
        mMainBom3Btn = findViewById(R.id.main_bom_3_btn);
        mAmBomLin = findViewById(R.id.am_bom_lin);
        mMainContentBomView = findViewById(R.id.main_content_bom_view);

        initFragmentTab();

        mMainBom3Lin.setOnClickListener(v -> {
        });
        // The centre button switches both the tab bar and the content to tab 2, the same two calls
        // every tab change here makes.
        mMainBom3Btn.setOnClickListener(v -> {
            mTl1.setCurrentTab(2);
            showFragment(2);
        });
        // isOpenMes ends in the update check however the notification prompt is answered.
        isOpenMes();
        // Registers onEventMainThread with EventBus and the @Download methods with Aria, whose
        // events arrive through MainActivity$$DownloadListenerProxy.
        EventBus.getDefault().register(this);
        Aria.download(this).register();
    }

    /**
     * Creates UpdateApp on first use; 0 or more is shown as progress through CreateInform, a
     * negative value closes it with over(). Start passes 0, running passes the percent, e.g. 42,
     * and stop, fail or completion pass -1.
     */
    private void setNotifyNumber(int num) {
        if (mUpdateApp == null) mUpdateApp = new UpdateApp(this);
        if (num >= 0) {
            mUpdateApp.CreateInform(num);
        } else {
            mUpdateApp.over();
        }
    }

    //更新状态 开始
    @Download.onTaskRunning
    protected void running(DownloadTask task) {
        setNotifyNumber(task.getPercent());
    }

    @Download.onTaskStart
    protected void onStateDownload(DownloadTask task) {
        setNotifyNumber(0);
    }

    //  暂停 停止 错误 回到原理状态
    @Download.onTaskCancel
    @Download.onTaskFail
    @Download.onTaskStop
    protected void onStopDownload(DownloadTask task) {

        // Cancel, fail and stop all end here: a toast, AriaDownload.downloadOver, then the
        // notification is closed.
        show(getString(R.string.updata_error));
        AriaDownload.downloadOver();
        setNotifyNumber(-1);
    }

    //更新完成
    @Download.onTaskComplete
    void taskComplete(DownloadTask task) {
        // The downloaded file path goes to AriaDownload.downloadOk before the notification is
        // closed.
        AriaDownload.downloadOk(MainActivity.this, task.getFilePath());
        setNotifyNumber(-1);
    }

    /**
     * In the onFalse case a notice offers the settings page; cancel, accept and onTrue all go on
     * to getAppUpdataInfo.
     */
    private void isOpenMes() {
        NotificationUtil.OpenNotificationSetting(this, new NotificationUtil.OnNextLitener() {
            @Override
            public void onTrue() {
                getAppUpdataInfo();
            }

            @Override
            public void onFalse() {
                ShowOpenNotice sn = new ShowOpenNotice(true);
                sn.setActivity(MainActivity.this);
                sn.setText(getString(R.string.show_title_1), getString(R.string.show_main_get_permissions_mes_1));
                sn.setBtnText(getString(R.string.show_main_get_permissions_btn1), getString(R.string.show_main_get_permissions_btn2));
                sn.setOnClick(new ShowOpenNotice.addClickEvents() {
                    @Override
                    public void onClickCancel() {
                        getAppUpdataInfo();
                    }

                    @Override
                    public void onClickDetermine() {
                        NotificationUtil.gotoSet(MainActivity.this);
                        getAppUpdataInfo();
                    }
                });
                sn.show();
            }
        });
    }

    //判断更新
    private void getAppUpdataInfo() {
        // Sends the app id as tag; the error and other callbacks are empty, so a failed request
        // just means no update prompt.
        Map<String, String> map = new HashMap<>();
        map.put("tag", User.getAppId());
        MyHttpUtils.post(MyUrl.PostGetAppInfo13, map, new DataBack(1) {
            @Override
            public boolean onBefore() {
                return getBaseType();
            }

            @Override
            public void onBase() {
            }

            @Override
            public void onSuccess(DataBase response) {
                if (!(response == null || response.getData() == null)) {
                    // Kept in mBean because downApp later reads the download URL and version from
                    // it.
                    mBean = new MyGson().fromJson(response.getData() + "", AppUpdataBean.class);
                    if (!(mBean == null)) {
                        //弹出对话框
                        int localcode=1;
                        try {
                            PackageManager packageManager = MainActivity.this.getPackageManager();
                            PackageInfo packageInfo = packageManager.getPackageInfo(MainActivity.this.getPackageName(), 0);
                            localcode= packageInfo.versionCode;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        // Example: server version_id 7 against installed versionCode 6 shows the
                        // dialog; 6 or lower shows nothing.
                        if (mBean.getVersion_id() > localcode) {
                            AppUpdataDialog.showRemindDialog(MainActivity.this, mBean.getDown_url(), mBean.getVersion_string(), mBean.getTitle(), new AppUpdataDialog.DialogCallBack() {
                                @Override
                                public void clickYes(String s) {
                                    updateApp();
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onFile(DataBase response) {
            }

            @Override
            public void onErrors(Call call, Exception e, int id) {
            }


        });
    }

    /**
     * Without storage permissions, GetPermissionActivity opens with request code 104, and its
     * RESULT_OK in onActivityResult calls downApp.
     */
    public void updateApp() {
        if (EasyPermissions.hasPermissions(MainActivity.this, GetPermissionActivity.PERMS_WRITE_READ)) {
            downApp();
        } else {
            GetPermissionActivity.start("APPUPDATA", MainActivity.this, 104, "PERMS_WRITE_READ");
        }
    }

    //更新
    private void downApp() {
        // The dialog is hidden first; the download starts only if mBean was parsed.
        AppUpdataDialog.hideRemindDialog();
        if (!(mBean == null)) {
            AriaDownload.download(MainActivity.this, mBean.getDown_url(), mBean.getVersion_id(), mBean.getVersion_string());
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        StatusBarUtil.setLightMode(this);
        if (mTextFragment != null && mTextFragment.isVisible()) {
            mTextFragment.isVipShowAd();
        }
        // Tabs 1 and 2 are left out; on other tabs a code-7 VISIBLE event is posted, which this
        // activity receives itself to bring the bottom bar back.
        if (position != 1 && position != 2) {
            EventBus.getDefault().post(new Evenbus(7, "显示首页Tab", View.VISIBLE));
        }
    }

    @Subscribe
    public void onEventMainThread(Evenbus eb) {
        if (eb.getCode() == 7) {
            // View.GONE hides the divider and bar with the out animation, any other number shows
            // them with the in animation; the inner checks skip the work and the animation when
            // both views already have the requested state.
            if (eb.getNum() == View.GONE) {
                //8底部隐藏 其他底部显示
                if (!(mMainContentBomView.getVisibility() == View.GONE && mAmBomLin.getVisibility() == View.GONE)) {
                    mMainContentBomView.setVisibility(View.GONE);
                    mAmBomLin.setVisibility(View.GONE);
                    mAmBomLin.startAnimation(AnimationUtils.loadAnimation(this, R.anim.main_tab_out));
                }
            } else {
                if (!(mMainContentBomView.getVisibility() == View.VISIBLE && mAmBomLin.getVisibility() == View.VISIBLE)) {
                    mMainContentBomView.setVisibility(View.VISIBLE);
                    mAmBomLin.setVisibility(View.VISIBLE);
                    mAmBomLin.startAnimation(AnimationUtils.loadAnimation(this, R.anim.main_tab_in));
                }
            }
        } else if (eb.getCode() == 9) {
            //添加或者取消收藏，要更新收藏夹
            if (!(eb.getObject() == null)) {
                // Forwarded as a code-9 event addressed to CollectFragment, but only while tab 3
                // is current.
                if ("MainActivity".equals(eb.getObject())) {
                    if (position == 3) {
                        EventBus.getDefault().post(new Evenbus(9, "添加或者取消收藏", "CollectFragment"));
                    }
                }
            }
        } else if (eb.getCode() == 10) {
            // Switches to tab 0, then re-posts the text to TextFragment, tagged
            // TextFragment-Record when the type says it came from the record list.
            if (!(eb.getObject() == null) && !(eb.getType() == null)) {
                if ("MainActivity".equals(eb.getType())) {
                    mTl1.setCurrentTab(0);
                    showFragment(0);
                    EventBus.getDefault().post(new Evenbus(10, "到文本翻译进行翻译", eb.getObject(), "TextFragment"));
                } else if ("MainActivity-Record".equals(eb.getType())) {
                    mTl1.setCurrentTab(0);
                    showFragment(0);
                    EventBus.getDefault().post(new Evenbus(10, "到文本翻译进行翻译", eb.getObject(), "TextFragment-Record"));
                }
            }
        } else if (eb.getCode() == 11) {
            // -1 is clamped to 0 first; if the previous tab differs from the current one it is
            // shown, otherwise tab 0. Example: old_position 3 and position 2 show tab 3.
            if (old_position < 0) old_position = 0;
            if (position < 0) position = 0;
            if (old_position != position) {
                mTl1.setCurrentTab(old_position);
                showFragment(old_position);
            } else {
                mTl1.setCurrentTab(0);
                showFragment(0);
            }
            // Tab 1 sets a dark status bar, so leaving it restores light mode.
            StatusBarUtil.setLightMode(this);
        } else if (eb.getCode() == 15) {
            // Code 15 refreshes the signed-in user's data.
            getData();
        }
    }

    private void getData() {
        // Stops with no token or no stored user, because the response handler copies fields from
        // User.getUserData.
        if (User.getToken().length() == 0) return;
        if (User.getUserData() == null) return;
        Map<String, String> map = new HashMap<>();
        map.put("token", User.getToken());
        map.put("appid", User.getAppId());
        MyHttpUtils.post(MyUrl.PostGetUserInfo06, map, new DataBack(1) {
            @Override
            public boolean onBefore() {
                return getBaseType();
            }

            @Override
            public void onBase() {
            }

            @Override
            public void onSuccess(DataBase response) {
                // Phone, phone code and token are taken from the stored user rather than the
                // response before User.setToken saves the result.
                RegisteredBean mRBean = new MyGson().fromJson(response.getData() + "", RegisteredBean.class);
                if (!(mRBean == null)) {
                    mRBean.setUser_phone(User.getUserData().getUser_phone());
                    mRBean.setUser_phone_code(User.getUserData().getUser_phone_code());
                    mRBean.setToken(User.getUserData().getToken());
                    User.setToken(mRBean.getToken(), mRBean);
                }
            }

            @Override
            public void onFile(DataBase response) {
            }

            @Override
            public void onErrors(Call call, Exception e, int id) {
            }


        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * 初始化底部导航栏
     */
    private void initFragmentTab() {
        mTitles = new ArrayList<>();
        mTitles.add(getString(R.string.main_title_1));
        mTitles.add(getString(R.string.main_title_2));
        mTitles.add(getString(R.string.main_title_3));
        mTitles.add(getString(R.string.main_title_4));
        mTitles.add(getString(R.string.main_title_5));
        for (int i = 0; i < mTitles.size(); i++) {
            mTabEntities.add(new TabEntity(mTitles.get(i), mIconSelectIds[i], mIconUnselectIds[i]));
        }
        mTl1.setTabData(mTabEntities);
        mTl1.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Tab 1 needs write, read and camera permissions; without them the bar is reset to
                // the current tab and GetPermissionActivity opens with code 101, whose RESULT_OK
                // calls getPermsOK.
                if (position == 1) {
                    //判断权限
                    if (EasyPermissions.hasPermissions(MainActivity.this, GetPermissionActivity.PERMS_WRITE_READ_CAMERA)) {
                        //已经有权限了
                        getPermsOK();
                    } else {
                        //没有权限来权限
                        mTl1.setCurrentTab(MainActivity.this.position);
                        GetPermissionActivity.start(getString(R.string.get_permission_photo_translation), MainActivity.this, 101, "PERMS_WRITE_READ_CAMERA");
                    }
                } else {
                    showFragment(position);
                }
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        // From the -1 start position this sets position to 0 and old_position to -1.
        mTl1.setCurrentTab(0);
        showFragment(0);
    }

    //获取权限成功
    private void getPermsOK() {
        mTl1.setCurrentTab(1);
        showFragment(1);
    }

    /**
     * Hides the current tab's fragment when switching away from it, then adds the target fragment
     * to main_content on first use and shows it. The -1 start position matches no case, so nothing
     * is hidden the first time.
     */
    public void showFragment(int position) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // 隐藏当前显示的fragment
        if (MainActivity.this.position != position) {
            switch (MainActivity.this.position) {
                case 0:
                    if (mTextFragment != null) {
                        if (mTextFragment.isVisible()) ft.hide(mTextFragment);
                    }
                    break;
                case 1:
                    if (mPhotoFragment != null) {
                        if (mPhotoFragment.isVisible()) ft.hide(mPhotoFragment);
                    }
                    break;
                case 2:
                    if (mSpeechFragment != null) {
                        if (mSpeechFragment.isVisible()) ft.hide(mSpeechFragment);
                    }
                    break;
                case 3:
                    if (mCollectFragment != null) {
                        if (mCollectFragment.isVisible()) ft.hide(mCollectFragment);
                    }
                    break;
                case 4:
                    if (mRecordFragment != null) {
                        if (mRecordFragment.isVisible()) ft.hide(mRecordFragment);
                    }
                    break;
            }
        }
        // Each fragment comes from its getInstance and is added only while its field is null, so
        // later visits just show it.
        switch (position) {
            case 0:
                if (mTextFragment == null) {
                    mTextFragment = TextFragment.getInstance();
                    if (!mTextFragment.isAdded()) {
                        ft.add(R.id.main_content, mTextFragment);
                    }
                }
                if (!mTextFragment.isVisible())
                    ft.show(mTextFragment);
                break;
            case 1:
                // Only tab 1 sets a dark status bar; onResume and code 11 switch back to light.
                StatusBarUtil.setDarkMode(this);
                if (mPhotoFragment == null) {
                    mPhotoFragment = PhotoFragment.getInstance();
                    if (!mPhotoFragment.isAdded()) {
                        ft.add(R.id.main_content, mPhotoFragment);
                    }
                }
                if (!mPhotoFragment.isVisible())
                    ft.show(mPhotoFragment);
                break;
            case 2:
                if (mSpeechFragment == null) {
                    mSpeechFragment = BaiDuSpeechFragment.getInstance();
                    if (!mSpeechFragment.isAdded()) {
                        ft.add(R.id.main_content, mSpeechFragment);
                    }
                }
                if (!mSpeechFragment.isVisible())
                    ft.show(mSpeechFragment);
                break;
            case 3:
                if (mCollectFragment == null) {
                    mCollectFragment = CollectFragment.getInstance();
                    if (!mCollectFragment.isAdded()) {
                        ft.add(R.id.main_content, mCollectFragment);
                    }
                }
                if (!mCollectFragment.isVisible())
                    ft.show(mCollectFragment);
                break;
            case 4:
                if (mRecordFragment == null) {
                    mRecordFragment = RecordFragment.getInstance();
                    if (!mRecordFragment.isAdded()) {
                        ft.add(R.id.main_content, mRecordFragment);
                    }
                }
                if (!mRecordFragment.isVisible())
                    ft.show(mRecordFragment);
                break;
        }

        // commitAllowingStateLoss lets this run from callbacks such as onActivityResult without
        // throwing if state was already saved.
        ft.commitAllowingStateLoss();
        // Showing the same tab again keeps the earlier tab, so back can still return to it.
        if (MainActivity.this.position != position) old_position = MainActivity.this.position;
        // Example: going from tab 0 to tab 3 leaves old_position 0 and position 3.
        MainActivity.this.position = position;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 comes from the photo-tab permission request and 104 from updateApp; both act only on
        // RESULT_OK.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            //获取页面返回的权限
            getPermsOK();
        }
        if (requestCode == 104 && resultCode == Activity.RESULT_OK) {
            //获取页面返回的权限
            downApp();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (position == 0) {
            //界面结束时 内容全部暂停
            if (!(mTextFragment == null)) {
                mTextFragment.onOver();
            }
        }
    }

    /**
     * Time of the last back press that showed the exit hint; 0 means none yet.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On tab 1 or 2 back returns to the previous tab. Elsewhere a press more than 2000 ms
        // after the last hint shows the hint and records the time, and a press within 2000 ms
        // calls onAppExit. Example: presses at 10000 and 11500 ms exit.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            //输出两次
            //输出一次语音识别就切换回去
            if (position == 2 || position == 1) {
                if (old_position < 0) old_position = 0;
                mTl1.setCurrentTab(old_position);
                showFragment(old_position);
            } else {
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    show(getString(R.string.main_output_app_mes));
                    exitTime = System.currentTimeMillis();
                } else {
                    AppManager.getAppManager().onAppExit(this);
                }
            }
            // Returning true consumes the back key, so default handling never finishes the
            // activity on this path.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
