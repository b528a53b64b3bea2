/*
 * Draws a square widget that shows a play image, a spinning loading arc or a three-frame play
 * animation. stateLoading and setDuration each start a ValueAnimator that updates
 * currentValue_loading or currentValue and requests redraws. onDraw paints the state held in mType
 * and, through overDuration, cancels and drops the animator that state does not use. setDuration
 * sets maxValue to the duration, so the animated value tracks elapsed milliseconds and switches to
 * the next of three frames every 300 of them. When playback reaches its end, the view returns to
 * the play image and calls the OnFinishListener.
 */
package com.meltavio.translator.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.meltavio.translator.R;

public class ShowTextProgressBar extends View {

    public static final int CDPB_TYPE_0 = 0; // 播放
    public static final int CDPB_TYPE_1 = 1; // 加载
    public static final int CDPB_TYPE_2 = 2; // 播放动画

    /**
     * Each setDuration call replaces this with its duration, so the animated value counts
     * milliseconds.
     */
    private int maxValue = 3000;
    private int maxValue_loading = 200;
    private int currentValue;
    private int currentValue_loading;


    private int circleWidth;
    private int secondColor;

    private int mPadding = 0;
    private int mType = CDPB_TYPE_0;
    private int loadingColor;
    private ValueAnimator animator;
    private ValueAnimator animator_loading;
    private Paint loadingPaint;
    /**
     * Stays 0 when it is not set in XML; the play state then draws the animation frame for
     * currentValue instead of an image.
     */
    private int mType_img_id_play;
    private Paint imgPaint;
    private OnFinishListener listener;

    public int getType() {
        return mType;
    }

    /**
     * 外部设置ShowTextProgressBar的type，不做时间与状态的检测
     */
    public void setType(int type) {
        // Unknown values leave mType as it was. Animators are left alone here, and the next onDraw
        // stops those the new type does not use.
        switch (type) {
            case CDPB_TYPE_0:
                mType = CDPB_TYPE_0;
                break;
            case CDPB_TYPE_1:
                mType = CDPB_TYPE_1;
                break;
            case CDPB_TYPE_2:
                mType = CDPB_TYPE_2;
                break;
        }

        invalidate();
    }

    public ShowTextProgressBar(Context context) {
        this(context, null);
    }

    public ShowTextProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowTextProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads the CountDownProgressBar attribute set but handles only five of its attributes;
        // any attribute not set in XML leaves its field at zero.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CountDownProgressBar, defStyleAttr, 0);
        int n = ta.getIndexCount();

        for (int i = 0; i < n; i++) {
            int attr = ta.getIndex(i);
            switch (attr) {

                case R.styleable.CountDownProgressBar_custom_width:
                    circleWidth = ta.getDimensionPixelSize(attr, (int) dip2px(6));
                    break;
                case R.styleable.CountDownProgressBar_custom_padding:
                    mPadding = ta.getDimensionPixelSize(attr, 0);
                    break;
                case R.styleable.CountDownProgressBar_color_second:
                    secondColor = ta.getColor(attr, Color.BLUE);
                    break;
                case R.styleable.CountDownProgressBar_color_loading:
                    loadingColor = ta.getColor(attr, Color.BLUE);
                    break;
                case R.styleable.CountDownProgressBar_type_img_id_play:
                    mType_img_id_play = ta.getResourceId(attr, -1);
                    break;

            }
        }
        ta.recycle();

