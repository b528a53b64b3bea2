/*
 * Shows and hides the soft keyboard through the system InputMethodManager. hideKeyboard only
 * forwards to closeKeybord with its arguments swapped. Both hide by the window token of the given
 * view, so any attached view of the window works.
 */
package com.meltavio.translator.other;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘工具类。
 */
public class KeyBoardUtil {

    /**
     * 隐藏软键盘。view is any view of the window that holds the keyboard.
     */
    public static void hideKeyboard(Context context, View view) {
        closeKeybord(view, context);
    }

    /**
     * 关闭软键盘。Nothing happens when either argument is null.
     */
    public static void closeKeybord(View view, Context context) {
        if (view == null || context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 弹出（isShow 为 true）或收起软键盘。
     */
    public static void showSoftInputFromWindow(EditText editText, boolean isShow) {
        if (editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (isShow) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            // showSoftInput only opens a keyboard for the view that holds input focus, so focus is
            // taken first. Setting both focusable flags beforehand lets requestFocus succeed even
            // on a field made unfocusable.
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
