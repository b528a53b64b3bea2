/*
 * Shows the stored translation history as a paged list with two modes: a search mode that filters
 * and highlights rows, and a multi-select mode whose bottom bar deletes or collects the ticked
 * rows. The shared list is the adapter's data. updata, the search watcher and the load-more
 * listener refill or extend it in pages of 20, tracked by page_num and always filtered by the
 * current search text in mes. Two flags steer how rows are drawn: mType chooses between a row's
 * open icon and its tick box, and mEditType chooses between plain and highlighted text. isModifty
 * and isSetEditText switch these modes together with their views, and isModifty also posts a
 * code-7 Evenbus event to show or hide the home tab. initView must bind the views before any of
 * these helpers run.
 */
package com.meltavio.translator.ui.fragment;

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
import com.meltavio.translator.greendao.data.RecordData;
import com.meltavio.translator.greendao.table.RecordTable;
import com.meltavio.translator.other.DensityUtil;
import com.meltavio.translator.other.SP;
import com.meltavio.translator.show.ShowOkTitle;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RecordFragment extends BaseFragment {

    /**
     * Kept across view recreations so the layout is inflated only once per fragment instance.
     */
    private View rootView;
    /**
     * 1-based index of the last page appended to list, reset to 1 whenever the list is refilled
     * from the start.
     */
    private int page_num = 1;
    /**
     * Handed to the adapter once and only mutated in place, so notifyDataSetChanged is enough to
     * show changes.
     */
    private List<RecordTable> list = new ArrayList<>();

    private BaseQuickAdapter<RecordTable, MRvBaseViewHolder> mAdapter;

    private int mType = 0;//0：正常  1：编辑
    private static final int page_size = 20;
    private int mEditType = 0;// 0: 正常开启        1：搜索编辑开启
    /**
     * The trimmed search text that every RecordData.get query is filtered by; it is reset to an
     * empty string when search closes.
     */
    private String mes = "";//记录查询 的 字符串
    private boolean ischina = false;//系统类型为 0 或 1 时为 true


    private View mBaesTopView;                     //状态栏占位图

    private TextView mFcModifClose;      //全选 / 取消全选按钮
    private TextView mFcModifBtn;          //编辑按钮
    private LinearLayout mFcEditLinOne;       //搜索输入 Lin
    private EditText mFcEdit;
    private TextView mFcEditClose;      //搜索取消按钮
    private LinearLayout mFcEditLinTwo;       //搜索试图LIn
    private LinearLayout mFcNoneLin;
    private TextView mFcNoneText;
    private SmartRefreshLayout mHomepageRefreshLayout;       //刷新控件
    private RecyclerView mFcRv;

    private ImageView mFcBomYinying;
    private RelativeLayout mFcBomLin;                  //底部C框
    private ImageView mFcBomDelete;      //删除
    private ImageView mFcBomCollect;     //收藏
    private TextView mFcBomDeleteAll;   //删除全部
    private LinearLayout mFcTopLin;
    /**
     * Returns a new instance with no arguments, so all state starts from the field defaults.
     */
    public static RecordFragment getInstance(){
        return new RecordFragment();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout is reused on later calls, but initView still runs every time,
        // rebinding the same views and replacing the adapter and all listeners.
        if (rootView==null) {
            rootView = inflater.inflate(R.layout.fragment_record,null);
        }
        // A view can have only one parent, and the container would throw when adding a view that
        // is still attached, so it is detached first.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup!=null){
            viewGroup.removeView(rootView);
        }
        // A newly created view always starts in normal mode, not multi-select.
        mType=0;
        initView();
        EventBus.getDefault().post(new Evenbus(7,"显示首页Tab",View.VISIBLE));
        // Paired with the unregister call in onDestroyView, so there is one registration per view
        // lifecycle.
        EventBus.getDefault().register(this);
        return rootView;
    }


    @Subscribe
    public void onEventMainThread(Evenbus eb){

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, the list is reloaded from page 1 and scrolled to
        // the top, and the tab bar is restored.
        if (!hidden){
            // Leaves multi-select mode with its bottom bar, not only the mode flag.
            isModifty(false);
            updata(true);
            mFcRv.scrollToPosition(0);
            EventBus.getDefault().post(new Evenbus(7,"显示首页Tab",View.VISIBLE));
        }
    }

    /**
     * Restarts paging and refills list with page 1 of the current search. The empty view is chosen
     * by the total stored count, not by the filtered result. With isupdata false the adapter is
     * not notified, which is how initView fills the list before the adapter is built. For example,
     * with 45 stored records and mes empty, list ends up with rows 1 to 20 and page_num is 1.
     */
    private void updata(boolean isupdata){
        page_num=1;
        list.clear();
        if (RecordData.getNumber()==0){
            mFcNoneLin.setVisibility(View.VISIBLE);
            mHomepageRefreshLayout.setVisibility(View.GONE);
        }else{
            mFcNoneLin.setVisibility(View.GONE);
            mHomepageRefreshLayout.setVisibility(View.VISIBLE);
            list.addAll( RecordData.get(page_num,page_size,mes));
            if (mAdapter!=null && isupdata){
                mAdapter.notifyDataSetChanged();
            }
            mHomepageRefreshLayout.resetNoMoreData();
        }
    }

    private void initView() {

        // Every view is looked up again here because initView runs on each onCreateView.
        mBaesTopView = rootView.findViewById(R.id.baes_top_view);

        mFcTopLin = rootView.findViewById(R.id.fc_top_lin);
        mFcModifClose = rootView.findViewById(R.id.fc_modif_close);
        mFcModifBtn = rootView.findViewById(R.id.fc_modif_btn);
        mFcEditLinOne = rootView.findViewById(R.id.fc_edit_lin_one);
        mFcEdit = rootView.findViewById(R.id.fc_edit);
        mFcEditClose = rootView.findViewById(R.id.fc_edit_close);
        mFcEditLinTwo = rootView.findViewById(R.id.fc_edit_lin_two);
        mFcNoneLin = rootView.findViewById(R.id.fc_none_lin);
        mFcNoneText = rootView.findViewById(R.id.fc_none_text);
        mHomepageRefreshLayout = rootView.findViewById(R.id.homepage_refreshLayout);
        mFcRv = rootView.findViewById(R.id.fc_rv);

        mFcBomYinying = rootView.findViewById(R.id.fc_bom_yinying);
        mFcBomLin = rootView.findViewById(R.id.fc_bom_lin);
        mFcBomDelete = rootView.findViewById(R.id.fc_bom_delete);
        mFcBomCollect = rootView.findViewById(R.id.fc_bom_collect);
        mFcBomDeleteAll = rootView.findViewById(R.id.fc_bom_delete_all);

        // A system type of "0" or "1" sets ischina, which is then passed to getFromName and
        // getToName for every row; any other value leaves the flag unchanged.
        String sys = User.getSystemType(getActivity());
        if ("0".equals(sys) || "1".equals(sys)){
            ischina=true;
        }
        // Pull-to-refresh is turned off; the refresh layout is used only for loading more at the
        // bottom.
        mHomepageRefreshLayout.setEnableRefresh(false);
        isShowTopView(mBaesTopView);
        updata(false);
        // Each row is drawn from the current mType and mEditType, so notifyDataSetChanged is how a
        // mode switch reaches the rows already on screen.
        mAdapter=new BaseQuickAdapter<RecordTable, MRvBaseViewHolder>(R.layout.item_collect_rv,list) {
            @Override
            protected void convert(MRvBaseViewHolder helper, RecordTable item, int num) {
                helper.setText(R.id.icr_name_from,item.getFromName(ischina));
                helper.setText(R.id.icr_name_to,item.getToName(ischina));
                // In normal mode the texts are shown as they are. In search mode, mes is split
                // into one-character strings, so "ab" becomes ["a","b"], and each text passes
                // through addChild with its own list and a fresh buffer. The result is parsed with
                // Html.fromHtml, so any markup it contains is rendered.
                if (mEditType==0){
                    helper.setText(R.id.icr_text_to,item.getTo_text());
                    helper.setText(R.id.icr_text_from,item.getFrom_text());
                }else{

                    List<String> mes_list = new ArrayList<>();
                    List<String> mes_list2 = new ArrayList<>();
                    for (int i = 0; i <mes.length() ; i++) {
                        mes_list.add(mes.substring(i,i+1));
                        mes_list2.add(mes.substring(i,i+1));
                    }
                    StringBuffer strb = new StringBuffer("");
                    helper.setText(R.id.icr_text_to,Html.fromHtml(addChild(item.getTo_text(),mes_list,strb).toString()));
                    StringBuffer strb2 = new StringBuffer("");
                    helper.setText(R.id.icr_text_from,Html.fromHtml(addChild(item.getFrom_text(),mes_list2,strb2).toString()));
                }
                // In multi-select mode the open icon gives way to the tick box, whose image
                // follows the row's isGet flag.
                if (mType==1){
                    helper.getView(R.id.icr_modif_img).setVisibility(View.GONE);
                    helper.getView(R.id.icr_xuan_img).setVisibility(View.VISIBLE);
                }else{
                    helper.getView(R.id.icr_modif_img).setVisibility(View.VISIBLE);
                    helper.getView(R.id.icr_xuan_img).setVisibility(View.GONE);
                }
                if (item.isGet()){
                    helper.setImageResource(R.id.icr_xuan_img, R.drawable.collect__xuan_true);
                }else{
                    helper.setImageResource(R.id.icr_xuan_img, R.drawable.collect__xuan_false);
                }
                helper.setImageResource(R.id.icr_img_from, GetLanguageImage.getImage(item.getFrom_language()));
                helper.setImageResource(R.id.icr_img_to, GetLanguageImage.getImage(item.getTo_language()));

                // The listener is rebuilt on every bind so that it captures this row's item, which
                // is posted in a code-10 event tagged "MainActivity-Record".
                helper.getView(R.id.icr_modif_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new Evenbus(10,"先跳转到MainActivity再跳转到文本翻译",item,"MainActivity-Record"));
                    }
                });
            }
        };
        // Taps only toggle selection in multi-select mode. Unticking any row sets the header back
        // to check-all, so its next tap ticks everything instead of clearing. For example, with
        // all rows ticked, unticking one row changes the label from deselect-all to check-all.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (mType==1){
                list.get(position).setGet(!list.get(position).isGet());
                if (!list.get(position).isGet() && !getString(R.string.record_check_all).equals(mFcModifClose.getText().toString())){
                    mFcModifClose.setText(getString(R.string.record_check_all));
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        setRvLayoutManager(mFcRv);
        mFcRv.setAdapter(mAdapter);


        /**
         * 底部刷新触发事件
         */
        mFcModifClose.setVisibility(View.GONE);
        // Appends the next page for the same mes and resets the header to check-all, so a later
        // select-all covers the new rows too. An empty page rolls page_num back and marks no more
        // data. For example, with 45 records, pages 1 to 3 hold 20, 20 and 5 rows; page 4 comes
        // back empty and page_num returns to 3. finishLoadMore(0) ends the loading state with no
        // delay in both cases.
        mHomepageRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            mFcModifClose.setText(getString(R.string.record_check_all));
            ++page_num;
            List<RecordTable> li = RecordData.get(page_num,page_size,mes);
            if (li==null || li.size()==0){
                --page_num;
                mHomepageRefreshLayout.finishLoadMoreWithNoMoreData();
            }else{
                list.addAll(li);
                if (mAdapter!=null){
                    mAdapter.notifyDataSetChanged();
                }
            }
            mHomepageRefreshLayout.finishLoadMore(0);
        });

        /*
         *
         * 全选 或者是取消全选
         */
        mFcModifClose.setOnClickListener(v -> {
            // The label itself holds the state: if it reads check-all, every loaded row is ticked;
            // otherwise every loaded row is unticked. Rows on pages not yet loaded are never
            // touched.
            if (getString(R.string.record_check_all).equals(mFcModifClose.getText().toString())){
                mFcModifClose.setText(getString(R.string.record_deselect_all));
                if (list!=null && list.size()>0){
                    for (int i = 0; i <list.size() ; i++) {
                        list.get(i).setGet(true);
                    }
                    if (mAdapter!=null){
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }else {
                mFcModifClose.setText(getString(R.string.record_check_all));
                if (list!=null && list.size()>0){
                    for (int i = 0; i <list.size() ; i++) {
                        list.get(i).setGet(false);
                    }
                    if (mAdapter!=null){
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        /**
         *  编辑按钮 点击事件
         */
        mFcModifBtn.setOnClickListener(v -> {
            // Toggles on the trimmed label: the record_compile text enters multi-select and any
            // other text leaves it. The adapter is then redrawn so every row shows or hides its
            // tick box.
            if (getString(R.string.record_compile).equals(mFcModifBtn.getText().toString().trim())){
                isModifty(true);
            }else{
                isModifty(false);
            }
            if (mAdapter!=null){
                mAdapter.notifyDataSetChanged();
            }
        });


        /**
         *  删除全部 按钮 点击事件
         */
        mFcBomDeleteAll.setOnClickListener(v -> {
            // Nothing is deleted until the dialog is confirmed. On confirm, every stored record is
            // removed and updata shows the empty view, because the count is now 0; then
            // multi-select and any open search are closed.
            ShowOkTitle mShow = new ShowOkTitle(getString(R.string.base_cancel), getString(R.string.base_determine),
                    getString(R.string.record_close_data), getString(R.string.record_close_data_mes));
            mShow.setOnClick(new ShowOkTitle.addClickEvents() {
                @Override
                public void onClickCancel() {

                }
                @Override
                public void onClickDetermine() {
                    RecordData.deleteAll();
                    updata(true);
                    isModifty(false);
                    if (mEditType!=0){
                        isSetEditText(false);
                    }
                }
            });
            mShow.show(getActivity());
        });


        /**
         * 删除带勾数据
         */
        mFcBomDelete.setOnClickListener(v -> {
            // Gathers the ticked rows among the loaded pages and deletes them from storage, then
            // reloads page 1 and leaves multi-select. If nothing is ticked, a message is shown and
            // multi-select stays on.
            List<RecordTable> li = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isGet()){
                    li.add(list.get(i));
                }
            }
            if (li.size()>0){
                RecordData.delete(li);
                updata(true);
                isModifty(false);
                if (mEditType!=0){
                    isSetEditText(false);
                }
            }else{
                show(getString(R.string.record_close_getnull));
            }
        });

        /*
		 *
		 * 搜索框 出现事件
		 */
        mFcEditLinTwo.setOnClickListener(v -> isSetEditText(true));

        /*
		 *
		 * 搜索框 关闭事件
		 */
        mFcEditClose.setOnClickListener(v -> isSetEditText(false));

        /*
		 *
		 * 搜索监听事件
		 */
        mFcEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change re-queries page 1 with the trimmed text. This also runs when
                // isSetEditText(false) clears the field, which reloads the list without a filter.
                // The empty message tells apart having no records at all from having no matches.
                mes=mFcEdit.getText().toString().trim();
                list.clear();
                page_num=1;
                list.addAll( RecordData.get(page_num,page_size,mes));
                // Paging restarts, so an earlier no-more-data state no longer holds.
                mHomepageRefreshLayout.resetNoMoreData();
                if (list.size()==0){
                    mFcNoneLin.setVisibility(View.VISIBLE);
                    mHomepageRefreshLayout.setVisibility(View.GONE);
                    if (RecordData.getNumber()==0){
                        mFcNoneText.setText(getString(R.string.record_not_data));
                    }else{
                        mFcNoneText.setText(getString(R.string.collect_not_search));
                    }
                }else{
                    mHomepageRefreshLayout.setVisibility(View.VISIBLE);
                    mFcNoneLin.setVisibility(View.GONE);
                    mFcNoneText.setText(getString(R.string.record_not_data));
                }
                if (mAdapter!=null){
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        /*
		 *
		 * 搜索框 监听搜索键
		 */
        mFcEdit.setOnEditorActionListener((v, actionId, event) -> {
            // The search key only hides the keyboard, because filtering already happened in the
            // text watcher. Returning false leaves the key to the editor's default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            return false;
        });

        /**
         *  底部收藏 点击事件
         */
        mFcBomCollect.setOnClickListener(v -> {
            // A non-empty tag marks the collect button as already used. Tapping it again just
            // resets the icon and closes multi-select and search, without touching stored data.
            if (v.getTag()!=null && v.getTag().toString().length()>0) {
                v.setTag("");
                mFcBomCollect.setImageResource(R.drawable.main_home_tb_collect_false);
                isModifty(false);
                if (mEditType!=0){
                    isSetEditText(false);
                }
            }else{
                // The ticked loaded rows are passed to CollectData.set. With none ticked, a
                // message is shown and nothing else changes.
                List<RecordTable> li = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isGet()){
                        li.add(list.get(i));
                    }
                }
                if (li.size()>0){
                    v.setTag("true");
                    mFcBomCollect.setImageResource(R.drawable.main_home_tb_collect_true);
                    CollectData.set(li);
                    isModifty(false);
                    if (mEditType!=0){
                        isSetEditText(false);
                    }
                    if (mAdapter!=null){
                        mAdapter.notifyDataSetChanged();
                    }
                    show(getString(R.string.record_set_collect_ok));
                }else{
                    show(getString(R.string.record_getnull));
                }
            }
        });
    }



    /**
     * Opening search shows the input, hides the top bar that holds the edit button, and raises the
     * keyboard. Closing clears mes and the field; clearing the field fires the text watcher, which
     * reloads the unfiltered first page.
     */
    private void isSetEditText(boolean isset){
        if (isset){
            mEditType = 1;
            mFcEditLinTwo.setVisibility(View.GONE);
            mFcEditLinOne.setVisibility(View.VISIBLE);
            mFcTopLin.setVisibility(View.GONE);
            showSoftInputFromWindow(mFcEdit, true);
        }else {
            mEditType= 0;
            mFcEditLinTwo.setVisibility(View.VISIBLE);
            mFcEditLinOne.setVisibility(View.GONE);
            mFcTopLin.setVisibility(View.VISIBLE);
            mes="";
            mFcEdit.setText(mes);
            showSoftInputFromWindow(mFcEdit, false);
        }
    }

    /**
     * Entering multi-select hides the home tab, shows the select-all button and bottom bar, and
     * lifts the list by 44 dp, converted to pixels by DensityUtil, so the bar does not cover the
     * last rows. Leaving reverses all of this, resets the collect button's tag and icon, and
     * unticks every loaded row. It never notifies the adapter itself; callers redraw.
     */
    private void isModifty(boolean ismodif){
        if (ismodif){
            EventBus.getDefault().post(new Evenbus(7,"隐藏首页Tab",View.GONE));
            mType=1;
            mFcModifBtn.setText(getString(R.string.record_accomplish));
            mFcModifClose.setText(getString(R.string.record_check_all));
            mFcModifClose.setVisibility(View.VISIBLE);
            mFcBomYinying.setVisibility(View.VISIBLE);
            mFcBomLin.setVisibility(View.VISIBLE);
            // The params are cast to RelativeLayout.LayoutParams, so the refresh layout must stay
            // a child of a RelativeLayout.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mHomepageRefreshLayout.getLayoutParams();
            lp.setMargins(0, 0, 0, DensityUtil.dip2px(getActivity(),44));
            mHomepageRefreshLayout.setLayoutParams(lp);
        }else{
            mFcBomCollect.setTag("");
            mFcBomCollect.setImageResource(R.drawable.main_home_tb_collect_false);
            EventBus.getDefault().post(new Evenbus(7,"显示首页Tab",View.VISIBLE));
            mType=0;
            mFcModifBtn.setText(getString(R.string.record_compile));
            mFcModifClose.setVisibility(View.GONE);
            mFcBomYinying.setVisibility(View.GONE);
            mFcBomLin.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mHomepageRefreshLayout.getLayoutParams();
            lp.setMargins(0, 0, 0,0);
            mHomepageRefreshLayout.setLayoutParams(lp);
            for (int i = 0; i <list.size() ; i++) {
                list.get(i).setGet(false);
            }
        }
    }

    /**
     * Null or empty text does nothing. Otherwise the trimmed text goes to the clipboard, a
     * confirmation is shown, and the untrimmed text is saved under "copy_name_sp_text".
     * Whitespace-only text passes the check and is copied as an empty string after trimming.
     */
    private void setClipboardManager(String mes){
        if (mes!=null && mes.length()!=0){
            android.content.ClipboardManager cmb = (android.content.ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(mes.trim());
            show(getString(R.string.base_copy_ok));
            SP.setParam(getActivity(),"copy_name_sp_text",mes);
        }
    }


}
