/*
 * Shows one page of a language picker: a RecyclerView whose rows are rebuilt in list_show, either
 * from recent languages plus the full list, or from a substring search typed into the search box.
 * onCreateView reads page and the current bean from the arguments, then initView wires the search
 * bar and posts the first likeString call. Every later text change calls likeString again, which
 * refills list_show and hands it to initAdapter. Pages 0 and 2 report a tap through the listener's
 * from and page 1 through to, and each tap that passes the VIP check is also written to the
 * recent-languages store.
 */
package com.meltavio.translator.ui.fragment.language;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavio.translator.R;
import com.meltavio.translator.adapter.BaseQuickAdapter;
import com.meltavio.translator.adapter.MRvBaseViewHolder;
import com.meltavio.translator.app.User;
import com.meltavio.translator.base.BaseFragment;
import com.meltavio.translator.bean.LanguageBean;
import com.meltavio.translator.bean.MyShowLanguageBean;
import com.meltavio.translator.data.GetLanguage;
import com.meltavio.translator.greendao.data.RecentCommonLanguagesData;
import com.meltavio.translator.greendao.table.RecentCommonLanguagesTable;
import com.meltavio.translator.other.MyTextWatcher;

import java.util.ArrayList;
import java.util.List;

public class GetLanguageFragment extends BaseFragment {
    private View rootView;
    private LinearLayout mFslTopLinOne;
    private EditText mFslEdit;
    private TextView mFslEditClose;
    private LinearLayout mFslTopLinTwo;
    private RecyclerView mFslLanguagesRv;
    /**
     * 0, 1 or 2; picks which language list is loaded, whether recent rows appear and whether a tap
     * calls from or to.
     */
    private int page = 0;
    /**
     * Full language list for this page, loaded once by likeString while still empty and then
     * searched by later queries.
     */
    private List<LanguageBean> list = new ArrayList<>();
    /**
     * Recent languages, read from RecentCommonLanguagesData in each onCreateView.
     */
    private List<LanguageBean> list_rcl = new ArrayList<>();
    /**
     * Rows the adapter shows; likeString clears and refills this same instance, which is why
     * initAdapter only has to notify, and reassigning it would leave the adapter on the old list.
     */
    private List<MyShowLanguageBean> list_show = new ArrayList<>();
    /**
     * Trimmed search text; empty means the default view of recent rows plus the full list.
     */
    private String mes = "";
    private BaseQuickAdapter<MyShowLanguageBean, MRvBaseViewHolder> mAdapter;
    /**
     * Currently chosen language; a row whose getLanguages equals its getLanguages gets the check
     * mark.
     */
    private LanguageBean bean;
    private OnGetLanguageFromOrToListener mFromOrTo;

