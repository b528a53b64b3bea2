// Stand-in for com.gyf.immersionbar.ImmersionBar (not on Maven Central). Written from the app's
// calls only: ImmersionBar.with(activity).init() and .barColor(colorRes).init(). It changes the
// activity's Window for real: the content is laid out under a transparent status bar, and barColor
// paints the status bar and the navigation bar with the given colour.
package com.gyf.immersionbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class ImmersionBar {
    private final Activity mActivity;
    private int mStatusBarColor = Color.TRANSPARENT;
    private Integer mNavigationBarColor;

    private ImmersionBar(Activity activity) {
        mActivity = activity;
    }

    /**
     * A new object on every call, so an earlier with() keeps no settings. ImmersionBar caches one
     * per activity.
     */
    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    /** Colour resource for both the status bar and the navigation bar. */
    public ImmersionBar barColor(@ColorRes int barColor) {
        int color = ContextCompat.getColor(mActivity, barColor);
        mStatusBarColor = color;
        mNavigationBarColor = color;
        return this;
    }

    /** Applies the settings to the activity's window. */
    public void init() {
        Window window = mActivity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(mStatusBarColor);
            if (mNavigationBarColor != null) {
                window.setNavigationBarColor(mNavigationBarColor);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