        loadingPaint = new Paint();
        loadingPaint.setAntiAlias(true);
        loadingPaint.setDither(true);
        loadingPaint.setStrokeWidth(circleWidth);
        imgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        imgPaint.setFilterBitmap(true);
        imgPaint.setDither(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Same square sizing as the countdown view: each side is the smaller of its spec size and
        // the screen size, and the view takes the smaller side.
        int widthPixels = this.getResources().getDisplayMetrics().widthPixels;
        int heightPixels = this.getResources().getDisplayMetrics().heightPixels;

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int hedight = MeasureSpec.getSize(heightMeasureSpec);

        width = Math.min(widthPixels, width);
        hedight = Math.min(heightPixels, hedight);

        setMeasuredDimension(Math.min(width, hedight), Math.min(width, hedight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        switch (mType) {
            case CDPB_TYPE_0:
                // Play: both animators are cancelled and dropped with their progress reset. This
                // also ends playback after setDuration's listener switches back to this state.
                overDuration(-1);
                if (mType_img_id_play > 0) {
                    drawBitMap(canvas, mType_img_id_play);
                } else {
                    onDrawType1(canvas);
                }
                break;
            case CDPB_TYPE_1:
                // Loading: only the playback animator is stopped.
                overDuration(0);
                onDrawType2(canvas);
                break;
            case CDPB_TYPE_2:
                // Playing: only the loading spin is stopped.
                overDuration(1);
                onDrawType1(canvas);
                break;
        }
    }

    /**
     * 按进度轮流绘制三帧播放图
     */
    private void onDrawType1(Canvas canvas) {
        // Frames change every 300 units of a 900-unit cycle: currentValue 1250 gives 350, which
        // selects the second frame.
        int yu = currentValue % 900;
        if (yu < 300) {
            drawBitMap(canvas, R.drawable.show_text_play0);
        }else if(yu < 600){
            drawBitMap(canvas, R.drawable.show_text_play1);
        }else{
            drawBitMap(canvas, R.drawable.show_text_play2);
        }
    }

    private void onDrawType2(Canvas canvas) {

        int center = this.getWidth() / 2;
        int radius = center - circleWidth / 2;

        drawCircleLoading(canvas, center, radius);
    }


    private void drawCircleLoading(Canvas canvas, int center, int radius) {

        int i = radius - mPadding;

        loadingPaint.setShader(null);
        loadingPaint.setStyle(Paint.Style.STROKE);
        // Adds a blue shadow of radius 10, offset 10 px to the right and 10 px down, under the
        // arc.
        loadingPaint.setShadowLayer(10, 10, 10, Color.BLUE);
        loadingPaint.setColor(loadingColor);
        loadingPaint.setStrokeCap(Paint.Cap.ROUND);
        float alphaAngle = 270;
        float state_alphaAngle, over_alphaAngle;

        RectF oval = new RectF(center - i, center - i, center + i, center + i);
        // The start angle advances with the animation, and the sweep is (270 + start) mod 360. At
        // 0 of 200 the arc sweeps 270° from 0°, and at 100 it sweeps 90° from 180°.
        state_alphaAngle = currentValue_loading * 360.0f / maxValue_loading * 1.0f;
        over_alphaAngle = ((alphaAngle + state_alphaAngle) % 360);
        canvas.drawArc(oval, state_alphaAngle, over_alphaAngle, false, loadingPaint);
    }

    /**
     * 绘制图片
     */
    private void drawBitMap(Canvas canvas, int img) {
        // Decodes the resource on every call and draws it unscaled at the padding offset.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), img);
        canvas.drawBitmap(bitmap, mPadding, mPadding, imgPaint);
    }

    /**
     * 外部调用设置加载图
     */
    public void stateLoading(int duration_loading) {
        // Stops playback and enters loading. It restarts an animator that is still held with the
        // new per-turn duration, or builds one that counts 0..200 linearly and repeats endlessly.
        overDuration(0);
        mType = CDPB_TYPE_1;
        if (animator_loading != null) {
            animator_loading.cancel();
        } else {
            animator_loading = ValueAnimator.ofInt(0, maxValue_loading);
            animator_loading.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    currentValue_loading = (int) animation.getAnimatedValue();
                    invalidate();
                    if (maxValue_loading == currentValue_loading) {

                    }
                }
            });
            animator_loading.setInterpolator(new LinearInterpolator());
        }
        animator_loading.setRepeatCount(ValueAnimator.INFINITE);
        animator_loading.setDuration(duration_loading);
        animator_loading.start();
    }

    /**
     * A negative type stops both animators, 0 stops playback and 1 the loading spin. Each one
     * stopped is nulled and its progress reset, so a later start builds a fresh animator.
     */
    private void overDuration(int type) {
        if (type == 0 || (type < 0)) {
            if (animator != null) {
                animator.cancel();
                animator = null;
                currentValue = 0;
            }
        }
        if (type == 1 || (type < 0)) {
            if (animator_loading != null) {
                animator_loading.cancel();
                animator_loading = null;
                currentValue_loading = 0;
            }
        }
    }

    /**
     * 外部调用设置倒数时间
     */
    public void setDuration(int duration, OnFinishListener listener) {
        // Stops the loading spin and enters playing. maxValue and the duration are both the
        // duration, so with a linear interpolator the value moves about one unit per millisecond:
        // 3000 runs 3000 ms, about three and a third frame cycles.
        overDuration(1);
        maxValue = duration;
        mType = CDPB_TYPE_2;
        this.listener = listener;
        if (animator != null) {
            animator.cancel();
            // A reused animator must run to the new maxValue, or the finish check never matches.
            animator.setIntValues(0, maxValue);
        } else {
            animator = ValueAnimator.ofInt(0, maxValue);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    currentValue = (int) animation.getAnimatedValue();
                    invalidate();
                    if (maxValue == currentValue) {
                        // Returns to the play state and resets currentValue. The next onDraw then
                        // also drops this animator, and a later playback starts from the first
                        // frame.
                        mType = CDPB_TYPE_0;
                        currentValue = 0;
                        // The listener is read from the field when the end is reached, so a later
                        // setDuration call's listener takes over.
                        if (ShowTextProgressBar.this.listener != null) {
                            ShowTextProgressBar.this.listener.onFinish();
                        }
                    }
                }
            });
            animator.setInterpolator(new LinearInterpolator());
        }
        animator.setDuration(duration);
        animator.start();
    }

    public static float dip2px(float dipValue) {
        // The added 0.5 makes the int cast in the constructor round to nearest: 6 dp at density
        // 2.75 gives 17.0, which casts to 17.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return dipValue * scale + 0.5f;
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
