package com.meltavio.translator.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

/**
 * 可折叠的文本：收起时最多显示 LINES 行，超出的部分以 "..." 结尾（isAddEnd() 为 true）；openOrClose() 展开或收起。
 * Closing sets the whole text and then the shortened one (two text changes), opening sets the whole
 * text (one change).
 */
public class CollapsedTextView extends AppCompatTextView {
    private static final int LINES = 7;
    private String mText;
    private boolean isOpen = false;
    private boolean isAddEnd = false;

    public CollapsedTextView(Context context) {
        super(context);
    }

    public CollapsedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
        isOpen = false;
        showText();
    }

    /** 完整的文字，没有设置过时返回 def */
    public String getText(String def) {
        return mText == null ? def : mText;
    }

    public boolean isAddEnd() {
        return isAddEnd;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void openOrClose() {
        isOpen = !isOpen;
        showText();
    }

    private void showText() {
        isAddEnd = false;
        super.setText(mText);
        int w = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (!isOpen && w > 0) {
            StaticLayout l = new StaticLayout(mText, getPaint(), w, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
            if (l.getLineCount() > LINES) {
                isAddEnd = true;
                super.setText(mText.substring(0, Math.max(0, l.getLineEnd(LINES - 1) - 3)).trim() + "...");
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw && mText != null && !isOpen) {
            post(this::showText);
        }
    }
}
