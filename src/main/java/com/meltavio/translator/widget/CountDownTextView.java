package com.meltavio.translator.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 获取验证码按钮：start() 后 60 秒内显示剩余秒数且不可点，结束后恢复原文字。
 */
public class CountDownTextView extends TextView {
    private static final int SECONDS = 60;
    private CharSequence mText;
    private CountDownTimer mTimer;

    public CountDownTextView(Context context) {
        super(context);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void start() {
        if (mTimer != null) {
            return;
        }
        mText = getText();
        setEnabled(false);
        mTimer = new CountDownTimer(SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                stop();
            }
        };
        setText(SECONDS + "s");
        mTimer.start();
    }

    private void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            setText(mText);
            setEnabled(true);
        }
    }

    /** 倒计时中不响应点击 */
    @Override
    public boolean performClick() {
        return isEnabled() && super.performClick();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
