/*
 * Single-method callback with no view argument, so a lambda can implement it.
 */
package com.cjt2325.cameralibrary.listener;

/**
 * No-argument click callback (the camera view's back button).
 */
public interface ClickListener {
    void onClick();
}
