// Stand-in for com.scwang.smartrefresh.layout.SmartRefreshLayout (SmartRefreshLayout 1.1.x, not on
// Maven Central). Written from the app's calls only. It holds one content child (declared in XML);
// a pull down when the content is at its top starts a refresh (OnRefreshListener), a pull up when
// the content is at its end starts a load-more (OnLoadMoreListener). A plain text header and footer
// are built in code; no custom XML attributes are read.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final int STATE_NONE = 0;
    private static final int STATE_PULL_DOWN = 1;
    private static final int STATE_PULL_UP = 2;
    private static final int STATE_REFRESHING = 3;
    private static final int STATE_LOADING = 4;
    private static final int STATE_FINISHING = 5;

    private static final float DRAG_RATE = 0.5f;
    private static final long ANIM_DURATION = 250;

    private final TextView mHeader;
    private final TextView mFooter;
    private final int mIndicatorHeight;
    private final int mTouchSlop;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = true;
    private boolean mNoMoreData;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    private int mState = STATE_NONE;
    private float mOffset;
    private float mDownY;
    private float mLastY;
    private ValueAnimator mAnimator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mIndicatorHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = createIndicator(context);
        mFooter = createIndicator(context);
        addView(mHeader);
        addView(mFooter);
    }

    private static TextView createIndicator(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(0xFF666666);
        return tv;
    }

    // ------------------------------------------------------------------ calls made by the app

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    /**
     * Shows the header and starts a refresh at once, calling the OnRefreshListener synchronously.
     * Does nothing (returns false) while refresh is disabled or another refresh/load is running.
     */
    public boolean autoRefresh() {
        if (mState != STATE_NONE || !mEnableRefresh) {
            return false;
        }
        startRefresh();
        return true;
    }

    /** Ends a running refresh after the given delay in milliseconds. */
    public RefreshLayout finishRefresh(int delayed) {
        postFinish(STATE_REFRESHING, delayed, true);
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        postFinish(STATE_REFRESHING, 0, success);
        return this;
    }

    /** Ends a running load-more after the given delay in milliseconds. */
    public RefreshLayout finishLoadMore(int delayed) {
        postFinish(STATE_LOADING, delayed, true);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        postFinish(STATE_LOADING, 0, success);
        return this;
    }

    /** Ends the load-more and stops further ones until resetNoMoreData. */
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        mNoMoreData = true;
        postFinish(STATE_LOADING, 0, true);
        return this;
    }

    public RefreshLayout resetNoMoreData() {
        mNoMoreData = false;
        return this;
    }

    // ------------------------------------------------------------------ refresh / load states

    private void startRefresh() {
        mState = STATE_REFRESHING;
        mHeader.setText("正在刷新...");
        animateOffsetTo(mIndicatorHeight, STATE_REFRESHING);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        } else {
            // With no OnRefreshListener this stub ends the refresh at once, while the real
            // SmartRefreshLayout, when no listener of any kind is set, ends it after 3000 ms.
            finishRefresh(0);
        }
    }

    private void startLoadMore() {
        mState = STATE_LOADING;
        mFooter.setText("正在加载...");
        animateOffsetTo(-mIndicatorHeight, STATE_LOADING);
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore(this);
        } else {
            finishLoadMore(0);
        }
    }

    /** A finish call is ignored unless the matching refresh/load is running when it falls due. */
    private void postFinish(final int runningState, int delayed, final boolean success) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState != runningState) {
                    return;
                }
                mState = STATE_FINISHING;
                if (runningState == STATE_REFRESHING) {
                    mHeader.setText(success ? "刷新完成" : "刷新失败");
                } else {
                    mFooter.setText(mNoMoreData ? "没有更多数据了" : (success ? "加载完成" : "加载失败"));
                }
                animateOffsetTo(0, STATE_NONE);
            }
        }, Math.max(0, delayed));
    }

    private void animateOffsetTo(float target, final int endState) {
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
                mState = endState;
            }
        });
        mAnimator.start();
    }

    private void setOffset(float offset) {
        mOffset = offset;
        View content = getContent();
        if (content != null) {
            content.setTranslationY(offset);
        }
        mHeader.setTranslationY(offset);
        mFooter.setTranslationY(offset);
    }

    // ------------------------------------------------------------------ touch

    private boolean canPullDown(View content) {
        return mEnableRefresh && mRefreshListener != null && !content.canScrollVertically(-1);
    }

    private boolean canPullUp(View content) {
        return mEnableLoadMore && mLoadMoreListener != null && !content.canScrollVertically(1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = getContent();
        if (content == null || !isEnabled()) {
            return super.dispatchTouchEvent(ev);
        }
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = y;
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE: {
                float dy = y - mLastY;
                mLastY = y;
                if (mState == STATE_PULL_DOWN || mState == STATE_PULL_UP) {
                    float offset = mOffset + dy * DRAG_RATE;
                    float max = mIndicatorHeight * 3f;
                    if (mState == STATE_PULL_DOWN) {
                        offset = Math.min(Math.max(0, offset), max);
                    } else {
                        offset = Math.max(Math.min(0, offset), -max);
                    }
                    setOffset(offset);
                    updatePullText();
                    return true;
                }
                if (mState == STATE_NONE && Math.abs(y - mDownY) > mTouchSlop) {
                    int pull = STATE_NONE;
                    if (dy > 0 && canPullDown(content)) {
                        pull = STATE_PULL_DOWN;
                    } else if (dy < 0 && canPullUp(content)) {
                        pull = STATE_PULL_UP;
                    }
                    if (pull != STATE_NONE) {
                        mState = pull;
                        // The content loses this gesture from here on.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        updatePullText();
                        return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == STATE_PULL_DOWN || mState == STATE_PULL_UP) {
                    release();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void updatePullText() {
        boolean past = Math.abs(mOffset) >= mIndicatorHeight;
        if (mState == STATE_PULL_DOWN) {
            mHeader.setText(past ? "释放立即刷新" : "下拉刷新");
        } else if (mNoMoreData) {
            mFooter.setText("没有更多数据了");
        } else {
            mFooter.setText(past ? "释放立即加载" : "上拉加载更多");
        }
    }

    private void release() {
        boolean past = Math.abs(mOffset) >= mIndicatorHeight;
        if (mState == STATE_PULL_DOWN && past) {
            startRefresh();
        } else if (mState == STATE_PULL_UP && past && !mNoMoreData) {
            startLoadMore();
        } else {
            mState = STATE_FINISHING;
            animateOffsetTo(0, STATE_NONE);
        }
    }

    // ------------------------------------------------------------------ layout

    /** The one child that is not the built-in header or footer. */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeader && child != mFooter) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int contentWidth = 0;
        int contentHeight = 0;
        View content = getContent();
        if (content != null && content.getVisibility() != GONE) {
            measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            contentWidth = content.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            contentHeight = content.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        int width = resolveSize(Math.max(contentWidth + horizontalPadding, getSuggestedMinimumWidth()), widthMeasureSpec);
        int height = resolveSize(Math.max(contentHeight + verticalPadding, getSuggestedMinimumHeight()), heightMeasureSpec);
        int indicatorWidth = MeasureSpec.makeMeasureSpec(Math.max(0, width - horizontalPadding), MeasureSpec.EXACTLY);
        int indicatorHeight = MeasureSpec.makeMeasureSpec(mIndicatorHeight, MeasureSpec.EXACTLY);
        mHeader.measure(indicatorWidth, indicatorHeight);
        mFooter.measure(indicatorWidth, indicatorHeight);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = b - t - getPaddingBottom();
        View content = getContent();
        if (content != null && content.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            int cl = left + lp.leftMargin;
            int ct = top + lp.topMargin;
            content.layout(cl, ct, cl + content.getMeasuredWidth(), ct + content.getMeasuredHeight());
        }
        mHeader.layout(left, top - mIndicatorHeight, left + mHeader.getMeasuredWidth(), top);
        mFooter.layout(left, bottom, left + mFooter.getMeasuredWidth(), bottom + mIndicatorHeight);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