    /**
     * page and bean are also kept in the arguments, so a fragment the system recreates keeps them;
     * the listener is kept in a field only. The bean passed here is the current choice, and it
     * gets the blue check mark in the list.
     */
    public static GetLanguageFragment getInstance(int page, LanguageBean bean, OnGetLanguageFromOrToListener mFromOrTo) {
        GetLanguageFragment sf = new GetLanguageFragment();
        sf.page = page;
        sf.bean = bean;
        sf.mFromOrTo = mFromOrTo;
        Bundle args = new Bundle();
        args.putInt("page", page);
        args.putSerializable("bean", bean);
        sf.setArguments(args);
        return sf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments win over the fields set in getInstance, so a recreated fragment still has
        // page and bean.
        page = getArguments().getInt("page");
        bean = (LanguageBean) getArguments().getSerializable("bean");
        // The root is inflated once and reused when the view is created again, so the same
        // RecyclerView and adapter are kept.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_show_language, null);
        }
        // A reused root may still be attached to its old container, and a View can have only one
        // parent, so it is detached before being returned.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }
        // Reloaded on each view creation so languages chosen since the last one appear in the
        // recent section.
        list_rcl = RecentCommonLanguagesData.get();
        initView();
        return rootView;
    }

    private void initView() {
        // Reset so a re-created view starts on the default list, not on the last search.
        mes = "";
        mFslTopLinOne = (LinearLayout) rootView.findViewById(R.id.fsl_top_lin_one);
        mFslEdit = (EditText) rootView.findViewById(R.id.fsl_edit);
        mFslEditClose = (TextView) rootView.findViewById(R.id.fsl_edit_close);
        mFslTopLinTwo = (LinearLayout) rootView.findViewById(R.id.fsl_top_lin_two);
        mFslLanguagesRv = (RecyclerView) rootView.findViewById(R.id.fsl_languages_rv);
        // Tapping the collapsed bar swaps in the search bar and opens the keyboard on the edit
        // field.
        mFslTopLinTwo.setOnClickListener(v -> {
            mFslTopLinOne.setVisibility(View.VISIBLE);
            mFslTopLinTwo.setVisibility(View.GONE);
            SoftKeyboard(mFslEdit, true);
        });
        // Clearing the text fires onTextChanged with an empty query, which restores the default
        // list before the bar collapses.
        mFslEditClose.setOnClickListener(v -> {
            mFslEdit.setText("");
            mFslTopLinTwo.setVisibility(View.VISIBLE);
            mFslTopLinOne.setVisibility(View.GONE);
            SoftKeyboard(mFslEdit, false);
        });

        setRvLayoutManager(mFslLanguagesRv);
        // The first fill is posted rather than run here; with mes empty it takes the default
        // branch, which loads list so that later searches have something to filter.
        mFslLanguagesRv.post(() -> {
            likeString(mes);
        });

        mFslEdit.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Reads the box instead of s and trims it, so a query of only spaces shows the
                // default list.
                mes = mFslEdit.getText().toString().trim();
                likeString(mes);
            }
        });
    }

    /**
     * Rebuilds list_show. With text, it keeps each entry of list whose show name contains the
     * text, case-sensitively, and no hit leaves list_show empty. Without text, it adds the recent
     * rows, then every entry of list under a count header. Example: three recent and 40 listed
     * languages on page 0 give 43 rows, with headers on rows 0 and 3.
     */
    private void likeString(String mes) {
        list_show.clear();
        if (mes.length() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getShowName().contains(mes)) {
                    // The search header goes only on the first hit, since list_show was cleared
                    // above.
                    if (list_show.size() == 0) {
                        list_show.add(new MyShowLanguageBean(getString(R.string.get_language_search_title), list.get(i), 1));
                    } else {
                        list_show.add(new MyShowLanguageBean("", list.get(i), 1));
                    }
                }
            }
        } else {
            // Page 2 skips the recent section.
            if (page != 2) {
                for (int i = 0; i < list_rcl.size(); i++) {
                    if (i == 0) {
                        list_show.add(new MyShowLanguageBean(getString(R.string.get_language_recent_common), list_rcl.get(i), 0));
                    } else {
                        list_show.add(new MyShowLanguageBean("", list_rcl.get(i), 0));
                    }
                }
            }
            // Loads the list once per instance: page 2 uses getLanguageBaiDuImgToText, and pages 0
            // and 1 use getLanguage, passing true only for page 0.
            if (list.size() == 0) {
                if (page == 2) {
                    list = GetLanguage.getLanguageBaiDuImgToText();
                } else {
                    list = GetLanguage.getLanguage(page == 0);
                }
            }
            // Neither list holds an "all" entry, so every page counts all its entries.
            String show_languages_num = list.size() + " " + getString(R.string.get_language_number_text);
            for (int i = 0; i < list.size(); i++) {
                if (i == 0) {
                    list_show.add(new MyShowLanguageBean(show_languages_num, list.get(i), 1));
                } else {
                    list_show.add(new MyShowLanguageBean("", list.get(i), 1));
                }
            }
        }
        initAdapter();
    }

    /**
     * 软键盘显示与关闭
     */
    private void SoftKeyboard(EditText editText, boolean isshow) {
        // Only dispatches on isshow; both helpers get the host activity as context, which is null
        // while the fragment is detached.
        if (isshow) {
            showSoftKeyboard(editText, getActivity());
        } else {
            hideSoftKeyboard(editText, getActivity());
        }
    }

    /**
     * 关闭键盘
     */
    private void hideSoftKeyboard(EditText editText, Context context) {
        // Returns quietly when either argument is null or the input service is missing, so callers
        // need no checks of their own.
        if (editText == null || context == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 显示键盘
     */
    private void showSoftKeyboard(EditText editText, Context context) {
        // Focus is requested first so the keyboard has a target to attach to.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        if (editText == null || context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, as the close button
        // does.
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Builds the adapter the first time, bound to list_show; afterwards it only notifies, because
     * list_show is refilled in place.
     */
    private void initAdapter() {
        if (mAdapter == null) {
            mAdapter = new BaseQuickAdapter<MyShowLanguageBean, MRvBaseViewHolder>(R.layout.item_getlanguage_fragment_rv, list_show) {
                @Override
                protected void convert(MRvBaseViewHolder helper, MyShowLanguageBean item, int num) {
                    helper.setText(R.id.igfr_top_text, item.getTitle());
                    // A non-empty title marks the start of a section, so its header is shown; the
                    // extra top spacer is hidden on row 0 so the first header sits at the top.
                    if (item.getTitle().length() > 0) {
                        helper.getView(R.id.igfr_top_view).setVisibility(View.VISIBLE);
                        helper.getView(R.id.igfr_top_text).setVisibility(View.VISIBLE);
                        if (num == 0) {
                            helper.getView(R.id.igfr_top_10view).setVisibility(View.GONE);
                        } else {
                            helper.getView(R.id.igfr_top_10view).setVisibility(View.VISIBLE);
                        }
                    } else {
                        helper.getView(R.id.igfr_top_10view).setVisibility(View.GONE);
                        helper.getView(R.id.igfr_top_view).setVisibility(View.GONE);
                        helper.getView(R.id.igfr_top_text).setVisibility(View.GONE);
                    }
                    // The bottom view appears only under the last row.
                    if (num == list_show.size() - 1) {
                        helper.getView(R.id.igfr_bom_view).setVisibility(View.VISIBLE);
                    } else {
                        helper.getView(R.id.igfr_bom_view).setVisibility(View.GONE);
                    }
                    helper.setImageResource(R.id.igfr_img, item.getBean().getImg());
                    helper.setText(R.id.igfr_name, item.getBean().getShowName());
                    // Check mark and highlight go only to the row matching the current bean; when
                    // bean is null no row is marked.
                    if (bean != null && bean.getLanguages().equals(item.getBean().getLanguages())) {
                        helper.getView(R.id.igfr_name_ok).setVisibility(View.VISIBLE);
                        helper.setTextColor(R.id.igfr_name, Color.parseColor("#2A79FF"));
                    } else {
                        helper.getYLCircleImageView(R.id.igfr_img).setBorderColor(Color.parseColor("#ffffff"));
                        helper.getView(R.id.igfr_name_ok).setVisibility(View.GONE);
                        helper.setTextColor(R.id.igfr_name, Color.parseColor("#333333"));
                    }

                    // For non-VIP users, every language except the three names below gets the VIP
                    // badge.
                    if (!User.isVip()) {
                        String chinaname = item.getBean().getChinaname();
                        if (!chinaname.equals("简体中文") && !chinaname.equals("繁体中文") && !chinaname.equals("英语")) {
                            helper.getView(R.id.iv_vip).setVisibility(View.VISIBLE);
                        } else {
                            helper.getView(R.id.iv_vip).setVisibility(View.GONE);
                        }
                    }
                    helper.getView(R.id.igfr_lin_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String chinaname = item.getBean().getChinaname();
                            // The same three names are free to pick; any other language needs
                            // User.isVip().
                            if (chinaname.equals("简体中文") || chinaname.equals("繁体中文") || chinaname.equals("英语") || User.isVip()) {
                                // Pages 0 and 2 choose the source language, page 1 the target.
                                if (page == 0 || page == 2) {
                                    if (mFromOrTo != null) {
                                        mFromOrTo.from(item.getBean());
                                    }
                                } else {
                                    if (mFromOrTo != null) {
                                        mFromOrTo.to(item.getBean());
                                    }
                                }
                            } else {
                                // Rejected taps return here, so they are not recorded as recent.
                                Toast.makeText(mContext, "该语言仅限VIP用户可用！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Records the accepted language so it shows in the recent section the
                            // next time list_rcl is loaded.
                            RecentCommonLanguagesData.set(new RecentCommonLanguagesTable(item.getBean().getLanguages()));
                        }
                    });
                }
            };
            mFslLanguagesRv.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }
}
