/*
 * Runs the settings screen: a fixed list of seven entries, a header showing the signed-in phone
 * number, and a promotion block for non-VIP users. init fills the list, and the click handler
 * dispatches on each entry's id to a language picker, a rating dialog, an update check or one of
 * several info screens. setData redraws the header from User. It runs after each login, user-info
 * or VIP screen returns RESULT_OK (codes 101–103), and after getData's refresh on every resume.
 * The update check stores the server's AppUpdataBean in mBean, which downApp later reads once
 * storage permission is confirmed directly or through the permission screen (code 104).
 */
package com.meltavio.translator.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavio.translator.R;
import com.meltavio.translator.adapter.BaseQuickAdapter;
import com.meltavio.translator.adapter.MRvBaseViewHolder;
import com.meltavio.translator.app.User;
import com.meltavio.translator.base.BaseActivity;
import com.meltavio.translator.bean.AppUpdataBean;
import com.meltavio.translator.bean.BaseBean;
import com.meltavio.translator.bean.LanguageBean;
import com.meltavio.translator.bean.RegisteredBean;
import com.meltavio.translator.data.Evenbus;
import com.meltavio.translator.data.MyGson;
import com.meltavio.translator.greendao.data.FromToData;
import com.meltavio.translator.http.DataBack;
import com.meltavio.translator.http.DataBase;
import com.meltavio.translator.http.MyHttpUtils;
import com.meltavio.translator.http.MyUrl;
import com.meltavio.translator.permussuins.GetPermissionActivity;
import com.meltavio.translator.show.AppUpdataDialog;
import com.meltavio.translator.show.ShowGrade;
import com.meltavio.translator.show.ShowOkTitle;
import com.meltavio.translator.ui.fragment.language.OnGetLanguageFromOrToListener;
import com.meltavio.translator.ui.fragment.language.ShowLanguageFragment;
import com.meltavio.translator.ui.login.LoginActivity;
import com.meltavio.translator.updata.AriaDownload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;

public class SettingActivity extends BaseActivity {
    private TextView mAsReturn;
    private RecyclerView mAsRv;
    private ImageView mUserImg;
    private TextView mUserName;
    private LinearLayout mAsNotVipBtnLin;
    private RelativeLayout mAsNotViewLin;
    private BaseQuickAdapter<BaseBean, MRvBaseViewHolder> mAdapter;
    /**
     * Rows backing the adapter, filled by init before the adapter is created; each row's id, not
     * its position, selects the click action.
     */
    private List<BaseBean> list = new ArrayList<>();
    /**
     * Rating dialog, built on the first tap of the rating row and reused after that.
     */
    private ShowGrade mShow;
    private View mAsTopView;

