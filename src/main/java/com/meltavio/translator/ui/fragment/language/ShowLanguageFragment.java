/*
 * Bottom-sheet dialog holding two GetLanguageFragment pages in a ViewPager, switched by a left and
 * a right tab: left for the source language, right for the target. Both pages get the same
 * listener, so a tap on either reaches the caller directly through from or to. isbaidu, set by
 * whichever factory is used, decides whether the left page is built with page 2 or page 0. Every
 * close posts an Evenbus event on the default EventBus, and dismiss also closes the keyboard
 * first.
 */
package com.meltavio.translator.ui.fragment.language;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavio.translator.R;
import com.meltavio.translator.adapter.FragAdapter;
import com.meltavio.translator.bean.LanguageBean;
import com.meltavio.translator.data.Evenbus;
import com.meltavio.translator.other.KeyBoardUtil;
import com.meltavio.translator.ui.fragment.language.base.ViewPagerBottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShowLanguageFragment extends ViewPagerBottomSheetDialogFragment {

    private EditText mTitleView;
    private LinearLayout mShowLanguageLin;
    private LinearLayout mShowLanguasgeColse;
    private View mSlLBg;
    private ImageView mSlLBg2;
    private TextView mSlLText;
    private View mSlRBg;
    private ImageView mSlRBg2;
    private TextView mSlRText;
    private ViewPager mSlVp;

    /**
     * The two child pages, left then right, rebuilt in each initView.
     */
    List<Fragment> list_vpf = new ArrayList<>();
    FragAdapter mAdapter;
    /**
     * Tab shown first: 0 for the left tab, 1 for the right.
     */
    private int page = 0;
    /**
     * True only when built by getInstanceBaiDu; makes the left page use page 2.
     */
    private boolean isbaidu = false;
    /**
     * Set only by the factories and not put in arguments, so these exist only on this instance.
     */
    private LanguageBean fromBean;
    private LanguageBean toBean;
    private OnGetLanguageFromOrToListener mFromOrTo;

    @Override
    public void onResume() {
        super.onResume();
        // Made unfocusable while the sheet shows, so the title field does not take focus or raise
        // the keyboard.
        if (mTitleView != null) {
            mTitleView.setFocusableInTouchMode(false);
            mTitleView.setFocusable(false);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on each dismissal of the dialog, not only through dismiss(), so listeners are told
        // however the sheet closes.
        EventBus.getDefault().post(new Evenbus(6, "get-language-over", "get-language"));
        super.onDismiss(dialog);
    }

    @Override
    public void dismiss() {
        // Focus is given back to the title field so KeyBoardUtil can close the keyboard against it
        // before the dialog goes.
        if (mTitleView != null) {
            mTitleView.setFocusableInTouchMode(true);
            mTitleView.setFocusable(true);
            mTitleView.requestFocus();
            KeyBoardUtil.closeKeybord(mTitleView, mActivity);
        }
        super.dismiss();
    }

    /**
     * page selects the tab shown first. fromBean and toBean are the current source and target, and
     * they mark the checked rows.
     */
    public static ShowLanguageFragment getInstance(int page, LanguageBean fromBean, LanguageBean toBean, OnGetLanguageFromOrToListener mFromOrTo) {
        ShowLanguageFragment sf = new ShowLanguageFragment();
        sf.page = page;
        sf.fromBean = fromBean;
        sf.toBean = toBean;
        sf.isbaidu = false;
        sf.mFromOrTo = mFromOrTo;
        return sf;
    }

    /**
     * Same as getInstance except that isbaidu is true.
     */
    public static ShowLanguageFragment getInstanceBaiDu(int page, LanguageBean fromBean, LanguageBean toBean, OnGetLanguageFromOrToListener mFromOrTo) {
        ShowLanguageFragment sf = new ShowLanguageFragment();
        sf.page = page;
        sf.fromBean = fromBean;
        sf.toBean = toBean;
        sf.isbaidu = true;
        sf.mFromOrTo = mFromOrTo;
        return sf;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.show_language;
    }

    @Override
    protected void initView() {
        mTitleView = (EditText) view.findViewById(R.id.sl_title);
        mShowLanguageLin = (LinearLayout) view.findViewById(R.id.show_language_lin);
        mShowLanguasgeColse = (LinearLayout) view.findViewById(R.id.show_languasge_colse);
        mSlLBg = view.findViewById(R.id.sl_l_bg);
        mSlLBg2 = (ImageView) view.findViewById(R.id.sl_l_bg2);
        mSlLText = (TextView) view.findViewById(R.id.sl_l_text);
        mSlRBg = view.findViewById(R.id.sl_r_bg);
        mSlRBg2 = (ImageView) view.findViewById(R.id.sl_r_bg2);
        mSlRText = (TextView) view.findViewById(R.id.sl_r_text);
        mSlVp = (ViewPager) view.findViewById(R.id.sl_vp);
        mSlRText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPage(1);
                mSlVp.setCurrentItem(1);
            }
        });
        mSlLText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPage(0);
                mSlVp.setCurrentItem(0);
            }
        });
        // Cleared first so a second initView does not add duplicate pages.
        list_vpf.clear();
        if (isbaidu) {
            // The left page uses page 2 with fromBean, and the right page uses page 1 with toBean.
            list_vpf.add(GetLanguageFragment.getInstance(2, fromBean, mFromOrTo));
            list_vpf.add(GetLanguageFragment.getInstance(1, toBean, mFromOrTo));
        } else {
            list_vpf.add(GetLanguageFragment.getInstance(0, fromBean, mFromOrTo));
            list_vpf.add(GetLanguageFragment.getInstance(1, toBean, mFromOrTo));
        }
        mAdapter = new FragAdapter(getChildFragmentManager(), list_vpf);
        // A limit equal to the page count keeps both pages alive, so neither loses its search
        // state when swiped away.
        mSlVp.setOffscreenPageLimit(list_vpf.size());
        mSlVp.setAdapter(mAdapter);
        mShowLanguasgeColse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mShowLanguageLin.getLayoutParams();
        // Sets the content to the full display height.
        lp.height = (getActivity().getWindowManager().getDefaultDisplay().getHeight());
        mShowLanguageLin.setLayoutParams(lp);

        // Styles the tabs before the pager is moved.
        setPage(page);
        // For a non-zero start, the pager is hidden, moved without animation on a later UI pass,
        // then shown, so page 0 is never seen sliding away.
        if (page != 0) {
            mSlVp.setVisibility(View.INVISIBLE);
            mSlRText.post(new Runnable() {
                @Override
                public void run() {
                    mSlVp.setCurrentItem(page, false);
                    mSlVp.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void setListener() {
        super.setListener();
        mSlVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes restyle the tabs the same way taps do, then the pager is passed to the
                // base class's onPageChange.
                setPage(position);
                onPageChange(mSlVp);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 0 makes the left tab active and any other value the right one; the active tab shows its bg2
     * image and white text, the other its plain background and dark text.
     */
    private void setPage(int page) {
        if (page == 0) {
            mSlLBg.setVisibility(View.GONE);
            mSlLBg2.setVisibility(View.VISIBLE);
            mSlLText.setTextColor(Color.parseColor("#ffffff"));

            mSlRBg2.setVisibility(View.GONE);
            mSlRBg.setVisibility(View.VISIBLE);
            mSlRText.setTextColor(Color.parseColor("#333333"));
        } else {
            mSlLBg.setVisibility(View.VISIBLE);
            mSlLBg2.setVisibility(View.GONE);
            mSlLText.setTextColor(Color.parseColor("#333333"));

            mSlRBg2.setVisibility(View.VISIBLE);
            mSlRBg.setVisibility(View.GONE);
            mSlRText.setTextColor(Color.parseColor("#ffffff"));
        }
    }
}
