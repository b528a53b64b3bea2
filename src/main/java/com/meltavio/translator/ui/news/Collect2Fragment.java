/*
 * Lists saved translation pairs from CollectData in a RecyclerView, 20 rows per page, filtered by
 * the search box text and extended by load-more at the bottom of the SmartRefreshLayout. The
 * adapter renders the shared list field directly, so every reload clears or extends that list and
 * then notifies the adapter. An edit mode (mType 1) swaps the play and edit controls for selection
 * marks and lets the user delete the selected rows, or all rows after a confirmation dialog. Each
 * row's two buttons start or stop text-to-speech through Text2VoiceService. Results come back as
 * EventBus events that reset or time those buttons, so registration in onCreateView must stay
 * paired with the unregister in onDestroyView.
 */
package com.meltavio.translator.ui.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.meltavio.translator.other.KeyBoardUtil;
import com.meltavio.translator.service.Text2VoiceService;
import com.meltavio.translator.show.ShowOkTitle;
import com.meltavio.translator.ui.news.text.SetText3Activity;
import com.meltavio.translator.widget.CountDownProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class Collect2Fragment extends BaseFragment {


    private View rootView;
    private SmartRefreshLayout mHomepageRefreshLayout;
    private RecyclerView mFcRv;

    /**
     * Number of the last page loaded, starting at 1; updata and the search watcher reset it, and
     * load-more advances it or steps it back when the next page is empty.
     */
    private int page_num = 1;
    private final static int page_size = 20;
    /**
     * The same list object is handed to the adapter, so it is only cleared or extended in place,
     * never replaced, and each change is followed by notifyDataSetChanged.
     */
    private List<CollectTable> list = new ArrayList<>();

    private BaseQuickAdapter<CollectTable, MRvBaseViewHolder> mAdapter;

    /**
     * Stays null until the first row binds, which is why onHiddenChanged and the EventBus handler
     * check it before use.
     */
    private CountDownProgressBar mFtRightBtnFrom;
    private CountDownProgressBar mFtRightBtnTo;

    private int mType = 0;//0:查看  1:编辑
    private int mEditType = 0;//0:普通显示  1:关键字红色显示
    private TextView mFcNoneText;
    private LinearLayout mFcNoneLin;
    private TextView mFcModifClose;
    private TextView mFcModifBtn;
    private TextView mFcBomDeleteAll;
    private EditText mFcEdit;
    /**
     * Current trimmed search text, passed as the filter to every CollectData.get call and used by
     * convert to build highlighted text.
     */
    private String mes = "";

    private ImageView mFcBomYinying;
    /**
     * Set in initView from the system type and passed to getFromName/getToName when rows are
     * bound.
     */
    private boolean ischina = false;

    public static Collect2Fragment getInstance() {
        return new Collect2Fragment();
    }


    /**
     * The inflated view is kept across view recreation and detached from any earlier parent before
     * it is returned, because a view can have only one parent. initView still runs every time,
     * rebuilding the adapter and listeners over the same view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_collect2, null);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        mType = 0;
        initView();
        // Paired with unregister in onDestroyView; EventBus rejects a second registration of the
        // same subscriber, so the two calls must stay balanced.
        EventBus.getDefault().register(this);
        return rootView;
    }


    /**
     * Reloads from page 1 with the current filter; the empty view is chosen by
     * CollectData.getNumber, the total count, not by the filtered result. Passing false skips the
     * notify, as initView does before building its adapter.
     */
    private void updata(boolean isupdata) {
        page_num = 1;
        list.clear();
        if (CollectData.getNumber() == 0) {
            mFcNoneLin.setVisibility(View.VISIBLE);
            mHomepageRefreshLayout.setVisibility(View.GONE);
        } else {
            mFcNoneLin.setVisibility(View.GONE);
            mHomepageRefreshLayout.setVisibility(View.VISIBLE);
            list.addAll(CollectData.get(page_num, page_size, mes));
            if (mAdapter != null && isupdata)
                mAdapter.notifyDataSetChanged();
            // Clears an earlier finishLoadMoreWithNoMoreData so that scrolling to the bottom can
            // load pages again.
            mHomepageRefreshLayout.resetNoMoreData();
        }
    }

    private void initView() {
        mFcNoneText = (TextView) rootView.findViewById(R.id.fc_none_text);
        mFcModifClose = (TextView) rootView.findViewById(R.id.tv_check_all);
        mFcModifBtn = (TextView) rootView.findViewById(R.id.fc_modif_btn);
        mFcBomDeleteAll = (TextView) rootView.findViewById(R.id.fc_bom_delete_all);
        mFcEdit = (EditText) rootView.findViewById(R.id.fc_edit);
        mFcNoneLin = (LinearLayout) rootView.findViewById(R.id.fc_none_lin);
        mHomepageRefreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.homepage_refreshLayout);
        mFcRv = (RecyclerView) rootView.findViewById(R.id.fc_rv);
        mFcBomYinying = (ImageView) rootView.findViewById(R.id.fc_bom_yinying);

        // Either "0" or "1" sets ischina; any other value leaves it false.
        String sys = User.getSystemType(getActivity());
        if ("0".equals(sys) || "1".equals(sys)) {
            ischina = true;
        }

        mHomepageRefreshLayout.setEnableRefresh(false);//取消下拉刷新
        // Runs before the adapter is built, so false keeps it from notifying; the list filled here
        // becomes the adapter's data below.
        updata(false);

        // convert binds one row from current fragment state (mEditType, mType, mes), so a
        // notifyDataSetChanged after changing those redraws every row in the new mode.
        mAdapter = new BaseQuickAdapter<CollectTable, MRvBaseViewHolder>(R.layout.item_collect_rv, list) {
            @Override
            protected void convert(final MRvBaseViewHolder helper, final CollectTable item, int num) {
                CountDownProgressBar btnFrom = helper.getView(R.id.ft_play_1);
                CountDownProgressBar btnTo = helper.getView(R.id.ft_play_2);
                // The fields point at the play buttons last tapped (see their clicks), so binding
                // other rows while one plays leaves them alone; until a tap they hold the first
                // bound row's. The item click handler, onHiddenChanged and the EventBus handler
                // all act on them.
                if (mFtRightBtnFrom == null) {
                    mFtRightBtnFrom = btnFrom;
                    mFtRightBtnTo = btnTo;
                }
                helper.setText(R.id.icr_name_from, item.getFromName(ischina));
                helper.setText(R.id.icr_name_to, item.getToName(ischina));
                if (mEditType == 0) {
                    helper.setText(R.id.icr_text_to, item.getTo_text());
                    helper.setText(R.id.icr_text_from, item.getFrom_text());
                } else {

                    // Splits the search text into one-character strings, e.g. "ab" becomes
                    // ["a","b"]; each text gets its own list and buffer, so whatever addChild does
                    // to them for the target text cannot carry into the source text.
                    List<String> mes_list = new ArrayList<>();
                    List<String> mes_list2 = new ArrayList<>();
                    for (int i = 0; i < mes.length(); i++) {
                        mes_list.add(mes.substring(i, i + 1));
                        mes_list2.add(mes.substring(i, i + 1));
                    }
                    StringBuffer strb = new StringBuffer("");
                    // addChild's output is parsed with Html.fromHtml, so it is shown as formatted
                    // markup rather than literal text.
                    helper.setText(R.id.icr_text_to, Html.fromHtml(addChild(item.getTo_text(), mes_list, strb).toString()));
                    strb = new StringBuffer("");
                    helper.setText(R.id.icr_text_from, Html.fromHtml(addChild(item.getFrom_text(), mes_list2, strb).toString()));
                }
                // In edit mode the row shows only its selection mark; the edit icon and both play
                // buttons are hidden, so taps go to selection.
                if (mType == 1) {
                    helper.getView(R.id.icr_modif_img).setVisibility(View.GONE);
                    helper.getView(R.id.icr_xuan_img).setVisibility(View.VISIBLE);
                    btnFrom.setVisibility(View.GONE);
                    btnTo.setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.icr_modif_img).setVisibility(View.VISIBLE);
                    helper.getView(R.id.icr_xuan_img).setVisibility(View.GONE);
                    btnFrom.setVisibility(View.VISIBLE);
                    btnTo.setVisibility(View.VISIBLE);
                }
                if (item.isGet()) {
                    helper.setImageResource(R.id.icr_xuan_img, R.drawable.collect__xuan_true);
                } else {
                    helper.setImageResource(R.id.icr_xuan_img, R.drawable.collect__xuan_false);
                }
                helper.setImageResource(R.id.icr_img_from, GetLanguageImage.getImage(item.getFrom_language()));
                helper.setImageResource(R.id.icr_img_to, GetLanguageImage.getImage(item.getTo_language()));
                helper.getView(R.id.icr_modif_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Posting to the search box's queue lets the keyboard close on a later
                        // pass before SetText3Activity is started with the row's texts and
                        // languages.
                        mFcEdit.post(new Runnable() {
                            @Override
                            public void run() {
                                KeyBoardUtil.closeKeybord(mFcEdit, mContext);
                                startActivity(new Intent(getActivity(), SetText3Activity.class)
                                        .putExtra("mText", item.getFrom_text())
                                        .putExtra("mTextTo", item.getTo_text())
                                        .putExtra("mTextLau", item.getFrom_language())
                                        .putExtra("mTextToLau", item.getTo_language()));
                            }
                        });
                    }
                });
                // Type 1 is treated as playing: a second tap stops speech and sets type 2.
                // Otherwise the button enters loading and speech starts with index 0, the value
                // that EventBus results carry in getObject to select the source button.
                btnFrom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mFtRightBtnFrom = helper.getView(R.id.ft_play_1);
                        if (mFtRightBtnFrom.getType() == 1) {
                            Text2VoiceService.over(getActivity());
                            mFtRightBtnFrom.setType(2);
                            return;
                        }
                        mFtRightBtnFrom.stateLoading(1000);
                        String play = item.getFrom_text();
                        Text2VoiceService.state(getActivity(), play, item.getFrom_voice(), 0);
                    }
                });
                btnTo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mFtRightBtnTo = helper.getView(R.id.ft_play_2);
                        if (mFtRightBtnTo.getType() == 1) {
                            Text2VoiceService.over(getActivity());
                            mFtRightBtnTo.setType(2);
                            return;
                        }
                        mFtRightBtnTo.stateLoading(1000);
                        String play = item.getTo_text();
                        // Index 1 routes the EventBus results for this speech to the target
                        // button.
                        Text2VoiceService.state(getActivity(), play, item.getTo_voice(), 1);
                    }
                });
            }
        };
        // In edit mode a tap flips the row's selection; otherwise any playback is stopped, both
        // tracked buttons are reset to type 2, the keyboard closes and the row opens in
        // SetText3Activity.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (mType == 1) {
                list.get(position).setGet(!list.get(position).isGet());
                mAdapter.notifyDataSetChanged();
            } else {
                mFtRightBtnFrom.setType(2);
                mFtRightBtnTo.setType(2);
                Text2VoiceService.over(getActivity());
                KeyBoardUtil.closeKeybord(mFcEdit, getActivity());
                startActivity(new Intent(getActivity(), SetText3Activity.class)
                        .putExtra("mText", list.get(position).getFrom_text())
                        .putExtra("mTextTo", list.get(position).getTo_text())
                        .putExtra("mTextLau", list.get(position).getFrom_language())
                        .putExtra("mTextToLau", list.get(position).getTo_language()));
            }
        });
        setRvLayoutManager(mFcRv);
        mFcRv.setAdapter(mAdapter);
        mFcRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting a drag closes the soft keyboard.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    KeyBoardUtil.closeKeybord(mFcEdit, getActivity());
            }
        });
        // Example: with 45 matching rows, pages 1 and 2 return 20 each and page 3 returns 5; the
        // next request returns nothing, so page_num drops back to 3 and no-more-data is set.
        // Resetting the toggle label means the next toggle selects every loaded row, including the
        // appended ones.
        mHomepageRefreshLayout.setOnLoadMoreListener(
                refreshLayout -> {
                    mFcModifClose.setText(getString(R.string.record_check_all));
                    page_num++;
                    List<CollectTable> li = CollectData.get(page_num, page_size, mes);
                    if (li == null || li.size() == 0) {
                        page_num--;
                        mHomepageRefreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        list.addAll(li);
                        if (mAdapter != null)
                            mAdapter.notifyDataSetChanged();
                    }
                    // Ends the loading indicator with no delay in both branches.
                    mHomepageRefreshLayout.finishLoadMore(0);
                }
        );

        mFcModifBtn.setOnClickListener(v -> {
            isModifty(true);
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        });
        // The label itself holds the toggle state: when it reads select-all, every loaded row is
        // marked and the label flips to deselect-all, and the reverse otherwise. Only rows already
        // in the list are affected.
        mFcModifClose.setOnClickListener(v -> {
            if (getString(R.string.record_check_all).equals(mFcModifClose.getText().toString())) {
                mFcModifClose.setText(getString(R.string.record_deselect_all));
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setGet(true);
                    }
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                }
            } else {
                mFcModifClose.setText(getString(R.string.record_check_all));
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setGet(false);
                    }
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                }
            }

        });
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isModifty(false);
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
            }
        });
        // Deletion runs only from the dialog's confirm button; cancel does nothing.
        mFcBomDeleteAll.setOnClickListener(v -> {
            ShowOkTitle mShow = new ShowOkTitle(getString(R.string.base_cancel), getString(R.string.base_determine), getString(R.string.record_close_data), getString(R.string.record_close_data_mes));
            mShow.setOnClick(new ShowOkTitle.addClickEvents() {
                @Override
                public void onClickCancel() {
                }

                @Override
                public void onClickDetermine() {
                    // After storage is cleared the list is reloaded, which shows the empty view,
                    // and then edit mode is left.
                    CollectData.deleteAll();
                    updata(true);
                    isModifty(false);
                }
            });
            mShow.show(getActivity());

        });
        mFcEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit re-queries from page 1 with the trimmed text; non-empty text switches
                // rows to highlighted rendering.
                mes = mFcEdit.getText().toString().trim();
                mEditType = mes.length() > 0 ? 1 : 0;
                list.clear();
                page_num = 1;
                list.addAll(CollectData.get(page_num, page_size, mes));
                // With no matches, the empty message depends on the total count: no saved data at
                // all versus no search result.
                if (list.size() == 0) {
                    mFcNoneLin.setVisibility(View.VISIBLE);
                    mHomepageRefreshLayout.setVisibility(View.GONE);
                    if (CollectData.getNumber() == 0) {
                        mFcNoneText.setText(getString(R.string.record_not_data));
                    } else {
                        mFcNoneText.setText(getString(R.string.collect_not_search));
                    }
                } else {
                    mHomepageRefreshLayout.setVisibility(View.VISIBLE);
                    mFcNoneLin.setVisibility(View.GONE);
                    mFcNoneText.setText(getString(R.string.record_not_data));
                }
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Returning false lets the editor's default action handling continue after the keyboard is
        // hidden.
        mFcEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {//判断是否是搜索键，是则隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            return false;
        });
        // Collects the marked rows among those loaded, deletes them, reloads and leaves edit mode;
        // with none marked, only a message is shown.
        rootView.findViewById(R.id.ll_del).setOnClickListener(v -> {
            List<CollectTable> li = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isGet()) {
                    li.add(list.get(i));
                }
            }
            if (li.size() > 0) {
                CollectData.delete(li);
                updata(true);
                isModifty(false);
            } else {
                show(getString(R.string.record_close_getnull));
            }

        });
    }

    /**
     * Switches between edit mode (true) and view mode (false) by swapping the two header bars, the
     * shadow image and the delete bar; callers then notify the adapter to redraw the rows.
     */
    private void isModifty(boolean ismodif) {
        if (ismodif) {
            mType = 1;
            rootView.findViewById(R.id.fc_edit_lin_one).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.fc_edit_lin_two).setVisibility(View.GONE);
            mFcBomYinying.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ll_del).setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mHomepageRefreshLayout.getLayoutParams();
            // Adds a 44dp bottom margin, converted to pixels, to the list container while the
            // delete bar is visible; view mode sets it back to 0.
            lp.setMargins(0, 0, 0, DensityUtil.dip2px(getActivity(), 44));
            mHomepageRefreshLayout.setLayoutParams(lp);
        } else {
            mType = 0;
            rootView.findViewById(R.id.fc_edit_lin_one).setVisibility(View.GONE);
            rootView.findViewById(R.id.fc_edit_lin_two).setVisibility(View.VISIBLE);
            mFcBomYinying.setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_del).setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mHomepageRefreshLayout.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            mHomepageRefreshLayout.setLayoutParams(lp);
            // Leaving edit mode drops every selection and resets the toggle label, so a later edit
            // mode starts with nothing marked.
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setGet(false);
            }
            mFcModifClose.setText(getString(R.string.record_check_all));
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            isModifty(false);
            mType = 0;
            updata(true);
            mFcRv.scrollToPosition(0);
        } else {
            if (mFtRightBtnFrom != null)
                mFtRightBtnFrom.setType(2);
            if (mFtRightBtnTo != null)
                mFtRightBtnTo.setType(2);
            Text2VoiceService.over(getActivity());
        }
    }

    @Subscribe
    public void onEventMainThread(Evenbus eb) {
        // The play buttons are those last tapped; events of other screens (same tags) are left alone.
        if (mFtRightBtnFrom == null || mFtRightBtnTo == null || !isResumed() || isHidden()) return;
        if (eb.getCode() == 3) {
            // nothing to do for this event
        } else if (eb.getCode() == 4) {
            // The result counts only when it names button 0 or 1; then both buttons are reset, and
            // a failure shows a network or playback message depending on connectivity.
            if (eb.getObject() == null || (((int) eb.getObject()) != 0 && 1 != (int) eb.getObject())) {
                return;
            }
            mFtRightBtnFrom.setType(2);
            mFtRightBtnTo.setType(2);
            if (!eb.isOk()) {
                if (!isNetworkAvailable())
                    show(getString(R.string.setting_updata_notwork));
                else
                    show(getString(R.string.base_playback_failed));
            }
        } else if (eb.getCode() == 5) {
            // The duration from the event is multiplied by 1000 before it reaches the button, e.g.
            // 3 becomes 3000.
            if (((int) eb.getObject()) == 0) {
                mFtRightBtnFrom.setDuration(eb.getLong() * 1000, null);

            } else if (1 == (int) eb.getObject()) {
                mFtRightBtnTo.setDuration(eb.getLong() * 1000, null);
            }
        } else if (eb.getCode() == 2) {
            // Code 2 resets only the button named by the index and shows the event's message.
            if (((int) eb.getObject()) == 0) {
                mFtRightBtnFrom.setType(2);
                show(eb.getMes());
            } else if (1 == (int) eb.getObject()) {
                mFtRightBtnTo.setType(2);
                show(eb.getMes());
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the register call in onCreateView, which runs again whenever the view is
        // recreated.
        EventBus.getDefault().unregister(this);
    }
}
