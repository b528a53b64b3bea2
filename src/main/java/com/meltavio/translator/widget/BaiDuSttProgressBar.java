/*
 * Custom view that shows a static loading image or, while loading, cycles three images in step
 * with a repeating linear ValueAnimator. stateLoading makes the view visible, splits the given
 * duration into three equal slots and restarts the animator. Each animator update stores the
 * current value and redraws, and onDraw picks the image for the slot that value falls in.
 * overLoading stops the animator, resets the value and hides the view.
 */
package com.meltavio.translator.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.meltavio.translator.R;

public class BaiDuSttProgressBar extends View {
    public static final int CDPB_TYPE_0 = 0;
    public static final int CDPB_TYPE_1 = 1;

    /**
     * -1 matches neither type, so until stateLoading or overLoading runs, onDraw takes the default
     * branch and shows the first image.
     */
    private int mType = -1;
    private Paint imgPaint;

    private int currentValue_loading;

    /**
     * Length of one image slot in animator units; stateLoading sets it to a third of the full
     * duration.
     */
    private int OneTime=300;//ms

    public BaiDuSttProgressBar(Context context) {
        this(context, null);
    }
    public BaiDuSttProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public BaiDuSttProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        imgPaint.setFilterBitmap(true);
        imgPaint.setDither(true);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        switch (mType) {
            case CDPB_TYPE_1:
                onDrawType1(canvas);
                break;
            case CDPB_TYPE_0:
            default:
                drawBitMap(canvas, R.drawable.baidu_stt_loading_01);
                break;
        }
    }

    private void onDrawType1(Canvas canvas) {
        // With duration 900, OneTime is 300: values 0-299 show image 1, 300-599 image 2, and
        // 600-900 image 3. With 1000, integer division gives 333, so the last slot covers
        // 666-1000.
        if (currentValue_loading<OneTime){
            drawBitMap(canvas, R.drawable.baidu_stt_loading_01);
        }else if(currentValue_loading<OneTime*2){
            drawBitMap(canvas, R.drawable.baidu_stt_loading_02);
        }else{
            drawBitMap(canvas, R.drawable.baidu_stt_loading_03);
        }
    }

    private void drawBitMap(Canvas canvas, int img) {
        // The resource is decoded on every draw and painted at the view's top-left corner at its
        // decoded size.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), img);
        canvas.drawBitmap(bitmap, 0, 0, imgPaint);
    }




    private ValueAnimator animator_loading;

    public void overLoading() {
        mType=CDPB_TYPE_0;
        overDuration();
        setVisibility(GONE);
    }

    public void stateLoading(int duration_loading){
        overDuration();
        setVisibility(VISIBLE);
        mType=CDPB_TYPE_1;
        OneTime=duration_loading/3;
        // overDuration has just set animator_loading to null, so a new animator over
        // 0..duration_loading is built every time.
        if (animator_loading != null) {
            animator_loading.cancel();
        } else {
            animator_loading = ValueAnimator.ofInt(0, duration_loading);
            animator_loading.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    currentValue_loading = (int) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator_loading.setInterpolator(new LinearInterpolator());
        }
        animator_loading.setRepeatCount(ValueAnimator.INFINITE);
        animator_loading.setDuration(duration_loading);
        animator_loading.start();
    }

    private void overDuration() {
        if (animator_loading != null) {
            animator_loading.cancel();
            animator_loading=null;
            currentValue_loading=0;
        }
    }

}
