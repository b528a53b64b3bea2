/*
 * Shows the saved translation records from RecordData as a paged, searchable RecyclerView list,
 * where either side of a record can be played through Text2VoiceService. The selection mode lets
 * records be deleted one by one or all at once. onCreateView builds the view once and calls
 * initView, which loads page 1 and sets up all listeners. The shared list backs the adapter and is
 * refilled in place by updata, the search watcher and load-more, each of which then notifies the
 * adapter. Playback progress arrives as EventBus events in onEventMainThread, which updates the
 * two tracked CountDownProgressBar fields. The fragment registers with EventBus in onCreateView
 * and unregisters in onDestroyView.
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
import com.meltavio.translator.greendao.data.RecordData;
import com.meltavio.translator.greendao.table.RecordTable;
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

public class Record2Fragment extends BaseFragment {
    private SmartRefreshLayout mHomepageRefreshLayout;
    /**
     * The 1-based page last fetched from RecordData. Every reload resets it to 1, and it is rolled
     * back when a load-more returns nothing.
     */
    private int page_num = 1;
    private static final int page_size = 20;
    /**
     * Backs the adapter, which holds this same reference, so it is cleared and refilled in place
     * and never replaced.
     */
    private List<RecordTable> list = new ArrayList<>();
    private TextView mFcModifClose;
    private TextView mFcModifBtn;
    private LinearLayout mFcNoneLin;
    private RecyclerView mFcRv;
    private ImageView mFcBomYinying;
    private View rootView;
    private BaseQuickAdapter<RecordTable, MRvBaseViewHolder> mAdapter;
    private int mType = 0; // 0 正常，1修改
    /**
     * Set to 1 while the trimmed search text is non-empty. Rows are then rendered through addChild
     * and Html.fromHtml instead of as plain text.
     */
    private int mEditType = 0;
    private EditText mFcEdit;
    /**
     * The trimmed search text passed to every RecordData.get call, so load-more keeps paging
     * within the current filter. It is empty when nothing is typed.
     */
    private String mes = "";
    /**
     * The play buttons that onEventMainThread and the row-tap handler act on.
     */
    private CountDownProgressBar mFtRightBtnFrom;
    private CountDownProgressBar mFtRightBtnTo;
    private TextView mFcBomDeleteAll, mFcNoneText;

    /**
     * Plain factory that takes no arguments.
     */
    public static Record2Fragment getInstance(){
        return new Record2Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once per instance. When it is reused, it must be detached from
        // its old parent, because Android throws if a view that already has a parent is added
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_record2, null);
        }
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        // Each new view starts in normal mode with freshly bound listeners. EventBus throws if the
        // same subscriber registers twice, so this registration depends on the unregister in
        // onDestroyView.
        mType = 0;
        initView();
        EventBus.getDefault().register(this);
        return rootView;
    }

    /**
     * Reloads page 1 with the current filter. Whether the empty view shows depends on the total
     * RecordData.getNumber(), not on the filtered result. resetNoMoreData re-enables load-more
     * after an earlier "no more data" footer.
     */
    private void updata(boolean isupdata) {
        page_num = 1;
        list.clear();
        if (RecordData.getNumber() == 0) {
            mFcNoneLin.setVisibility(View.VISIBLE);
            mHomepageRefreshLayout.setVisibility(View.GONE);
        } else {
            mFcNoneLin.setVisibility(View.GONE);
            mHomepageRefreshLayout.setVisibility(View.VISIBLE);

            list.addAll(RecordData.get(page_num, page_size, mes));
            if (mAdapter != null) {
                if (isupdata) {
                    mAdapter.notifyDataSetChanged();
                }
            }
            mHomepageRefreshLayout.resetNoMoreData();
        }
    }

    /**
     * True when User.getSystemType returns "0" or "1". It is passed to getFromName and getToName
     * for every row.
     */
    private boolean ischina=false;

    private void initView() {
        mFcNoneText = (TextView) rootView.findViewById(R.id.fc_none_text);
        mFcModifClose = rootView.findViewById(R.id.tv_check_all);
        mFcModifBtn = rootView.findViewById(R.id.fc_modif_btn);
        mFcBomDeleteAll = rootView.findViewById(R.id.fc_bom_delete_all);
        mFcEdit = rootView.findViewById(R.id.fc_edit);
        mFcNoneLin = rootView.findViewById(R.id.fc_none_lin);
        mHomepageRefreshLayout = rootView.findViewById(R.id.homepage_refreshLayout);
        mFcRv = rootView.findViewById(R.id.fc_rv);
        mFcBomYinying = rootView.findViewById(R.id.fc_bom_yinying);

        String sys = User.getSystemType(getActivity());
        if ("0".equals(sys) || "1".equals(sys)){
            ischina=true;
        }
        // 设置是否下拉刷新
        mHomepageRefreshLayout.setEnableRefresh(false);
        //历史
        updata(false);

        mAdapter = new BaseQuickAdapter<RecordTable, MRvBaseViewHolder>(R.layout.item_collect_rv, list) {
            @Override
            protected void convert(MRvBaseViewHolder helper, RecordTable item, int num) {
                //左播放
                CountDownProgressBar btnFrom = (CountDownProgressBar) helper.getView(R.id.ft_play_1);
                //右播放
                CountDownProgressBar btnTo = (CountDownProgressBar) helper.getView(R.id.ft_play_2);
                // The fields follow a tapped button (see its click), so binding other rows while
                // one plays leaves them alone; until a tap they hold the first bound row's.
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
                    // In search mode the query is split into one-character strings, so "ab"
                    // becomes ["a","b"]. Each side gets its own list and buffer so the two
                    // addChild calls share no state.
                    List<String> mes_list = new ArrayList<>();
                    List<String> mes_list2 = new ArrayList<>();
                    for (int i = 0; i < mes.length(); i++) {
                        mes_list.add(mes.substring(i, i + 1));
                        mes_list2.add(mes.substring(i, i + 1));
                    }
                    StringBuffer strb = new StringBuffer("");
                    helper.setText(R.id.icr_text_to,
                            Html.fromHtml(addChild(item.getTo_text(), mes_list, strb).toString()));
                    StringBuffer strb2 = new StringBuffer("");
                    helper.setText(R.id.icr_text_from,
                            Html.fromHtml(addChild(item.getFrom_text(), mes_list2, strb2).toString()));
                }

                // icr_modif_img stays INVISIBLE in both modes; only the icr_xuan_img checkbox
                // switches between VISIBLE (selection mode) and GONE.
                if (mType == 1) {
                    helper.getView(R.id.icr_modif_img).setVisibility(View.INVISIBLE);
                    helper.getView(R.id.icr_xuan_img).setVisibility(View.VISIBLE);
                } else {
                    helper.getView(R.id.icr_modif_img).setVisibility(View.INVISIBLE);
                    helper.getView(R.id.icr_xuan_img).setVisibility(View.GONE);
                }
                // The checkbox image reflects isGet, the flag that select-all, the delete button
                // and isModifty also read or reset.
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
                        mFcEdit.post(new Runnable() {
                            @Override
                            public void run() {
                                //关闭键盘
                                KeyBoardUtil.closeKeybord(mFcEdit, mContext);
                            }
                        });
                    }
                });
                // When the button reports type 1, a tap stops speech and sets it back to 2.
                // Otherwise it shows loading for 1000 and asks the service to speak the source
                // text on channel 0. That 0, or 1 for the target side, comes back as
                // eb.getObject() and routes events to the matching button.
                btnFrom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Pointing the field at this row's button makes later playback events
                        // update the button that was actually tapped.
                        mFtRightBtnFrom = (CountDownProgressBar) helper.getView(R.id.ft_play_1);
                        if (mFtRightBtnFrom.getType() == 1) {
                            Text2VoiceService.over(getActivity());
                            mFtRightBtnFrom.setType(2);
                        } else {
                            mFtRightBtnFrom.stateLoading(1000);
                            String text = item.getFrom_text();
                            Text2VoiceService.state(getActivity(), text, item.getFrom_voice(), 0);
                        }
                    }
                });
                // Same as the left button but for the target text, using channel 1 and the
                // mFtRightBtnTo field.
                btnTo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mFtRightBtnTo = (CountDownProgressBar) helper.getView(R.id.ft_play_2);
                        if (mFtRightBtnTo.getType() == 1) {
                            Text2VoiceService.over(getActivity());
                            mFtRightBtnTo.setType(2);
                        } else {
                            mFtRightBtnTo.stateLoading(1000);
                            String text = item.getTo_text();
                            Text2VoiceService.state(getActivity(), text, item.getTo_voice(), 1);
                        }
                    }
                });
            }
        };
        // In selection mode a tap flips that record's isGet. Otherwise both tracked buttons are
        // reset, speech is stopped, the keyboard is hidden and SetText3Activity opens with both
        // texts and languages. The buttons are non-null here because the first bound row sets
        // them.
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
                // Only the start of a drag has an effect, which is hiding the keyboard; settling
                // and idle do nothing.
                switch (newState) {
                    //自动滚动到某个位置的状态
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                    //滚动时recycerview的状态
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        KeyBoardUtil.closeKeybord(mFcEdit, getActivity());
                        break;
                    //完全停止状态
                    case RecyclerView.SCROLL_STATE_IDLE:
                        break;
                }
            }
        });
        // Pre-increments the page, so with page 1 shown it fetches page 2. An empty or null result
        // rolls page_num back to 1 and marks no more data. finishLoadMore(0) ends the loading
        // state in both cases. The label returns to check-all because appended rows are not
        // covered by an earlier select-all.
        mHomepageRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            mFcModifClose.setText(getString(R.string.record_check_all));
            List<RecordTable> li = RecordData.get(++page_num, page_size, mes);
            if (li != null && li.size() != 0) {
                list.addAll(li);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                page_num--;
                mHomepageRefreshLayout.finishLoadMoreWithNoMoreData();
            }
            mHomepageRefreshLayout.finishLoadMore(0);
        });

        // Enters selection mode; the refresh makes every visible row show its checkbox.
        mFcModifBtn.setOnClickListener(v -> {
            isModifty(true);
            if (mAdapter != null){
                mAdapter.notifyDataSetChanged();
            }
        });
        mFcModifClose.setOnClickListener(v -> {
            // The label text doubles as the toggle state. Showing check-all means mark every
            // loaded row and flip the label; otherwise clear every loaded row. Pages not yet
            // loaded are never touched.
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
        // Shows a confirmation dialog. Only the confirm button wipes every record, reloads (the
        // empty view then appears because the count is 0) and leaves selection mode.
        mFcBomDeleteAll.setOnClickListener(v -> {
            ShowOkTitle mShow = new ShowOkTitle(getString(R.string.base_cancel), getString(R.string.base_determine), getString(R.string.record_close_data), getString(R.string.record_close_data_mes));
            mShow.setOnClick(new ShowOkTitle.addClickEvents() {
                @Override
                public void onClickCancel() {

                }

                @Override
                public void onClickDetermine() {
                    RecordData.deleteAll();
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
                // Every text change re-queries page 1 with the trimmed text. The empty-view
                // message tells apart having no records at all from having no matches for the
                // query.
                mes = mFcEdit.getText().toString().trim();
                mEditType = mes.length() > 0 ? 1 : 0;
                list.clear();
                page_num = 1;
                list.addAll(RecordData.get(page_num, page_size, mes));
                if (list.size() == 0) {
                    mFcNoneLin.setVisibility(View.VISIBLE);
                    mHomepageRefreshLayout.setVisibility(View.GONE);
                    if (RecordData.getNumber() == 0) {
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
        //监听虚拟键盘完成事件
        mFcEdit.setOnEditorActionListener((v, actionId, event) -> {
            // The search key only hides the keyboard. Returning false leaves the event to the
            // default editor handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //隐藏虚拟键盘
                InputMethodManager manager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
                manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            return false;
        });
        // Collects the flagged rows from the loaded pages only, deletes them, reloads page 1 and
        // leaves selection mode. With nothing flagged it just shows a message.
        rootView.findViewById(R.id.ll_del).setOnClickListener(v -> {
            List<RecordTable> li = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isGet()) {
                    li.add(list.get(i));
                }
            }
            if (li.size() > 0) {
                RecordData.delete(li);
                updata(true);
                isModifty(false);
            } else {
                show(getString(R.string.record_close_getnull));
            }
        });
    }

    /**
     * With true, sets mType to 1, shows the selection header and delete bar, and gives the list a
     * 44dp bottom margin while the bar is visible. With false, it reverses all of that, clears
     * every loaded isGet flag and resets the check-all label. Callers must notify the adapter
     * themselves.
     */
    private void isModifty(boolean ismodif) {
        if (ismodif) {
            mType = 1;
            rootView.findViewById(R.id.fc_edit_lin_one).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.fc_edit_lin_two).setVisibility(View.GONE);
            mFcBomYinying.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ll_del).setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mHomepageRefreshLayout.getLayoutParams();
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
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setGet(false);
            }
            mFcModifClose.setText(getString(R.string.record_check_all));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shown again: leave selection mode, reload page 1 and scroll to the top. Hidden: reset
        // both buttons and stop speech so playback does not go on while the fragment is hidden.
        if (!hidden) {
            isModifty(false);
            mType = 0;
            updata(true);
            mFcRv.scrollToPosition(0);
        } else {
            if (mFtRightBtnFrom != null) {
                mFtRightBtnFrom.setType(2);
            }
            if (mFtRightBtnTo != null) {
                mFtRightBtnTo.setType(2);
            }
            Text2VoiceService.over(getActivity());
        }
    }

    @Subscribe
    public void onEventMainThread(Evenbus eb) {
        // The play buttons are those last tapped; events of other screens (same tags) are left alone.
        if (mFtRightBtnFrom == null || mFtRightBtnTo == null || !isResumed() || isHidden()) return;
        // Code 4 with side 0 or 1 resets both buttons. If eb.isOk() is false, it shows a
        // no-network or playback-failed message depending on connectivity.
        if (eb.getCode() == 4) {
            if (eb.getObject() != null) {
                if (((int) eb.getObject()) == 0 || 1 == ((int) eb.getObject())) {
                    mFtRightBtnFrom.setType(2);
                    mFtRightBtnTo.setType(2);
                    if (!eb.isOk()) {
                        if (!isNetworkAvailable()) {
                            show(getString(R.string.setting_updata_notwork));
                        } else {
                            show(getString(R.string.base_playback_failed));
                        }
                    }
                }
            }
        } else if (eb.getCode() == 5) {
            // Code 5 sets the countdown for that side from eb.getLong() times 1000, so 3 gives
            // 3000.
            if (((int) eb.getObject()) == 0) {//左侧
                mFtRightBtnFrom.setDuration(eb.getLong() * 1000, null);
            } else if (1 == ((int) eb.getObject())) {//右侧
                mFtRightBtnTo.setDuration(eb.getLong() * 1000, null);
            }
        } else if (eb.getCode() == 2) {
            // Code 2 resets only the addressed side's button and shows eb.getMes(). Side values
            // other than 0 or 1 are ignored.
            if (((int) eb.getObject()) == 0) {//左侧
                mFtRightBtnFrom.setType(2);
                show(eb.getMes());
            } else if (1 == ((int) eb.getObject())) {//右侧
                mFtRightBtnTo.setType(2);
                show(eb.getMes());
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so a recreated view can register again
        // without EventBus throwing.
        EventBus.getDefault().unregister(this);
    }
}
