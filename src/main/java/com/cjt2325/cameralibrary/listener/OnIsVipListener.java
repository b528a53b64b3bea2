/*
 * Callback interface: onOpenVip takes no data, and isok reports a boolean back to the caller.
 */
package com.cjt2325.cameralibrary.listener;

public interface OnIsVipListener {
    void onOpenVip();
    boolean isok();
}
