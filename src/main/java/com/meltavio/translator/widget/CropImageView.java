package com.meltavio.translator.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 显示图片和一个矩形裁剪框 (图片像素坐标): 拖动四个角改变大小, 拖动框内移动整个框, 框始终在图片内。
 * 翻译中 (setTransing(true)) 框固定, 不画拖动点。crop() 返回框内的图片。
 */
public class CropImageView extends ImageView {

    private static final float MIN_SIZE = 20;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTouchRadius;
    private RectF mBox;
    private boolean mTransing;
    private int mDrag = -1;
    private float mLastX, mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        float d = getResources().getDisplayMetrics().density;
        mTouchRadius = 24 * d;
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2 * d);
        mPointPaint.setColor(Color.parseColor("#1AB1AF"));
    }

    /**
     * 左上, 右上, 右下, 左下; 取它们的外接矩形 (限制在图片内)
     */
    public void setCropPoints(Point[] points) {
        RectF r = new RectF(points[0].x, points[0].y, points[0].x, points[0].y);
        for (Point p : points) r.union(p.x, p.y);
        mBox = r;
        clampBox();
        invalidate();
    }

    public void setTransing(boolean transing) {
        mTransing = transing;
        mDrag = -1;
        invalidate();
    }

    public Bitmap crop() {
        Bitmap bmp = getBitmap();
        if (bmp == null || mBox == null) return null;
        int l = Math.max(0, Math.round(mBox.left)), t = Math.max(0, Math.round(mBox.top));
        int r = Math.min(bmp.getWidth(), Math.round(mBox.right)), b = Math.min(bmp.getHeight(), Math.round(mBox.bottom));
        return Bitmap.createBitmap(bmp, l, t, Math.max(1, r - l), Math.max(1, b - t));
    }

    private Bitmap getBitmap() {
        return getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) getDrawable()).getBitmap() : null;
    }

    private void clampBox() {
        Bitmap bmp = getBitmap();
        if (bmp == null || mBox == null) return;
        mBox.intersect(0, 0, bmp.getWidth(), bmp.getHeight());
    }

    private float[] corners() {
        float[] pts = {mBox.left, mBox.top, mBox.right, mBox.top, mBox.right, mBox.bottom, mBox.left, mBox.bottom};
        getImageMatrix().mapPoints(pts);
        for (int i = 0; i < 8; i += 2) {
            pts[i] += getPaddingLeft();
            pts[i + 1] += getPaddingTop();
        }
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBox == null || getBitmap() == null) return;
        float[] p = corners();
        canvas.drawRect(p[0], p[1], p[4], p[5], mLinePaint);
        if (!mTransing) {
            for (int i = 0; i < 8; i += 2) canvas.drawCircle(p[i], p[i + 1], mTouchRadius / 2, mPointPaint);
        }
    }

    /** 视图坐标 -> 图片坐标 */
    private float[] toImage(float x, float y) {
        Matrix inv = new Matrix();
        getImageMatrix().invert(inv);
        float[] pt = {x - getPaddingLeft(), y - getPaddingTop()};
        inv.mapPoints(pt);
        return pt;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Bitmap bmp = getBitmap();
        if (mTransing || mBox == null || bmp == null) return super.onTouchEvent(event);
        float[] pt = toImage(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] p = corners();
                mDrag = -1;
                double nearest = mTouchRadius;
                for (int i = 0; i < 4; i++) {
                    double d = Math.hypot(p[2 * i] - event.getX(), p[2 * i + 1] - event.getY());
                    if (d <= nearest) {
                        nearest = d;
                        mDrag = i;
                    }
                }
                if (mDrag < 0 && mBox.contains(pt[0], pt[1])) mDrag = 4;
                mLastX = pt[0];
                mLastY = pt[1];
                return mDrag >= 0;
            case MotionEvent.ACTION_MOVE:
                float x = Math.max(0, Math.min(bmp.getWidth(), pt[0]));
                float y = Math.max(0, Math.min(bmp.getHeight(), pt[1]));
                if (mDrag == 4) {
                    float dx = Math.max(-mBox.left, Math.min(bmp.getWidth() - mBox.right, pt[0] - mLastX));
                    float dy = Math.max(-mBox.top, Math.min(bmp.getHeight() - mBox.bottom, pt[1] - mLastY));
                    mBox.offset(dx, dy);
                } else if (mDrag >= 0) {
                    if (mDrag == 0 || mDrag == 3) mBox.left = Math.min(x, mBox.right - MIN_SIZE);
                    else mBox.right = Math.max(x, mBox.left + MIN_SIZE);
                    if (mDrag < 2) mBox.top = Math.min(y, mBox.bottom - MIN_SIZE);
                    else mBox.bottom = Math.max(y, mBox.top + MIN_SIZE);
                    clampBox();
                }
                mLastX = pt[0];
                mLastY = pt[1];
                invalidate();
                return true;
            default:
                mDrag = -1;
                return true;
        }
    }
}
