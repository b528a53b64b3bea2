/*
 * Draws a row of five stars lit up to the current mark and lets touches change that mark.
 * onMeasure fixes the height (32dp when unconstrained) and requests a width of five squares plus
 * four gaps. size() then fits the star diameter to the width and height actually given, and both
 * onDraw and onTouchEvent use that diameter plus gap() to map between star index and x position.
 * Touches and outside callers both go through setMark, which clamps and redraws.
 */
package com.meltavio.translator.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 评分星星：5 颗，点按或滑动选 1-5 颗，getMark() 取分数。
 */
public class StarView extends View {
    private static final int COUNT = 5;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStar = new Path();
    /**
     * Starts fully marked and stays within 0..COUNT, because setMark is the only place that writes
     * it.
     */
    private float mMark = COUNT;

    public StarView(Context context) {
        this(context, null);
    }

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getMark() {
        return mMark;
    }

    public void setMark(float mark) {
        mMark = Math.max(0, Math.min(COUNT, mark));
        invalidate();
    }

    /**
     * Spacing between stars: 8dp in pixels, for example 16px at density 2.
     */
    private float gap() {
        return 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (32 * getResources().getDisplayMetrics().density) : MeasureSpec.getSize(heightMeasureSpec);
        int w = (int) (COUNT * h + (COUNT - 1) * gap());
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), h);
    }

    private float size() {
        // The star diameter is the smaller of the view height and the width share left after four
        // gaps. For example, width 200 and gap 16 give (200 - 64) / 5 = 27.2.
        return Math.min(getHeight(), (getWidth() - (COUNT - 1) * gap()) / COUNT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = size();
        float r = size / 2;
        for (int i = 0; i < COUNT; i++) {
            float cx = i * (size + gap()) + r;
            mStar.reset();
            for (int k = 0; k < 10; k++) {
                double a = Math.PI / 5 * k - Math.PI / 2;
                // Even vertices lie on the outer radius and odd ones at 40% of it, so ten
                // alternating points form the tips and inner corners. The angles start at -90°, so
                // the first tip points up.
                float rr = k % 2 == 0 ? r : r * 0.4f;
                float x = cx + (float) (rr * Math.cos(a));
                float y = getHeight() / 2f + (float) (rr * Math.sin(a));
                if (k == 0) mStar.moveTo(x, y); else mStar.lineTo(x, y);
            }
            mStar.close();
            // A star is lit when its index is below the mark, so a fractional mark of 2.5 lights
            // stars 0, 1 and 2.
            mPaint.setColor(i < mMark ? Color.parseColor("#FFB400") : Color.parseColor("#DDDDDD"));
            canvas.drawPath(mStar, mPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // Maps x to a 1-based star by dividing by size plus gap and rounding up, never going
            // below 1. For example, size 27.2, gap 16 and x = 50 give ceil(1.16) = 2. Positions
            // past the last star are capped to 5 by setMark.
            setMark((float) Math.max(1, Math.ceil(event.getX() / (size() + gap()))));
            return true;
        }
        return super.onTouchEvent(event);
    }
}
