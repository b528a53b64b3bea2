/*
 * Animates three stacked sine waves whose height eases toward the last volume given. setVolume
 * only stores a 0..1 target. Each onDraw moves the drawn value a quarter of the way toward it,
 * draws the lines, advances the phase and, while the view is shown, schedules the next frame 40 ms
 * later, so drawing drives its own loop.
 */
package com.meltavio.translator.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音音量波形：几条正弦线，振幅跟随 setVolume(0..100)，可见时不断移动。
 */
public class VoiceLineView extends View {
    private static final int LINES = 3;
    private static final long FRAME_MS = 40;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private float mVolume;
    /**
     * The smoothed volume that is actually drawn; it follows mVolume over several frames instead
     * of jumping.
     */
    private float mShown;
    private float mPhase;

    public VoiceLineView(Context context) {
        this(context, null);
    }

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** 音量百分比，超出 0..100 的值取边界 */
    public void setVolume(int percent) {
        mVolume = Math.max(0, Math.min(100, percent)) / 100f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        float mid = getHeight() / 2f;
        // Each frame closes a quarter of the remaining gap; from 0 toward 1 the drawn value goes
        // 0.25, 0.44, 0.58.
        mShown += (mVolume - mShown) / 4;
        // A 5% floor keeps a ripple visible during silence. At full volume the wave reaches 80% of
        // half the height.
        float amp = (0.05f + 0.95f * mShown) * mid * 0.8f;
        for (int i = 0; i < LINES; i++) {
            mPaint.setColor(Color.argb(255 - i * 70, 0x2F, 0x7B, 0xF6));
            float a = amp * (1 - i * 0.3f);
            mPath.reset();
            for (int x = 0; x <= w; x += 4) {
                double t = (double) x / Math.max(1, w);
                float y = (float) (mid + a * Math.sin(Math.PI * t) * Math.sin(4 * Math.PI * t + mPhase + i));
                if (x == 0) mPath.moveTo(x, y);
                else mPath.lineTo(x, y);
            }
            canvas.drawPath(mPath, mPaint);
        }
        mPhase += 0.3f;
        if (isShown()) postInvalidateDelayed(FRAME_MS);
    }
}
