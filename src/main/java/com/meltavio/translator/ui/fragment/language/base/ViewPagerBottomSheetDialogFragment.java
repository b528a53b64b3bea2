/*
 * Base for bottom-sheet dialogs. Subclasses supply the layout id, and onCreateView inflates it and
 * then calls initView, initData and setListener in that order. onStart opens the sheet fully.
 * Subclasses with a pager call onPageChange after each page switch, so only the visible page's
 * scrolling views take part in the sheet's drag handling.
 */
package com.meltavio.translator.ui.fragment.language.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 底部弹出的 DialogFragment，里面放 ViewPager 时也能正确滑动：弹出时完全展开；换页后
 * onPageChange(ViewPager) 只让当前页的列表参与嵌套滑动，BottomSheetBehavior 重新布局时就会找到它。
 */
public abstract class ViewPagerBottomSheetDialogFragment extends BottomSheetDialogFragment {
    protected View view;
    protected Activity mActivity;

    protected abstract int setLayoutId();

    protected abstract void initView();

    protected void initData() {
    }

    protected void setListener() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so subclasses can use the Activity from onAttach on.
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(setLayoutId(), container, false);
        initView();
        initData();
        setListener();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        View sheet = getDialog() == null ? null : getDialog().findViewById(android.support.design.R.id.design_bottom_sheet);
        if (sheet != null) {
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheet);
            // Skipping collapsed means a drag down from expanded goes straight to hidden instead
            // of stopping at the peek height.
            behavior.setSkipCollapsed(true);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * 换页后调用：当前页的滑动控件成为底部弹框的嵌套滑动对象。
     */
    protected void onPageChange(ViewPager viewPager) {
        // This is the expected left edge of the current page: item 2 in a 1080 px pager gives
        // 2160. The child whose getLeft() is closest wins, since ViewPager does not keep its
        // children in page order.
        int left = viewPager.getCurrentItem() * viewPager.getWidth();
        View current = null;
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View child = viewPager.getChildAt(i);
            // Ties keep the earlier child. With no children, current stays null and every page is
            // switched off.
            if (current == null || Math.abs(child.getLeft() - left) < Math.abs(current.getLeft() - left)) {
                current = child;
            }
        }
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            setNestedScrolling(viewPager.getChildAt(i), viewPager.getChildAt(i) == current);
        }
        View sheet = getDialog() == null ? null : getDialog().findViewById(android.support.design.R.id.design_bottom_sheet);
        if (sheet != null) {
            sheet.requestLayout();
        }
    }

    /**
     * Walks the whole subtree, so a list wrapped in other layouts inside a page is reached too. A
     * view that is both a group and a scrolling child is set after its children.
     */
    private static void setNestedScrolling(View v, boolean enabled) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                setNestedScrolling(((ViewGroup) v).getChildAt(i), enabled);
            }
        }
        if (v instanceof NestedScrollingChild) {
            ViewCompat.setNestedScrollingEnabled(v, enabled);
        }
    }
}
