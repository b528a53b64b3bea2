/*
 * Static helpers that let content draw under the status bar and set the colour of its icons.
 * setTransparentForImageViewInFragment changes the Activity's window flags and returns whether it
 * did; callers use that to decide whether they need a spacer of getStatusBarHeight pixels.
 * setLightMode and setDarkMode change only the light-status-bar bit and keep every other system UI
 * flag, so they can be called before or after the transparency call.
 */
package com.meltavio.translator.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具类（沉浸式状态栏、状态栏图标颜色）。
 */
public class StatusBarUtil {
    /** Set on a view once its top margin has been raised, so a second call does not add it again. */
    private static final int TAG_KEY_HAVE_SET_OFFSET = -123;

    /**
     * 状态栏高度（px），取不到时为 0。
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's status_bar_height dimension by name; getIdentifier returns 0
        // when the name is not found, and the check below turns that into a height of 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            // getDimensionPixelSize converts the dimension to whole pixels for this screen's
            // density.
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 透明状态栏，内容延伸到状态栏下面。
     * needOffsetView, if not null, is moved down by the status bar height (once). Returns true when
     * the status bar was made transparent (Android 4.4 and up), so the caller must leave room for
     * it; false when nothing was changed.
     */
    public static boolean setTransparentForImageViewInFragment(Activity activity, View needOffsetView) {
        // A null Activity or Android below 4.4 returns false before the window or needOffsetView
        // is touched.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Android 5.0 a window colour is used: setStatusBarColor takes effect only when
            // the translucent flag is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so
            // both calls must come before it.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            View decorView = window.getDecorView();
            // Keeps the other flags, such as the light status bar of setLightMode.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            // Android 4.4 has no status bar colour call, so the translucent flag is the only way
            // to let content draw under the bar.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (needOffsetView != null) {
            Object haveSetOffset = needOffsetView.getTag(TAG_KEY_HAVE_SET_OFFSET);
            // A missing tag means the view was never offset. Example: with a top margin of 10 px
            // and a 72 px status bar, the first call makes the margin 82 and sets the tag; later
            // calls leave it at 82.
            if (haveSetOffset == null || !(Boolean) haveSetOffset) {
                ViewGroup.LayoutParams lp = needOffsetView.getLayoutParams();
                // A view whose LayoutParams have no margins is left in place and gets no tag, yet
                // the method still returns true.
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                    mlp.setMargins(mlp.leftMargin, mlp.topMargin + getStatusBarHeight(activity),
                            mlp.rightMargin, mlp.bottomMargin);
                    needOffsetView.setLayoutParams(mlp);
                    needOffsetView.setTag(TAG_KEY_HAVE_SET_OFFSET, true);
                }
            }
        }
        // Returns true on both the 4.4 and the 5.0+ paths, so the caller leaves room for the bar
        // in either case.
        return true;
    }

    /**
     * 状态栏深色图标（用于浅色背景），Android 6.0 及以上有效。
     */
    public static void setLightMode(Activity activity) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from Android 6.0; older versions return
        // without any change.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        // OR-ing keeps the layout flags that setTransparentForImageViewInFragment set.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * 状态栏浅色图标（用于深色背景，例如拍照页），Android 6.0 及以上有效。
     */
    public static void setDarkMode(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        // AND with the inverted bit clears only the light-icon flag; if the flag is not set,
        // nothing changes.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
