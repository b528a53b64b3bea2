package com.meltavio.translator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * 可自动补全的输入框，带与 ClearEditText 相同的清除按钮。
 */
public class ClearEditTextAuto extends AutoCompleteTextView {

    public ClearEditTextAuto(Context context) {
        this(context, null);
    }

    public ClearEditTextAuto(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
    }

    public ClearEditTextAuto(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ClearEditText.addClearButton(this);
    }
}