    /**
     * Plain start with no result expected, so nothing is returned to the caller.
     */
    public static void state(Context context) {
        Intent it = new Intent(context, SettingActivity.class);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    private void initView() {
        // The list must be filled before the adapter is built around it, so the first layout
        // already shows all seven rows.
        init();
        mUserImg = findViewById(R.id.as_user_img);
        mUserName = findViewById(R.id.as_user_name);
        mAsTopView = findViewById(R.id.as_top_view);
        mAsReturn = findViewById(R.id.as_return);
        mAsNotViewLin = findViewById(R.id.as_not_view_lin);
        mAsNotVipBtnLin = findViewById(R.id.as_not_vip_btn_lin);
        mAsRv = findViewById(R.id.as_rv);
        setRvLayoutManager(mAsRv);
        mAdapter = new BaseQuickAdapter<BaseBean, MRvBaseViewHolder>(R.layout.item_setting_rv, list) {
            // Binds icon and name, and shows the bottom divider only for rows whose flag is set;
            // in init only the language row passes that extra true argument.
            @Override
            protected void convert(MRvBaseViewHolder helper, BaseBean item, int num) {
                helper.setImageResource(R.id.isr_img, item.getImg_url());
                helper.setText(R.id.isr_text, item.getName());
                if (item.isIsok()) {
                    helper.getView(R.id.isr_bom_view).setVisibility(View.VISIBLE);
                } else {
                    helper.getView(R.id.isr_bom_view).setVisibility(View.GONE);
                }
            }
        };
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Switching on the bean id keeps each action tied to its entry even if init reorders
            // the rows.
            switch (list.get(position).getId()) {
                case 0:
                    showGetLanguage(0);
                    break;
                case 1:
                    FeedbackActivity.state(this);
                    break;
                case 2:
                    if (mShow == null) {
                        mShow = new ShowGrade(SettingActivity.this, mark -> {
                            if (isNetworkAvailable()) {
                                // A mark of 1–3 shows a message after 500 ms, posted through the
                                // RecyclerView's handler. A mark of 4 or 5 opens the store page
                                // for User.getAppId(). With no network, neither happens and a
                                // no-network message is shown.
                                if (mark < 4) {
                                    mAsRv.postDelayed(() -> show(getString(R.string.setting_updata_grade)), 500);
                                } else {
                                    // The empty market package means no target store is forced, so
                                    // the system picks the handler for the market URI.
                                    launchAppDetail(User.getAppId(), "");
                                }
                            } else {
                                show(getString(R.string.setting_updata_notwork));
                            }
                        });
                    }
                    mShow.show(5);
                    break;
                case 3:
                    PrivacyPolicyActivity.state(this);
                    break;
                case 4:
                    UserAgreementActivity.state(this);
                    break;
                case 5:
                    AboutUsActivity.state(this);
                    break;
                case 6:
                    // While a download is already running, the server is not queried again; the
                    // user only gets a wait message.
                    if (AriaDownload.isDownload()) {
                        show(getString(R.string.updata_updating_now_please_wait));
                    } else {
                        getAppUpdataInfo();
                    }
                    break;
            }
        });
        mAsRv.setAdapter(mAdapter);
        mAsReturn.setOnClickListener(v -> finish());
        isShowTopView(mAsTopView);
        // Shared by the name and avatar views: an empty token or missing user data means signed
        // out and opens login with 101; otherwise the user-info screen opens with 102.
        View.OnClickListener onClickListener = v -> {
            if (User.getToken().length() == 0 || User.getUserData() == null) {
                LoginActivity.state(this, 101);
            } else {
                UserInfoActivity.state(this, 102);
            }
        };
        mUserName.setOnClickListener(onClickListener);
        mUserImg.setOnClickListener(onClickListener);
        setData();
        // Same signed-in test as the header; signed-in users go to the VIP screen with 103, and
        // its OK result redraws the header.
        mAsNotVipBtnLin.setOnClickListener(v -> {
            if (User.getToken().length() == 0 || User.getUserData() == null) {
                LoginActivity.state(this, 101);
            } else {
                VipActivity.state(this, 103);
            }
        });
        // Index 0 holds the saved source language and index 1 the target; a shorter list leaves
        // the field null, which the picker callbacks treat as not yet set.
        List<LanguageBean> li = FromToData.get();
        if (li.size() > 0) {
            mBean_From = li.get(0);
        }
        if (li.size() > 1) {
            mBean_To = li.get(1);
        }
    }

    private LanguageBean mBean_From;
    private LanguageBean mBean_To;

    /**
     * Asks the server for the latest release of this app, sending the app id under the "tag" key.
     */
    private void getAppUpdataInfo() {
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
                if (response != null && response.getData() != null) {
                    // The data is turned into a string and parsed into the mBean field, which
                    // downApp reads later when the user accepts the update.
                    mBean = new MyGson().fromJson("" + response.getData(), AppUpdataBean.class);
                    if (mBean != null) {
                        // Stays 1 if the package lookup fails, so any server version id of 2 or
                        // more is still offered. Example: installed 12 and server 13 shows the
                        // update dialog; server 12 shows the latest-version message.
                        int localcode = 1;
                        try {
                            localcode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (mBean.getVersion_id() > localcode) {
                            AppUpdataDialog.showRemindDialog(SettingActivity.this, mBean.getDown_url(), mBean.getVersion_string(), mBean.getTitle(), new AppUpdataDialog.DialogCallBack() {
                                @Override
                                public void clickYes(String url) {
                                    updateApp();
                                }
                            });
                        } else {
                            show(getString(R.string.updata_currently_the_latest_version));
                        }
                        // Returning here skips the fallback message, which is reached only when
                        // the response, its data or the parsed bean is null.
                        return;
                    }
                }
                show(getString(R.string.updata_no_version_update));
            }

            @Override
            public void onFile(DataBase response) {
                show(getString(R.string.updata_no_version_update));
            }

            @Override
            public void onErrors(Call call, Exception e, int id) {
                show(getString(R.string.base_notword));
            }
        });
    }

    /**
     * Downloads at once if the storage permissions are held. Otherwise it opens the permission
     * screen with request code 104, and onActivityResult resumes the download on RESULT_OK.
     */
    public void updateApp() {
        if (EasyPermissions.hasPermissions(this, GetPermissionActivity.PERMS_WRITE_READ)) {
            downApp();
        } else {
            GetPermissionActivity.start("APPUPDATA", this, 104, "PERMS_WRITE_READ");
        }
    }

    /**
     * Kept in a field so the picker callbacks can dismiss the sheet they were given to.
     */
    ShowLanguageFragment sl;

    /**
     * The page index is passed to the fragment and also used as its tag; from this screen it is
     * always 0.
     */
    private void showGetLanguage(int page) {
        sl = ShowLanguageFragment.getInstance(page, mBean_From, mBean_To, new OnGetLanguageFromOrToListener() {
            @Override
            public void from(LanguageBean bean) {
                // Choosing the language already set is ignored and leaves the sheet open. A change
                // (or any pick while none is set) dismisses it and posts event 14 tagged "from" so
                // other screens can follow.
                if (mBean_From == null || !mBean_From.getLanguages().equals(bean.getLanguages())) {
                    mBean_From = bean;
                    sl.dismiss();
                    EventBus.getDefault().post(new Evenbus(14, "from", mBean_From));
                }
            }

            @Override
            public void to(LanguageBean bean) {
                // Same rule as the source side, posting the event tagged "to".
                if (mBean_To == null || !mBean_To.getLanguages().equals(bean.getLanguages())) {
                    mBean_To = bean;
                    sl.dismiss();
                    EventBus.getDefault().post(new Evenbus(14, "to", mBean_To));
                }
            }
        });
        sl.show(getSupportFragmentManager(), "" + page);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 101, 102 and 103 all just redraw the header, because login, logout or a VIP
        // purchase may have changed the stored user.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            setData();
        }
        if (requestCode == 102 && resultCode == RESULT_OK) {
            setData();
        }
        if (requestCode == 103 && resultCode == RESULT_OK) {
            setData();
        }
        if (requestCode == 104 && resultCode == RESULT_OK) {
            downApp();
        }
    }

    private AppUpdataBean mBean;

    private void downApp() {
        // The reminder dialog is closed first; if no update info was fetched, nothing is
        // downloaded.
        AppUpdataDialog.hideRemindDialog();
        if (mBean != null) {
            AriaDownload.download(SettingActivity.this, mBean.getDown_url(), mBean.getVersion_id(), mBean.getVersion_string());
        }
    }

    private void setData() {
        // Signed in means a non-empty token and stored user data. The promotion block is hidden
        // only for signed-in VIP users, and the name falls back to a not-signed-in label.
        if (User.getToken().length() > 0 && User.getUserData() != null) {
            mUserName.setText(User.getUserData().getUser_phone());
            if (User.isVip()) {
                mAsNotViewLin.setVisibility(View.GONE);
            } else {
                mAsNotViewLin.setVisibility(View.VISIBLE);
            }
        } else {
            mAsNotViewLin.setVisibility(View.VISIBLE);
            mUserName.setText(getString(R.string.setting_not_longin));
        }
    }

    /**
     * Does nothing when appPkg is empty. Any exception from starting the intent is caught and
     * logged, such as no app handling the market scheme.
     */
    public void launchAppDetail(String appPkg, String marketPkg) {
        try {
            if (!TextUtils.isEmpty(appPkg)) {
                Uri uri = Uri.parse("market://details?id=" + appPkg);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (!TextUtils.isEmpty(marketPkg)) {
                    intent.setPackage(marketPkg);
                }
                // Needed to start an activity in a new task from a context that may not be an
                // activity task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume so VIP status and expiry changed elsewhere show up on return.
        getData();
    }

    private void getData() {
        // Signed-out users have no token to send, so no request is made.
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
                // The server's record is given the phone, phone code and token from the stored
                // user before it replaces that record, so those fields survive the refresh.
                RegisteredBean mRBean = new MyGson().fromJson("" + response.getData(), RegisteredBean.class);
                if (mRBean != null) {
                    mRBean.setUser_phone(User.getUserData().getUser_phone());
                    mRBean.setUser_phone_code(User.getUserData().getUser_phone_code());
                    mRBean.setToken(User.getUserData().getToken());
                    User.setToken(mRBean.getToken(), mRBean);
                }
                // Runs even when parsing yields nothing, so the header always reflects the current
                // stored state.
                setData();
            }

            @Override
            public void onFile(DataBase response) {
                // For status 0 with an expired-login code, stored user data is cleared and the
                // header switches to signed-out. The dialog's confirm opens login with 101, so a
                // successful login redraws the header.
                if (response.getStatus() == 0) {
                    // 5016 / 5009: the login token has expired
                    if ("5016".equals(response.getMsg().getR()) || "5009".equals(response.getMsg().getR())) {
                        User.deleteData();
                        setData();
                        ShowOkTitle mShow = new ShowOkTitle("取消", "确定", "提示", "您的登录信息已过期，是否重新登录？");
                        mShow.setOnClick(new ShowOkTitle.addClickEvents() {
                            @Override
                            public void onClickCancel() {
                            }

                            @Override
                            public void onClickDetermine() {
                                LoginActivity.state(SettingActivity.this, 101);
                            }
                        });
                        mShow.show(SettingActivity.this);
                    }
                }
            }

            @Override
            public void onBase() {
            }

            @Override
            public void onErrors(Call call, Exception e, int id) {
            }
        });
    }

    private void init() {
        // Clearing first keeps repeated calls from adding the seven rows twice.
        list.clear();
        list.add(new BaseBean(0, getString(R.string.setting_tab_get), R.drawable.setting_list_get,true));
        list.add(new BaseBean(1, getString(R.string.setting_tab_feedback), R.drawable.setting_list_feedback));
        list.add(new BaseBean(2, getString(R.string.setting_tab_grade), R.drawable.setting_list_grade));
        list.add(new BaseBean(3, getString(R.string.setting_tab_privacy), R.drawable.setting_list_privacypolicy));
        list.add(new BaseBean(4, getString(R.string.setting_tab_useragreement), R.drawable.setting_list_user));
        list.add(new BaseBean(5, getString(R.string.setting_tab_aboutus), R.drawable.setting_about_us_tab));
        list.add(new BaseBean(6, getString(R.string.setting_tab_appupdata), R.drawable.setting_updata));
    }
}
