/*
 * Base for every activity. onCreate and onDestroy keep AppManager's stack and an alive flag in
 * step. The remaining methods are helpers subclasses call for toasts, status-bar styling, list
 * layout, network checks and soft-keyboard focus. Subclasses must call super in onCreate and
 * onDestroy, or the activity is missing from AppManager's stack or left in it.
 */
package com.meltavio.translator.base;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.meltavio.translator.other.KeyBoardUtil;
import com.meltavio.translator.other.ToastUtils;

/**
 * 所有 Activity 的基类：Activity 栈、沉浸式状态栏、提示、软键盘和网络判断。
 */
public class BaseActivity extends AppCompatActivity {
    /** false from onDestroy on */
    private boolean isAlive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isAlive = true;
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy, so callbacks that run during teardown already see the
        // page as gone.
        isAlive = false;
        super.onDestroy();
        AppManager.getAppManager().removeActivity(this);
    }

    /**
     * 页面是否还可用：已创建、没有在结束、没有销毁。Subclasses check it before touching their views
     * from a late callback (for example a speech recognizer being cancelled).
     */
    public boolean getBaseType() {
        // isFinishing covers the time between finish() and onDestroy.
        return isAlive && !isFinishing();
    }

    /**
     * 提示
     */
    public void show(String text) {
        ToastUtils.showToast(this, text);
    }

    /**
     * 设置标题；页面有自己的标题控件时重写此方法。
     */
    public void setTitleName(String titleName) {
        setTitle(titleName);
    }

    /**
     * 沉浸式状态栏：状态栏透明、深色图标，topView（布局顶部的占位 View）的高度设为状态栏高度。
     * Where the status bar cannot be made transparent (below Android 4.4) topView is hidden.
     */
    public void isShowTopView(View topView) {
        if (topView == null) {
            return;
        }
        // Relies on StatusBarUtil reporting whether it made the status bar transparent for this
        // activity.
        if (StatusBarUtil.setTransparentForImageViewInFragment(this, null)) {
            StatusBarUtil.setLightMode(this);
            ViewGroup.LayoutParams lp = topView.getLayoutParams();
            if (lp != null) {
                // topView takes exactly the status bar's height, so content starts below the bar.
                lp.height = StatusBarUtil.getStatusBarHeight(this);
                topView.setLayoutParams(lp);
            }
            topView.setVisibility(View.VISIBLE);
        } else {
            topView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置顶部颜色：白色状态栏、深色图标（页面没有顶部占位 View 时使用）。
     */
    public void setSystemTitleColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // A translucent status bar would ignore the colour; the system-bar-backgrounds flag is
            // needed for setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
        }
        // Dark icons so they stay visible on the white bar.
        StatusBarUtil.setLightMode(this);
    }

    /**
     * 竖直方向的列表
     */
    public void setRvLayoutManager(RecyclerView rv) {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(manager);
    }

    /**
     * 是否有可用网络
     */
    public boolean isNetworkAvailable() {
        return isNetworkAvailable(this);
    }

    /**
     * 当前是否有可用网络。
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network (for example in airplane mode), or one still connecting, counts as
        // offline.
        return info != null && info.isConnected();
    }

    /**
     * 输入框获取焦点，光标移到末尾，并弹出软键盘。
     */
    public void setEditTextRequestFocus(final EditText editText) {
        if (editText == null) {
            return;
        }
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The cursor goes to the end of any existing text.
        editText.setSelection(editText.getText().length());
        // Posted, so the keyboard also opens when this runs from onCreate before the window has
        // focus.
        editText.post(() -> showSoftInputFromWindow(editText, true));
    }

    /**
     * 弹出（isShow 为 true）或收起软键盘。
     */
    public void showSoftInputFromWindow(EditText editText, boolean isShow) {
        KeyBoardUtil.showSoftInputFromWindow(editText, isShow);
    }
}
