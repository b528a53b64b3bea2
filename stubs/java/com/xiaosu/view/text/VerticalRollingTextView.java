// Stand-in for com.xiaosu.view.text.VerticalRollingTextView (not on Maven Central). Written from the
// app's calls only: setDataSetAdapter, run, stop, isRunning. A TextView (so android:textSize,
// android:textColor and android:gravity from the layout apply) that shows one adapter item at a
// time and, while running, rolls it upwards to the next item every few seconds, wrapping around.
package com.xiaosu.view.text;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class VerticalRollingTextView extends TextView {
    private static final long ROLL_INTERVAL = 3000;
    private static final long ROLL_DURATION = 500;

    private DataSetAdapter mAdapter;
    private int mIndex;
    private boolean mRunning;
    private ValueAnimator mAnimator;
    /** 0..1 while a roll is under way; the current item moves up and the next comes in below. */
    private float mProgress;
    private CharSequence mNextText;

    private final Runnable mRollRunnable = new Runnable() {
        @Override
        public void run() {
            rollToNext();
        }
    };

    public VerticalRollingTextView(Context context) {
        super(context);
    }

    public VerticalRollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalRollingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDataSetAdapter(DataSetAdapter adapter) {
        mAdapter = adapter;
        mIndex = 0;
        cancelRoll();
        setText(mAdapter != null && mAdapter.getCount() > 0 ? mAdapter.getText(0) : null);
        if (mRunning) {
            scheduleNext();
        }
    }

    /** Starts rolling through the items. */
    public void run() {
        if (mRunning) {
            return;
        }
        mRunning = true;
        scheduleNext();
    }

    /** Stops rolling; the item on screen stays. */
    public void stop() {
        mRunning = false;
        removeCallbacks(mRollRunnable);
        cancelRoll();
    }

    public boolean isRunning() {
        return mRunning;
    }

    private void scheduleNext() {
        removeCallbacks(mRollRunnable);
        postDelayed(mRollRunnable, ROLL_INTERVAL);
    }

    private void rollToNext() {
        if (!mRunning) {
            return;
        }
        if (mAdapter == null || mAdapter.getCount() < 2) {
            scheduleNext();
            return;
        }
        final int next = (mIndex + 1) % mAdapter.getCount();
        mNextText = mAdapter.getText(next);
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(ROLL_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
                mIndex = next;
                mProgress = 0f;
                setText(mNextText);
                mNextText = null;
                if (mRunning) {
                    scheduleNext();
                }
            }
        });
        mAnimator.start();
    }

    private void cancelRoll() {
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
        mProgress = 0f;
        mNextText = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mNextText == null) {
            super.onDraw(canvas);
            return;
        }
        // During a roll both lines are drawn by hand, one box height apart.
        int height = getHeight();
        float shift = mProgress * height;
        canvas.save();
        canvas.clipRect(getCompoundPaddingLeft(), getCompoundPaddingTop(),
                getWidth() - getCompoundPaddingRight(), height - getCompoundPaddingBottom());
        drawLine(canvas, getText(), -shift);
        drawLine(canvas, mNextText, height - shift);
        canvas.restore();
    }

    private void drawLine(Canvas canvas, CharSequence text, float dy) {
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        int left = getCompoundPaddingLeft();
        int avail = getWidth() - left - getCompoundPaddingRight();
        CharSequence line = TextUtils.ellipsize(text == null ? "" : text, paint, Math.max(0, avail), TextUtils.TruncateAt.END);
        String s = line.toString();
        float textWidth = paint.measureText(s);
        float x;
        int hGravity = getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (hGravity == Gravity.CENTER_HORIZONTAL) {
            x = left + (avail - textWidth) / 2f;
        } else if (hGravity == Gravity.RIGHT) {
            x = left + avail - textWidth;
        } else {
            x = left;
        }
        // Same baseline as the TextView's own first line, so nothing jumps when a roll starts.
        canvas.drawText(s, x, getBaseline() + dy, paint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mRunning) {
            scheduleNext();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mRollRunnable);
        cancelRoll();
        super.onDetachedFromWindow();
    }
}
