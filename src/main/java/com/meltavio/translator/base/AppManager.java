/*
 * Tracks live activities in one static stack, so the app can find the latest activity or finish
 * everything at once. The singleton holds no state of its own; the stack is static and is created
 * by the first addActivity.
 */
package com.meltavio.translator.base;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity 栈管理。Every BaseActivity adds itself in onCreate and removes itself in onDestroy.
 */
public class AppManager {
    /**
     * Null until the first activity registers; every method allows for that.
     */
    private static Stack<Activity> activityStack;
    private static AppManager instance;

    private AppManager() {
    }

    /**
     * 单一实例
     */
    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加 Activity 到栈
     */
    public void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        activityStack.add(activity);
    }

    /**
     * 从栈中移除（不结束它）
     */
    public void removeActivity(Activity activity) {
        if (activityStack != null) {
            // Removes the first matching entry; an activity not in the stack is ignored.
            activityStack.remove(activity);
        }
    }

    /**
     * 获取当前 Activity（栈中最后一个压入的），栈为空时返回 null
     */
    public Activity currentActivity() {
        if (activityStack == null || activityStack.isEmpty()) {
            return null;
        }
        // The most recently created activity not yet destroyed, which need not be the one in
        // front.
        return activityStack.lastElement();
    }

    /**
     * 结束所有 Activity
     */
    public void finishAllActivity() {
        if (activityStack == null) {
            return;
        }
        // A copy, because finish() leads to onDestroy, which removes the activity from the stack.
        for (Activity activity : new ArrayList<>(activityStack)) {
            // Activities already finishing are skipped, so finish isn't called on them again.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared right away, because onDestroy runs later.
        activityStack.clear();
    }

    /**
     * 退出应用程序：结束所有 Activity（也结束传入的 context，如果它是不在栈里的 Activity）。
     * The double-press check is the caller's job (MainActivity / Main2Activity onKeyDown).
     */
    public void onAppExit(Context context) {
        try {
            finishAllActivity();
            // Covers a context that was never registered, such as an activity not based on
            // BaseActivity.
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                ((Activity) context).finish();
            }
        } catch (Exception e) {
            // Exceptions are only logged, so exiting never throws to the caller.
            e.printStackTrace();
        }
    }
}
