/*
 * Shows saved translations in a paged list, with keyword search and a multi-select mode for
 * deleting entries. initView looks up the views and installs every listener; updata and the search
 * TextWatcher reload page 1 from CollectData into the shared list, and load-more appends further
 * pages. mType (selection) and mEditType (search panel) are flags read inside the adapter's
 * convert, so each change to them is followed by notifyDataSetChanged. EventBus coordinates with
 * the host: code 7 shows or hides the home tab bar, 8 reports deletions, 10 asks to open an entry,
 * and code 9 addressed to this fragment triggers a reload.
 */
package com.meltavio.translator.ui.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.meltavio.translator.R;
import com.meltavio.translator.adapter.BaseQuickAdapter;
import com.meltavio.translator.adapter.MRvBaseViewHolder;
import com.meltavio.translator.app.User;
import com.meltavio.translator.base.BaseFragment;
import com.meltavio.translator.data.Evenbus;
import com.meltavio.translator.data.GetLanguageImage;
import com.meltavio.translator.greendao.data.CollectData;
import com.meltavio.translator.greendao.table.CollectTable;
import com.meltavio.translator.other.DensityUtil;
import com.meltavio.translator.other.SP;
import com.meltavio.translator.show.ShowOkTitle;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CollectFragment extends BaseFragment {
    private View rootView;
    private View mBaesTopView;//适配沉浸式，顶部View
    private LinearLayout mFcTopLin;// 顶部布局
    private TextView mFcModifClose;// 顶部全选按钮
    private TextView mFcModifBtn; // 顶部编辑/完成按钮
    private LinearLayout mFcEditLinOne;// 搜索View
    private EditText mFcEdit;// 搜索框
    private TextView mFcEditClose;// 搜索取消按钮
    private LinearLayout mFcEditLinTwo;// 搜索文字View
    private LinearLayout mFcNoneLin;//没有数据显示框
    private TextView mFcNoneText;//空数据显示语句
    private SmartRefreshLayout mHomepageRefreshLayout;//刷新
    private RecyclerView mFcRv;//数据显示
    private ImageView mFcBomYinying;//底部View阴影
    private RelativeLayout mFcBomLin;// 底部布局
    private ImageView mFcBomDelete;//底部删除按钮
    private TextView mFcBomDeleteAll;//底部清空按钮

    private BaseQuickAdapter<CollectTable, MRvBaseViewHolder> mAdapter;
    /**
     * Last page loaded, 1-based; each reload resets it to 1 and load-more advances it one step at
     * a time.
     */
    private int page_num = 1;
    private static final int page_size = 20;
    /**
     * Backing rows for the adapter; the code never reassigns it, only clears and refills it, then
     * notifies the adapter.
     */
    private List<CollectTable> list = new ArrayList<>();

    private int mType = 0;//当前显示数据类型   0  为默认类型  1为 选择类型
    private int mEditType = 0; // 当前编辑类型； 0 为不编辑状态  1 为编辑状态
    /**
     * Search keyword passed to every CollectData.get call; an empty string is passed when no
     * search is active.
     */
    private String mes = "";//搜索关键字
    /**
     * Passed to getFromName/getToName when item headers are built; set during initView from
     * User.getSystemType.
     */
    private boolean ischina = false;//是否是中文系统

    public static CollectFragment getInstance() {
        return new CollectFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across calls, so initView runs again on the same views and
        // replaces their listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_collect, null);
        }
        // 缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除， 要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Always reopens in normal (non-selection) mode.
        mType = 0;

        initView();

        EventBus.getDefault().post(new Evenbus(7, "显示首页Tab", View.VISIBLE));
        // Paired with the unregister in onDestroyView; a repeat onCreateView re-registers only
        // after that unregister has run.
        EventBus.getDefault().register(this);
        return rootView;
    }

    /**
     * Fragment重新回到前台时刷新数据
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only reacts when the fragment becomes visible; hiding it changes nothing.
        if (!hidden) {
            // Leaves multi-select mode with its bottom bar, as onCreateView reopens in normal mode.
            isModifty(false);
            updata(true);
            // Back to the top, since the list now holds only page 1.
            mFcRv.scrollToPosition(0);
            // 重新显示到最前端中
            EventBus.getDefault().post(new Evenbus(7, "显示首页Tab", View.VISIBLE));
        }
    }

    /**
     * 刷新数据方法
     *
     * @param isupdata 是否刷新适配器
     */
    private void updata(boolean isupdata) {
        // Always restarts from page 1, so anything appended by load-more is dropped.
        page_num = 1;// 页码
        list.clear();
        // The check uses the total count, not the search result, so a keyword matching nothing
        // still shows the list area rather than the empty view.
        if (CollectData.getNumber() == 0) { // 是否有数据
            mFcNoneLin.setVisibility(View.VISIBLE);
            mHomepageRefreshLayout.setVisibility(View.GONE);
        } else {
            mFcNoneLin.setVisibility(View.GONE);
            mHomepageRefreshLayout.setVisibility(View.VISIBLE);
            list.addAll(CollectData.get(page_num, page_size, mes));
            // initView calls this with false because the adapter is not built yet at that point.
            if (mAdapter != null && isupdata) {
                mAdapter.notifyDataSetChanged();
            }
            // Clears a no-more-data state left by earlier paging so load-more can fire again.
            mHomepageRefreshLayout.resetNoMoreData();
        }
    }

    private void initView() {
        mBaesTopView = rootView.findViewById(R.id.baes_top_view);
        mFcTopLin = (LinearLayout) rootView.findViewById(R.id.fc_top_lin);
        mFcModifClose = (TextView) rootView.findViewById(R.id.fc_modif_close);
        mFcModifBtn = (TextView) rootView.findViewById(R.id.fc_modif_btn);
        mFcEditLinOne = (LinearLayout) rootView.findViewById(R.id.fc_edit_lin_one);
        mFcEdit = (EditText) rootView.findViewById(R.id.fc_edit);
        mFcEditClose = (TextView) rootView.findViewById(R.id.fc_edit_close);
        mFcEditLinTwo = (LinearLayout) rootView.findViewById(R.id.fc_edit_lin_two);
        mFcNoneLin = (LinearLayout) rootView.findViewById(R.id.fc_none_lin);
        mFcNoneText = (TextView) rootView.findViewById(R.id.fc_none_text);
        mHomepageRefreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.homepage_refreshLayout);
        mFcRv = (RecyclerView) rootView.findViewById(R.id.fc_rv);
        mFcBomYinying = (ImageView) rootView.findViewById(R.id.fc_bom_yinying);
        mFcBomLin = (RelativeLayout) rootView.findViewById(R.id.fc_bom_lin);
        mFcBomDelete = (ImageView) rootView.findViewById(R.id.fc_bom_delete);
        mFcBomDeleteAll = (TextView) rootView.findViewById(R.id.fc_bom_delete_all);
        String sys = User.getSystemType(getActivity());
        // Only the values "0" and "1" set the flag; any other value or null leaves it false.
        if ("0".equals(sys) || "1".equals(sys)) {
            ischina = true;
        }
        mHomepageRefreshLayout.setEnableRefresh(false);// 是否刷新
        //init mBaesTopView
        isShowTopView(mBaesTopView);
        //init data
        updata(false);
        mAdapter = new BaseQuickAdapter<CollectTable, MRvBaseViewHolder>(R.layout.item_collect_rv, list) {
            @Override
            protected void convert(MRvBaseViewHolder helper, final CollectTable item, int num) {
                helper.setText(R.id.icr_name_from, item.getFromName(ischina));
                helper.setText(R.id.icr_name_to, item.getToName(ischina));
                // In search mode each text is rebuilt through addChild and rendered as HTML;
                // otherwise it is shown as plain text.
                if (mEditType == 0) {
                    helper.setText(R.id.icr_text_to, item.getTo_text());
                    helper.setText(R.id.icr_text_from, item.getFrom_text());
                } else {
                    List<String> mes_list = new ArrayList<String>();//拆分数据集合
                    List<String> mes_list2 = new ArrayList<String>();//翻译前文字拆分集合
                    // Splits the keyword into one-character strings, e.g. "ab" becomes ["a", "b"];
                    // each text gets its own list and buffer.
                    for (int i = 0; i < mes.length(); i++) {
                        mes_list.add(mes.substring(i, i + 1));
                        mes_list2.add(mes.substring(i, i + 1));
                    }
                    StringBuffer strb = new StringBuffer("");
                    helper.setText(R.id.icr_text_to, Html.fromHtml(addChild(item.getTo_text(), mes_list, strb).toString()));
                    StringBuffer strb2 = new StringBuffer("");
                    helper.setText(R.id.icr_text_from, Html.fromHtml(addChild(item.getFrom_text(), mes_list2, strb2).toString()));
                }

                // Selection mode swaps the per-row edit icon for the checkbox icon.
                if (mType == 1) {
                    helper.getView(R.id.icr_modif_img).setVisibility(View.GONE);
                    helper.getView(R.id.icr_xuan_img).setVisibility(View.VISIBLE);
                } else {
                    helper.getView(R.id.icr_modif_img).setVisibility(View.VISIBLE);
                    helper.getView(R.id.icr_xuan_img).setVisibility(View.GONE);
                }
                if (item.isGet()) {
                    helper.setImageResource(R.id.icr_xuan_img, R.drawable.collect__xuan_true);
                } else {
                    helper.setImageResource(R.id.icr_xuan_img, R.drawable.collect__xuan_false);
                }

                // 加载图片
                helper.setImageResource(R.id.icr_img_from, GetLanguageImage.getImage(item.getFrom_language()));
                helper.setImageResource(R.id.icr_img_to, GetLanguageImage.getImage(item.getTo_language()));

                helper.getView(R.id.icr_modif_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Code 10 carries the clicked entry and the target name "MainActivity" for
                        // the host to act on.
                        EventBus.getDefault().post(new Evenbus(10, "先跳转到MainActivity再跳转到文本翻译", item, "MainActivity"));
                    }
                });
            }
        };
        // 侦听器
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Clicks do nothing outside selection mode; in it they toggle the row's isGet flag.
            if (mType == 1) {
                list.get(position).setGet(!list.get(position).isGet());
                // Unchecking any row means not all rows are selected, so the header button goes
                // back to its select-all label.
                if (!list.get(position).isGet()) {
                    if (!getString(R.string.collect_check_all).equals(mFcModifClose.getText().toString())) {
                        mFcModifClose.setText(getString(R.string.collect_check_all));
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        setRvLayoutManager(mFcRv);
        mFcRv.setAdapter(mAdapter);
        // 点击监听器
        mFcModifClose.setVisibility(View.GONE);
        mHomepageRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // Newly appended rows arrive unselected, so the header returns to its select-all
            // label.
            mFcModifClose.setText(getString(R.string.collect_check_all));
            page_num++;
            List<CollectTable> li = CollectData.get(page_num, page_size, mes);
            // An empty or null page undoes the increment and marks the end. Example: with 45
            // entries, pages 1–3 return 20, 20 and 5 rows, page 4 returns none, and page_num goes
            // back to 3.
            if (li != null && li.size() != 0) {
                list.addAll(li);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                page_num--;
                mHomepageRefreshLayout.finishLoadMoreWithNoMoreData();
            }
            // Ends the loading indicator at once in both branches.
            mHomepageRefreshLayout.finishLoadMore(0);
        });
        mFcModifClose.setOnClickListener((v) -> {
            // The button's current label is the toggle state: select-all marks every loaded row,
            // and the other label clears them.
            if (getString(R.string.collect_check_all).equals(mFcModifClose.getText().toString())) {
                mFcModifClose.setText(getString(R.string.collect_deselect_all));
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setGet(true);
                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }

                }
            } else {
                mFcModifClose.setText(getString(R.string.collect_check_all));
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setGet(false);
                    }// for循环 结束
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        mFcModifBtn.setOnClickListener((v) -> {
            // The label decides the direction: the compile label enters selection mode, and any
            // other label leaves it.
            if (getString(R.string.collect_compile).equals(mFcModifBtn.getText().toString().trim())) {
                isModifty(true);
            } else {
                isModifty(false);
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        });
        mFcBomDeleteAll.setOnClickListener((v) -> {
            ShowOkTitle mShow = new ShowOkTitle(getString(R.string.base_cancel), getString(R.string.base_determine), getString(R.string.collect_close_data), getString(R.string.collect_close_data_mes));
            mShow.setOnClick(new ShowOkTitle.addClickEvents() {
                @Override
                public void onClickCancel() {
                }

                @Override
                public void onClickDetermine() {
                    // Runs only after the dialog is confirmed; the cancel path does nothing.
                    CollectData.deleteAll();
                    // Reload first so the empty view appears, then leave selection mode, then
                    // close the search panel if it is open.
                    updata(true);
                    isModifty(false);
                    if (mEditType != 0) {
                        isSetEditText(false);
                    }
                    // Code 8 with true reports that everything was cleared.
                    EventBus.getDefault().post(new Evenbus(8, getString(R.string.collect_close_data), true));
                }
            });
            mShow.show(getActivity());
        });
        mFcBomDelete.setOnClickListener((v) -> {
            List<CollectTable> li = new ArrayList<>();
            // Only rows already loaded into the list can be selected and deleted.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isGet()) {
                    li.add(list.get(i));
                }
            }
            // With nothing checked, nothing is deleted and a message is shown instead.
            if (li.size() > 0) {
                CollectData.delete(li);
                updata(true);
                isModifty(false);
                if (mEditType != 0) {
                    isSetEditText(false);
                }
                // Code 8 with false reports that only some entries were removed.
                EventBus.getDefault().post(new Evenbus(8, getString(R.string.collect_cancel_collection), false));
            } else {
                show(getString(R.string.record_close_getnull));
            }
        });
        // 编辑状态
        mFcEditLinTwo.setOnClickListener((v) -> {
            isSetEditText(true);
        });
        mFcEditClose.setOnClickListener((v) -> {
            isSetEditText(false);
        });
        mFcEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Every keystroke reruns the query from page 1 with the trimmed text.
                mes = mFcEdit.getText().toString().trim();
                list.clear();
                page_num = 1;
                list.addAll(CollectData.get(page_num, page_size, mes));
                // Paging restarts, so an earlier no-more-data state no longer holds.
                mHomepageRefreshLayout.resetNoMoreData();
                if (list.size() == 0) {
                    mFcNoneLin.setVisibility(View.VISIBLE);
                    mHomepageRefreshLayout.setVisibility(View.GONE);
                    // An empty result is told apart: no data stored at all, or no match for the
                    // keyword.
                    if (CollectData.getNumber() == 0) {
                        mFcNoneText.setText(getString(R.string.collect_not_data));
                    } else {
                        mFcNoneText.setText(getString(R.string.collect_not_search));
                    }
                } else {
                    mHomepageRefreshLayout.setVisibility(View.VISIBLE);
                    mFcNoneLin.setVisibility(View.GONE);
                    // Restores the default empty message so a later emptiness not caused by search
                    // shows the right text.
                    mFcNoneText.setText(getString(R.string.collect_not_data));
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // 键盘按键侦听器
        mFcEdit.setOnEditorActionListener((v, actionId, event) -> {
            // The search key only hides the keyboard; results are already updated by the
            // TextWatcher.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // Returning false leaves the action unconsumed, so default editor handling still runs.
            return false;
        });

    }

    /**
     * 编辑模式
     *
     * @param isset
     */
    private void isSetEditText(boolean isset) {
        // Opening the search panel hides the top bar, so selection mode cannot be entered while
        // searching.
        if (isset) {
            mEditType = 1;
            mFcEditLinTwo.setVisibility(View.GONE);
            mFcEditLinOne.setVisibility(View.VISIBLE);
            mFcTopLin.setVisibility(View.GONE);
            showSoftInputFromWindow(mFcEdit, true);
        } else {
            mEditType = 0;
            mFcEditLinTwo.setVisibility(View.VISIBLE);
            mFcEditLinOne.setVisibility(View.GONE);
            mFcTopLin.setVisibility(View.VISIBLE);
            mes = "";
            // setText fires the TextWatcher, which reloads page 1 with the now empty keyword and
            // so restores the full list.
            mFcEdit.setText(mes);
            showSoftInputFromWindow(mFcEdit, false);
        }
    }

    /**
     * 是否修改收藏
     *
     * @param ismodif
     */
    private void isModifty(boolean ismodif) {
        // Entering selection mode hides the home tab bar through code 7 and shows the bottom
        // delete bar.
        if (ismodif) {
            // 第一步：隐藏首页Tab按钮
            EventBus.getDefault().post(new Evenbus(7, "隐藏首页Tab", View.GONE));
            // 第二步初始化页面组件
            mType = 1;
            mFcModifBtn.setText(getString(R.string.collect_accomplish));
            mFcModifClose.setText(getString(R.string.collect_check_all));
            mFcModifClose.setVisibility(View.VISIBLE);
            mFcBomYinying.setVisibility(View.VISIBLE);
            mFcBomLin.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mHomepageRefreshLayout.getLayoutParams();
            // Adds a 44dp bottom margin so the list ends above the bottom bar; the else branch
            // sets it back to zero.
            lp.setMargins(0, 0, 0, DensityUtil.dip2px(getActivity(), 44));
            mHomepageRefreshLayout.setLayoutParams(lp);
        } else {
            // 第一步 ：显示首页Tab按钮
            EventBus.getDefault().post(new Evenbus(7, "显示首页Tab", View.VISIBLE));
            // 第二步初始化页面组件
            mType = 0;
            mFcModifBtn.setText(getString(R.string.collect_compile));
            mFcModifClose.setVisibility(View.GONE);
            mFcBomYinying.setVisibility(View.GONE);
            mFcBomLin.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mHomepageRefreshLayout.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            mHomepageRefreshLayout.setLayoutParams(lp);
            // Leaving selection mode clears every loaded row's check so none carries into the next
            // selection.
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setGet(false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * No thread mode is given, so EventBus calls this on the posting thread whatever the method
     * name.
     */
    @Subscribe
    public void onEventMainThread(Evenbus eb) {
        // Reloads only for code 9 whose object equals "CollectFragment"; other codes and targets
        // are ignored.
        if (eb.getCode() == 9) {
            if (eb.getObject() != null) {
                if ("CollectFragment".equals(eb.getObject())) {
                    updata(true);
                }
            }
        }
    }

    /**
     * 设置剪切板内容
     */
    private void setClipboardManager(String mes) {
        // Null or empty text is skipped: no copy, no message and no saved value.
        if (mes == null || mes.length() == 0) {
            return;
        }
        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(mes.trim());
        show(getString(R.string.base_copy_ok));
        // Saves the untrimmed text, while the clipboard receives the trimmed text.
        SP.setParam(getActivity(), "copy_name_sp_text", mes);
    }

}
