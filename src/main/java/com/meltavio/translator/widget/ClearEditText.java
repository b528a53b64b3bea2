package com.meltavio.translator.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.meltavio.translator.other.MyTextWatcher;

/**
 * 带清除按钮的输入框：有焦点且有文字时右侧显示清除图标，点图标清空。
 */
public class ClearEditText extends EditText {

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addClearButton(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    static void addClearButton(final EditText edit) {
        final Drawable icon = edit.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        int size = (int) (edit.getTextSize() * 1.3f);
        icon.setBounds(0, 0, size, size);
        final Runnable update = () -> {
            Drawable[] d = edit.getCompoundDrawables();
            edit.setCompoundDrawables(d[0], d[1], edit.hasFocus() && edit.length() > 0 ? icon : null, d[3]);
        };
        edit.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                update.run();
            }
        });
        edit.setOnFocusChangeListener((v, hasFocus) -> update.run());
        edit.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP && edit.getCompoundDrawables()[2] != null
                    && event.getX() >= edit.getWidth() - edit.getTotalPaddingRight()) {
                edit.setText("");
                return true;
            }
            return false;
        });
    }
}
