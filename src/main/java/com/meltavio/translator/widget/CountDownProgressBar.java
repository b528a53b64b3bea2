/*
 * Draws a square circular widget in one of four states held in mType: an idle image or ring, a
 * countdown ring that fills clockwise from the top around a center square, a finished image or
 * ring, and a spinning loading arc. setDuration and stateLoading each start a ValueAnimator whose
 * values feed currentValue or currentValue_loading and request redraws. onDraw paints the current
 * state and, through overDuration, cancels and drops whichever animator that state does not use.
 * So changing mType also decides which animation keeps running. When the countdown reaches
 * maxValue it switches to the finished state and calls the OnFinishListener.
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
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.meltavio.translator.R;

public class CountDownProgressBar extends View {

    /**
     * Idle state: shows the other image if one is configured, otherwise the ring at its current
     * progress.
     */
    public static final int CDPB_TYPE_0 = 0;
    public static final int CDPB_TYPE_1 = 1; // 倒计时
    public static final int CDPB_TYPE_2 = 2; // 结束
    public static final int CDPB_TYPE_3 = 3; // 加载

    /**
     * Steps in one countdown; the animator always runs 0..200 whatever the duration, so progress
     * is currentValue/200 of a full turn.
     */
    private int maxValue = 200;
    /**
     * Steps in one turn of the loading arc; each repeat of the loading animator covers 0..200.
     */
    private int maxValue_loading = 200;
    private int currentValue;
    private int currentValue_loading;
    /**
     * Sweep of the countdown arc in degrees, recomputed on every drawCircle call.
     */
    private float alphaAngle;

    private int circleWidth;
    private int secondColor;
    private int firstColor;

    /**
     * Gradient stops, used only when isShowGradient is set.
     */
    private int[] colorArray = {Color.parseColor("#007aff"), Color.parseColor("#007aff"), Color.parseColor("#007aff")};
    private boolean isShowGradient = false;

    private int mPadding = 0;
    private int mType = CDPB_TYPE_0;
    private int loadingColor;
    private ValueAnimator animator;
    private ValueAnimator animator_loading;
    private Paint circlePaint;
    private Paint loadingPaint;
    private Paint rectanglePaint;
    /**
     * Drawable ids from XML stay 0 when the attribute is absent, which is why onDraw tests them
     * with > 0 before falling back to the ring.
     */
    private int mType_img_id_other;
    private int mType_img_id_play;
    private Paint imgPaint;
    private OnFinishListener listener;

    public int getType() {
        return mType;
    }

    /**
     * 外部设置CountDownProgressBar的type，不做时间与状态的检测
     */
    public void setType(int type) {
        // Values outside 0..3 fall back to the idle type. Animators are not touched here; the next
        // onDraw stops those the new type does not use.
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
            case CDPB_TYPE_3:
                mType = CDPB_TYPE_3;
                break;
            default:
                mType = CDPB_TYPE_0;
                break;
        }

        invalidate();
    }

    public CountDownProgressBar(Context context) {
        this(context, null);
    }

    public CountDownProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Only attributes actually set in XML are visited by this loop, so any that are left out
        // keep the field's initializer or zero.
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
                case R.styleable.CountDownProgressBar_color_first:
                    firstColor = ta.getColor(attr, Color.LTGRAY);
                    break;
                case R.styleable.CountDownProgressBar_color_second:
                    secondColor = ta.getColor(attr, Color.BLUE);
                    break;
                case R.styleable.CountDownProgressBar_color_loading:
                    loadingColor = ta.getColor(attr, Color.BLUE);
                    break;
                case R.styleable.CountDownProgressBar_is_show_gradient:
                    isShowGradient = ta.getBoolean(attr, false);
                    break;
                case R.styleable.CountDownProgressBar_type_img_id_other:
                    mType_img_id_other = ta.getResourceId(attr, -1);
                    break;
                case R.styleable.CountDownProgressBar_type_img_id_play:
                    mType_img_id_play = ta.getResourceId(attr, -1);
                    break;

            }
        }
        ta.recycle();

        // The stroke width is copied into the paints here, so a later change to circleWidth does
        // not reach them.
        loadingPaint = new Paint();
        loadingPaint.setAntiAlias(true);
        loadingPaint.setDither(true);
        loadingPaint.setStrokeWidth(circleWidth);
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
        circlePaint.setStrokeWidth(circleWidth);
        rectanglePaint = new Paint();
        rectanglePaint.setAntiAlias(true);
        // The center square takes the progress color as it was read at construction.
        rectanglePaint.setColor(secondColor);
        rectanglePaint.setStyle(Paint.Style.FILL);
        imgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        imgPaint.setFilterBitmap(true);
        imgPaint.setDither(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec mode is ignored. Each side is the smaller of its spec size and the screen size,
        // and the view is made square from the smaller side: specs of 400 by 300 on a 1080 by 1920
        // screen give 300 by 300.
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
                // Idle: both animators are cancelled and dropped, and both progress values return
                // to 0.
                overDuration(-1);
                if (mType_img_id_other > 0) {
                    drawBitMap(canvas, mType_img_id_other);
                } else {
                    onDrawType1(canvas);
                }
                break;
            case CDPB_TYPE_1:
                // Countdown: only the loading spin is stopped.
                overDuration(1);
                onDrawType1(canvas);
                break;
            case CDPB_TYPE_2:
                // Finished: the first draw after the countdown listener switches here drops the
                // countdown animator and resets currentValue.
                overDuration(-1);
                if (mType_img_id_play > 0) {
                    drawBitMap(canvas, mType_img_id_play);
                } else {
                    onDrawType1(canvas);
                }
                break;
            case CDPB_TYPE_3:
                // Loading: only the countdown is stopped.
                overDuration(0);
                onDrawType2(canvas);
                break;
        }
    }

    /**
     * CountDownProgressBar的默认类型
     */
    private void onDrawType1(Canvas canvas) {
        // The stroke is centered on the radius, so half the stroke width is taken off to keep the
        // ring inside the view.
        int center = this.getWidth() / 2;
        int radius = center - circleWidth / 2;

        drawCircle(canvas, center, radius);
        drawRectangle(canvas, this.getWidth());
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
        loadingPaint.setColor(loadingColor);
        loadingPaint.setStrokeCap(Paint.Cap.ROUND);
        float alphaAngle = 270;
        float state_alphaAngle, over_alphaAngle;

        RectF oval = new RectF(center - i, center - i, center + i, center + i);
        // The start angle advances with the animation, and the sweep is (270 + start) mod 360. At
        // 0 of 200 the arc starts at 0° and sweeps 270°, at 50 it starts at 90° and sweeps 0°, and
        // at 100 it starts at 180° and sweeps 90°.
        state_alphaAngle = currentValue_loading * 360.0f / maxValue_loading * 1.0f;
        over_alphaAngle = ((alphaAngle + state_alphaAngle) % 360);
        canvas.drawArc(oval, state_alphaAngle, over_alphaAngle, false, loadingPaint);
    }

    private void drawCircle(Canvas canvas, int center, int radius) {
        int i = radius - mPadding;
        // The shader is cleared first so that a gradient set on an earlier draw does not also
        // color the gray track drawn next.
        circlePaint.setShader(null);
        circlePaint.setColor(firstColor);
        circlePaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(center, center, i, circlePaint);
        RectF oval = new RectF(center - i, center - i, center + i, center + i);

        if (isShowGradient) {
            // The gradient runs diagonally across the measured bounds, inset by the stroke width
            // on each side.
            LinearGradient linearGradient = new LinearGradient(
                    circleWidth,
                    circleWidth,
                    getMeasuredWidth() - circleWidth,
                    getMeasuredHeight() - circleWidth,
                    colorArray,
                    null,
                    Shader.TileMode.MIRROR);
            circlePaint.setShader(linearGradient);
        }
        circlePaint.setColor(secondColor);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        // For example, currentValue 50 of 200 gives a 90° sweep that starts at -90°, the top of
        // the circle, and goes clockwise.
        alphaAngle = currentValue * 360.0f / maxValue * 1.0f;
        canvas.drawArc(oval, -90, alphaAngle, false, circlePaint);
    }

    private void drawRectangle(Canvas canvas, int width) {
        // A centered square one third of the padded width: width 300 with padding 15 gives minW
        // 270 and third 90, so the square spans 105 to 195 on both axes.
        int minW = width - mPadding * 2;
        int third = minW / 3;
        RectF oval = new RectF(third + mPadding, third + mPadding, third * 2 + mPadding, third * 2 + mPadding);
        canvas.drawRect(oval, rectanglePaint);
    }

    /**
     * 绘制图片
     */
    private void drawBitMap(Canvas canvas, int img) {
        // Decodes the resource on every call and draws it unscaled at the padding offset from the
        // top-left corner.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), img);
        canvas.drawBitmap(bitmap, mPadding, mPadding, imgPaint);
    }

    /**
     * 外部调用设置加载图
     */
    public void stateLoading(int duration_loading) {
        // Stops the countdown first. An animator that is still held is cancelled and restarted
        // with the new per-turn duration. Otherwise a new one is built that counts 0..200 linearly
        // and repeats without end until overDuration(1) or detaching stops it.
        overDuration(0);
        mType = CDPB_TYPE_3;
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

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The endless loading spin stops with the window, so it does not keep this view alive,
        // and starts again when the view is attached again.
        if (animator_loading != null) {
            animator_loading.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only an animator that is still held is restarted; overDuration sets the field to null,
        // so a spin stopped that way stays stopped.
        if (animator_loading != null) {
            animator_loading.start();
        }
    }

    /**
     * A negative type stops both animators, 0 stops the countdown and 1 the loading spin. Each one
     * stopped is nulled and its progress reset to 0, so the next setDuration or stateLoading
     * builds a fresh animator.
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
        // Stops the loading spin and enters the countdown state. The duration in milliseconds is
        // spread over 200 steps, so 10000 gives one step about every 50 ms.
        overDuration(1);
        mType = CDPB_TYPE_1;
        this.listener = listener;
        if (animator != null) {
            animator.cancel();
        } else {
            animator = ValueAnimator.ofInt(0, maxValue);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    currentValue = (int) animation.getAnimatedValue();
                    invalidate();
                    if (maxValue == currentValue) {
                        // Switching to finished here makes the next onDraw discard this animator
                        // and reset the progress.
                        mType = CDPB_TYPE_2;
                        // The listener is read from the field when the end is reached, so
                        // setOnFinishListener can replace it during a countdown.
                        if (CountDownProgressBar.this.listener != null) {
                            CountDownProgressBar.this.listener.onFinish();
                        }
                    }
                }
            });
            animator.setInterpolator(new LinearInterpolator());
        }
        animator.setDuration(duration);
        animator.start();
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public static int px2dip(int pxValue) {
        // Uses the system display density and rounds to nearest: 100 px at density 3 gives 33.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static float dip2px(float dipValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // The added 0.5 makes a caller's int cast round to nearest: 6 dp at density 2.75 gives
        // 17.0, which casts to 17.
        return dipValue * scale + 0.5f;
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
