/*
 * Records speech through a recognizer, turns each final result into a list entry, sends it for
 * text translation and shows source and translation rows in a RecyclerView with collect, copy,
 * share, playback and inline-edit controls. The status field drives a three-step toggle shared by
 * both mic buttons: start, stop, then cancel. Translation and text-to-speech replies come back as
 * EventBus events that carry the list index sent with the request. Several index fields (-1
 * meaning none) mark the expanded, playing, loading and edited rows, and each updata() refresh
 * rebinds every visible row from them.
 */
package com.meltavio.translator.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.meltavio.translator.R;
import com.meltavio.translator.adapter.BaseQuickAdapter;
import com.meltavio.translator.adapter.MRvBaseViewHolder;
import com.meltavio.translator.adapter.MRvLayoutManager;
import com.meltavio.translator.app.NotVIP;
import com.meltavio.translator.baidu_stt.IRecogListener;
import com.meltavio.translator.baidu_stt.IStatus;
import com.meltavio.translator.baidu_stt.MessageStatusRecogListener;
import com.meltavio.translator.baidu_stt.MyRecognizer;
import com.meltavio.translator.base.BaseFragment;
import com.meltavio.translator.bean.BaiDuSttBean;
import com.meltavio.translator.data.Evenbus;
import com.meltavio.translator.greendao.data.CollectData;
import com.meltavio.translator.greendao.table.CollectTable;
import com.meltavio.translator.greendao.table.RecordTable;
import com.meltavio.translator.other.SP;
import com.meltavio.translator.permussuins.GetPermissionActivity;
import com.meltavio.translator.service.Text2TextService;
import com.meltavio.translator.service.Text2VoiceService;
import com.meltavio.translator.ui.setting.SettingActivity;
import com.meltavio.translator.ui.setting.VipActivity;
import com.meltavio.translator.ui.speech.GetBaiDuErrorCodeStr;
import com.meltavio.translator.ui.speech.OnAsrVolume;
import com.meltavio.translator.ui.text.ShowTextActivity;
import com.meltavio.translator.widget.VoiceLineView;
import com.meltavio.translator.widget.YLCircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 百度语音识别
 */
public class BaiDuSpeechFragment extends BaseFragment {
    /**
     * One of the IStatus values. Both the recognizer callbacks and the mic click handlers write
     * it, and it decides what the next mic tap does.
     */
    protected int status;
    /**
     * Created in onCreateView with the listener below and released in onDestroyView.
     */
    protected MyRecognizer myRecognizer;
    /**
     * Cached so a second onCreateView reuses the same inflated tree and the views already bound in
     * initView.
     */
    private View rootView;
    private View mBaesTopView;
    private ImageView mTitleRutern;
    private ImageView mTitleRightico;
    private TextView mAbsMesText;
    private Button mAbsBtnState;
    private LinearLayout mAbsNoneLin;
    private SmartRefreshLayout mHomepageRefreshLayout;
    private RecyclerView mAbsRv;
    private View mIbsrFffView;
    private TextView mAbsLogText;
    private YLCircleImageView mFtImgFrom;
    private View mAbsVlvFromBg;
    private VoiceLineView mAbsVlvFrom;
    private YLCircleImageView mFtImgTo;
    private View mAbsVlvToBg;
    private VoiceLineView mAbsVlvTo;
    /**
     * When true, each successful translation is spoken at once through Text2VoiceService with the
     * row index.
     */
    private boolean isAutoPalyVoice = true;
    /**
     * Index of the expanded row whose bottom bar (share, copy, play) is shown, or -1 when none is
     * expanded.
     */
    private int mShowNum = -1;
    /**
     * Index of the row whose speech is playing, or -1. It is paired with mPlayTime so convert can
     * start that row's countdown bar.
     */
    private int mPlayNum = -1;
    /**
     * Index of the row whose speech request is loading, or -1. The row shows a spinner until a
     * code 4 or 5 event clears it.
     */
    private int mLoadingNum = -1;
    /**
     * Playback length in milliseconds, built from the seconds in a code 5 event. Resets set it to
     * 0, and convert only starts the countdown when it is above 0.
     */
    private int mPlayTime = -1;
    /**
     * Index of the row being edited, or -1. While it is set, the other rows and the page overlay
     * catch taps that leave edit mode, and pull-to-refresh is disabled.
     */
    private int mShowFFF = -1;
    /**
     * Which mic started recognition: 0 for the from button, 1 for the to button, -1 before any
     * tap. It is passed into each new BaiDuSttBean and selects the pid in start().
     */
    private int mType = -1;
    /**
     * Backing list, shared by reference with the adapter. Row positions double as request ids sent
     * to the translation and speech services, so every reply handler checks list.size() > num
     * before indexing.
     */
    private List<BaiDuSttBean> list = new ArrayList<>();
    private BaseQuickAdapter<BaiDuSttBean, MRvBaseViewHolder> mAdapter;

    /**
     * Plain factory; no arguments are stored.
     */
    public static BaiDuSpeechFragment getInstance() {
        return new BaiDuSpeechFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated only on the first call; later calls reuse the cached tree.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.activity_baidu_stt, null);
        //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
            parent.removeView(rootView);
        //隐藏首页Tab
        EventBus.getDefault().post(new Evenbus(7, "隐藏首页Tab", View.GONE));


        // Must run before the listener and click handlers below, because they dereference the
        // bound views.
        initView(rootView);
        //启动百度引擎
        IRecogListener listener = new MessageStatusRecogListener(new OnAsrVolume() {
            // Recognizer is ready. Marks recognition running and shows the engine's message
            // without the error icon.
            @Override
            public void onStartok(String mes) {
                status = IStatus.STATUS_RECOGNITION;
                setLog(mes, false);
            }

            @Override
            public void onError(int ecode, int subErrorCode, String err) {
                // Ends the session: status returns to NONE, the message looked up from
                // subErrorCode is shown with the error icon, and both volume lines are hidden.
                status = IStatus.STATUS_NONE;
                setLog(GetBaiDuErrorCodeStr.getErrorStr(subErrorCode), true);
                setPlayBtnType(-1);
            }

            @Override
            public void onStartNotVoice(int ecode) {
                // No speech was detected. The session resets just as it does on an error.
                status = IStatus.STATUS_NONE;
                setLog(getString(R.string.speech_not_understand), true);
                setPlayBtnType(-1);
            }

            @Override
            public void onAsrVolume(int volumePercent, int volume) {
                // setPlayBtnType leaves only one line visible for the current mType, so the volume
                // reaches only that line.
                if (mAbsVlvTo.getVisibility() == View.VISIBLE)
                    mAbsVlvTo.setVolume(volumePercent);
                if (mAbsVlvFrom.getVisibility() == View.VISIBLE)
                    mAbsVlvFrom.setVolume(volumePercent);
            }

            @Override
            public void onGetData(String result, String json) {
                // Results are dropped while mType is -1, meaning no mic button has started a
                // session.
                if (mType != -1) {
                    BaiDuSttBean bb = new BaiDuSttBean(result, mType);
                    list.add(bb);
                    // The new entry's index is list.size() - 1 after the add. For example, with 3
                    // older entries the new one sits at 3, and the translation request is tagged 3
                    // so its reply updates that row.
                    openText2Text(bb, list.size() - 1);
                    updata();
                    // Status returns to NONE so the next mic tap starts a fresh recognition
                    // instead of cancelling.
                    status = IStatus.STATUS_NONE;
                    setLog("", false);
                    // Scrolls to the last row, which holds the entry just added.
                    mAbsRv.scrollToPosition(mAdapter.getItemCount() - 1);
                    setPlayBtnType(-1);
                }
            }

            // Partial results are ignored; only final results create entries.
            @Override
            public void onGetDataPartial(String mes, String json) {
            }
        });

        // The recognizer reports through the listener above, whose callbacks keep status and the
        // log line current.
        myRecognizer = new MyRecognizer(getActivity(), listener);

        // Starting in NONE makes the first mic tap start recognition.
        status = IStatus.STATUS_NONE;

        // To-language mic. It checks the record-audio permission first, then the usage limit in
        // NotVIP, then toggles recognition.
        mFtImgTo.setOnClickListener(view -> {
            // If permission is missing, the permission screen opens with request code 102, and
            // onActivityResult maps an OK result back to setLuYinTo.
            if (!EasyPermissions.hasPermissions(getActivity(), GetPermissionActivity.PERMS_RECORD_AUDIO)) {
                Intent it = new Intent(getActivity(), GetPermissionActivity.class);
                it.putExtra("type", "RECORD_AUDIO");
                it.putExtra("function", getString(R.string.speech_name));
                startActivityForResult(it, 102);
            } else if (!NotVIP.isNotVipOk_V2T(getActivity())) {
                VipActivity.state(getActivity());
            } else {
                setLuYinTo();
            }
        });

        // From-language mic. Same checks as the other mic, but request code 101 leads back to
        // setLuYinFrom.
        mFtImgFrom.setOnClickListener(view -> {
            if (!EasyPermissions.hasPermissions(getActivity(), GetPermissionActivity.PERMS_RECORD_AUDIO)) {
                Intent it = new Intent(getActivity(), GetPermissionActivity.class);
                it.putExtra("type", "RECORD_AUDIO");
                it.putExtra("function", getString(R.string.speech_name));
                startActivityForResult(it, 101);
            } else if (!NotVIP.isNotVipOk_V2T(getActivity())) {
                VipActivity.state(getActivity());
            } else {
                setLuYinFrom();
            }
        });

        // Paired with unregister in onDestroyView, so each created view registers once.
        EventBus.getDefault().register(this);

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK resumes recording. The request code picks the mic, and this path does not
        // repeat the NotVIP check.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101){
                setLuYinFrom();
            }else if (requestCode == 102){
                setLuYinTo();
            }
        }
    }

    //当前语言录入
    private void setLuYinFrom() {
        // Stops any speech playback before recording.
        Text2VoiceService.over(getActivity());
        // If the expanded row still exists, clears the play, loading and edit markers. It
        // refreshes only when one of them was set.
        if (mShowNum != -1 && list != null && list.size() > mShowNum) {
            if (mLoadingNum != -1 || mPlayNum != -1 || mShowFFF != -1) {
                mLoadingNum = -1;
                mPlayNum = -1;
                mPlayTime = 0;
                mShowFFF = -1;
                updata();
            }
        }

        // Three-step toggle. From NONE it starts with mType 0. From RECOGNITION it calls stop(),
        // which sets NONE itself, but the next line leaves STOPPED. A third tap then cancels and
        // returns to NONE, unless onGetData or onError has reset status first.
        switch (status) {
            case IStatus.STATUS_NONE:
                // Set before start() because start() reads it to pick the volume line and the pid.
                mType = 0;
                start();
                // Marked running at once; onStartok sets the same state when the engine is ready.
                status = IStatus.STATUS_RECOGNITION;
                break;

            case IStatus.STATUS_RECOGNITION:
                stop();
                status = IStatus.STATUS_STOPPED;
                break;

            case IStatus.STATUS_STOPPED:
                cancel();
                status = IStatus.STATUS_NONE;
                break;
        }
    }

    //转向语言录入
    private void setLuYinTo() {
        // Mirrors setLuYinFrom, except that starting sets mType to 1.
        Text2VoiceService.over(getActivity());
        if (mShowNum != -1 && list != null && list.size() > mShowNum) {
            if (mLoadingNum != -1 || mPlayNum != -1 || mShowFFF != -1) {
                mLoadingNum = -1;
                mPlayNum = -1;
                mPlayTime = 0;
                mShowFFF = -1;
                updata();
            }
        }

        // Same three-step toggle as the from mic.
        switch (status) {
            case IStatus.STATUS_NONE:
                mType = 1;
                start();
                status = IStatus.STATUS_RECOGNITION;
                break;

            case IStatus.STATUS_RECOGNITION:
                stop();
                status = IStatus.STATUS_STOPPED;
                break;

            case IStatus.STATUS_STOPPED:
                cancel();
                status = IStatus.STATUS_NONE;
                break;
        }
    }

    /**
     * No threadMode is given, so EventBus calls this on the thread that posted the event. Codes 0
     * and 1 are translation replies tagged for this screen. Codes 2, 4 and 5 are speech replies,
     * handled only when the object is 4, the tag this fragment passes to Text2VoiceService, and
     * the index matches the expanded row.
     */
    @Subscribe
    public void onEventMainThread(Evenbus eb) {
        //翻译成功
        if (eb.getCode() == 0 && "text_to_text_type_baidu".equals(eb.getType())) {
            if (list != null && list.size() != 0) {
                BaiDuSttBean dTb = (BaiDuSttBean) eb.getObject();
                // Index -1 carries no row. For any other index, the usage counter is bumped once
                // per success event, even when the row no longer matches.
                if (dTb.getNum() != -1) {
                    if (dTb != null && list.size() > dTb.getNum()) {
                        // Only rows still pending (type -1) are filled, so a late or repeated
                        // success for a finished row is ignored.
                        if (list.get(dTb.getNum()).getType() == -1) {
                            // Type 1 marks success; convert shows the text in blue and allows
                            // expansion.
                            list.get(dTb.getNum()).setType(1);
                            list.get(dTb.getNum()).setTo_text(dTb.getTo_text());
                            updata();
                            //执行自动播放语音判断
                            if (isAutoPalyVoice)
                                Text2VoiceService.state(getActivity(), list.get(dTb.getNum()).getTo_text(),
                                        list.get(dTb.getNum()).getTo_voice(), 4, dTb.getNum());
                        }
                    }
                    //记录调用翻译次数
                    NotVIP.setNotVipNumber_V2T(getActivity());
                }
            }

            //翻译失败
        } else if (eb.getCode() == 1 && "text_to_text_type_baidu".equals(eb.getType())) {
            if (list != null && list.size() != 0) {
                BaiDuSttBean dTb = (BaiDuSttBean) eb.getObject();
                if (dTb.getNum() != -1) {
                    if (dTb != null && list.size() > dTb.getNum()) {
                        // Type 0 marks failure; convert shows the event's text in red, and tapping
                        // the row retries.
                        list.get(dTb.getNum()).setType(0);
                        list.get(dTb.getNum()).setTo_text(dTb.getTo_text());
                        updata();
                    }
                }
            }
        } else if (eb.getCode() == 2) {
            // Code 2 clears the play and loading markers for the expanded row and shows the
            // event's message.
            if (4 == (int) eb.getObject() && eb.getNum() != -1) {
                if (mShowNum != -1 && mShowNum == eb.getNum())
                    if (list.size() != 0 && list.size() > eb.getNum()) {
                        mPlayNum = -1;
                        mPlayTime = 0;
                        mLoadingNum = -1;
                        updata();
                        show(eb.getMes());
                    }
            }
        } else if (eb.getCode() == 3) {
            //不处理
        } else if (eb.getCode() == 4) {
            // Code 4 ends playback for the expanded row and clears its markers. When isOk is
            // false, the message depends on whether a network is available.
            if (eb.getNum() != -1 && mShowNum == eb.getNum())
                if (list.size() != 0 && 4 == (int) eb.getObject() && list.size() > eb.getNum()) {
                    mPlayNum = -1;
                    mPlayTime = 0;
                    mLoadingNum = -1;
                    updata();
                    //播放失败
                    if (!eb.isOk()) {
                        if (!isNetworkAvailable()) {
                            show(getString(R.string.setting_updata_notwork));
                        } else {
                            show(getString(R.string.base_playback_failed));
                        }
                    }


                }
        } else if (eb.getCode() == 5) {
            // Code 5 starts playback for the expanded row. For example, getLong() of 3 gives
            // mPlayTime 3000, which convert hands to that row's countdown bar.
            if (eb.getNum() != -1 && mShowNum == eb.getNum())
                if (list.size() != 0 && 4 == (int) eb.getObject() && list.size() > eb.getNum()) {
                    mPlayNum = eb.getNum();
                    mPlayTime = eb.getLong() * 1000;
                    mLoadingNum = -1;
                    updata();
                }
        }
    }

    //打开调用文本翻译
    private void openText2Text(BaiDuSttBean bb, int num) {
        // Copies the languages, names, voices and source text of the entry into a RecordTable; the
        // translation is what the service returns. The tag and index passed along come back in the
        // code 0 or 1 event.
        RecordTable mBean = new RecordTable();
        mBean.setFrom_chinaname(bb.getFrom_china_name());
        mBean.setFrom_language(bb.getFrom_address());
        mBean.setFrom_name(bb.getFrom_name());
        mBean.setFrom_text(bb.getFrom_text());
        mBean.setFrom_voice(bb.getFrom_voice());
        mBean.setTo_chinaname(bb.getTo_china_name());
        mBean.setTo_language(bb.getTo_address());
        mBean.setTo_voice(bb.getTo_voice());
        mBean.setTo_name(bb.getTo_name());
        mBean.setTime();
        Text2TextService.state(getActivity(), mBean, "text_to_text_type_baidu", num);
    }

    //刷新适配器
    private void updata() {
        // The first call builds the adapter and attaches it; later calls only notify. Both paths
        // then toggle the empty view and the edit overlay.
        if (list != null) {
            if (mAdapter == null) {
                // The adapter wraps the same list instance, so additions, edits and clears show
                // after a notify.
                mAdapter = new BaseQuickAdapter<BaiDuSttBean, MRvBaseViewHolder>(R.layout.item_baidu_stt_rv, list) {
                    @Override
                    protected void convert(MRvBaseViewHolder helper, final BaiDuSttBean item, int num) {
                        // The collect icon follows the item's flag, because recycled rows keep the
                        // last icon.
                        if (!item.isCollect()) {
                            helper.setImageResource(R.id.ft_bom_collect_img, R.drawable.main_home_tb_collect_false);
                        } else {
                            helper.setImageResource(R.id.ft_bom_collect_img, R.drawable.main_home_tb_collect_true);
                        }

                        helper.getView(R.id.ft_bom_collect_btn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Collecting stores a full record. Uncollecting sends a record
                                // with only the two languages and two texts, which
                                // CollectData.delete receives to find the entry.
                                if (!item.isCollect()) {
                                    helper.setImageResource(R.id.ft_bom_collect_img, R.drawable.main_home_tb_collect_true);
                                    item.setCollect(true);
                                    CollectTable mBean = new CollectTable();
                                    mBean.setFrom_chinaname(item.getFrom_china_name());
                                    mBean.setFrom_language(item.getFrom_address());
                                    mBean.setFrom_text(item.getFrom_text());
                                    mBean.setFrom_name(item.getFrom_name());
                                    mBean.setFrom_voice(item.getFrom_voice());
                                    mBean.setTo_chinaname(item.getTo_china_name());
                                    mBean.setTo_language(item.getTo_address());
                                    mBean.setTo_text(item.getTo_text());
                                    mBean.setTo_voice(item.getTo_voice());
                                    mBean.setTo_name(item.getTo_name());
                                    mBean.setTime();
                                    CollectData.set(mBean);
                                } else {
                                    item.setCollect(false);
                                    helper.setImageResource(R.id.ft_bom_collect_img, R.drawable.main_home_tb_collect_false);
                                    CollectTable mBean = new CollectTable();
                                    mBean.setFrom_language(item.getFrom_address());
                                    mBean.setFrom_text(item.getFrom_text());
                                    mBean.setTo_language(item.getTo_address());
                                    mBean.setTo_text(item.getTo_text());
                                    CollectData.delete(mBean);
                                }

                                //刷刷新收藏列表
                                EventBus.getDefault().post(new Evenbus(9,
                                        "添加或者取消收藏", "MainActivity"));
                            }
                        });


                        // Both texts are set on every bind, because rows are recycled.
                        helper.setText(R.id.ibsr_from_text, item.getFrom_text());
                        helper.setText(R.id.ibsr_to_text, item.getTo_text());

                        // Type -1 is pending: the translation is hidden and a loading animation
                        // runs. Type 1 is success in blue; any other type is failure in red.
                        if (item.getType() == -1) {
                            helper.getView(R.id.ibsr_to_text).setVisibility(View.GONE);
                            helper.getBaiDuSttLoading(R.id.ibsr_loading).stateLoading(1200);

                        } else if (item.getType() == 1) {
                            helper.getBaiDuSttLoading(R.id.ibsr_loading).overLoading();
                            helper.getView(R.id.ibsr_to_text).setVisibility(View.VISIBLE);
                            helper.getTextView(R.id.ibsr_to_text).setTextColor(Color.parseColor("#007AFF"));
                        } else {
                            helper.getBaiDuSttLoading(R.id.ibsr_loading).overLoading();
                            helper.getView(R.id.ibsr_to_text).setVisibility(View.VISIBLE);
                            helper.getTextView(R.id.ibsr_to_text).setTextColor(Color.parseColor("#FF0000"));
                        }


                        // In edit mode, the edited row gets the edit background, the keyboard and
                        // its close areas. Every other row shows ibsr_fff_view over itself, so a
                        // tap there leaves edit mode.
                        if (mShowFFF != -1) {
                            if (mShowFFF == num) {
                                //弹出键盘
                                helper.getView(R.id.ibs_bg_8_bg).setBackgroundResource(R.drawable.white_8_baidu_two);
                                helper.getView(R.id.ibs_bg_lin).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.voice_bg));
                                helper.getView(R.id.ibsr_fff_view).setVisibility(View.GONE);
                                showSoftInputFromWindow(helper.getEdtiText(R.id.ibsr_from_text), true);
                                helper.getView(R.id.ibs_bom_view).setVisibility(View.VISIBLE);
                                helper.getView(R.id.ibs_r_view).setVisibility(View.VISIBLE);
                                helper.getView(R.id.ibs_l_view).setVisibility(View.VISIBLE);
                                helper.getView(R.id.ibsr_open_view).setVisibility(View.GONE);
                            } else {
                                //编辑透明
                                helper.getView(R.id.ibs_bg_8_bg).setBackgroundResource(R.drawable.white_8);
                                helper.getView(R.id.ibs_bg_lin).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparency));
                                helper.getView(R.id.ibsr_fff_view).setVisibility(View.VISIBLE);
                                // Rows not being edited are made unfocusable, so their source text
                                // cannot take input.
                                helper.getEdtiText(R.id.ibsr_from_text).setFocusableInTouchMode(false);
                                helper.getEdtiText(R.id.ibsr_from_text).setFocusable(false);
                                helper.getView(R.id.ibs_bom_view).setVisibility(View.GONE);
                                helper.getView(R.id.ibs_r_view).setVisibility(View.GONE);
                                helper.getView(R.id.ibs_l_view).setVisibility(View.GONE);
                                helper.getView(R.id.ibsr_open_view).setVisibility(View.GONE);
                            }
                        } else {
                            //编辑透明
                            helper.getView(R.id.ibs_bg_8_bg).setBackgroundResource(R.drawable.white_8);
                            helper.getView(R.id.ibs_bg_lin).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparency));
                            // Outside edit mode, ibsr_open_view is shown over the text block and
                            // routes taps to mOnClick.
                            helper.getView(R.id.ibsr_fff_view).setVisibility(View.GONE);
                            helper.getEdtiText(R.id.ibsr_from_text).setFocusableInTouchMode(false);
                            helper.getEdtiText(R.id.ibsr_from_text).setFocusable(false);
                            helper.getView(R.id.ibs_bom_view).setVisibility(View.GONE);
                            helper.getView(R.id.ibs_r_view).setVisibility(View.GONE);
                            helper.getView(R.id.ibs_l_view).setVisibility(View.GONE);
                            helper.getView(R.id.ibsr_open_view).setVisibility(View.VISIBLE);
                        }

                        // Wraps into as many lines as needed instead of scrolling sideways.
                        helper.getEdtiText(R.id.ibsr_from_text).setHorizontallyScrolling(false);
                        helper.getEdtiText(R.id.ibsr_from_text).setMaxLines(Integer.MAX_VALUE);
                        // The GO key hides the keyboard and checks the usage limit. It then stores
                        // the edited text, marks the row pending, resends it under the same index
                        // and leaves edit mode.
                        helper.getEdtiText(R.id.ibsr_from_text).setOnEditorActionListener((v, actionId, event) -> {
                            if (actionId == EditorInfo.IME_ACTION_GO) {
                                //收起键盘后重新翻译
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                if (!NotVIP.isNotVipOk_V2T(getActivity())) {
                                    VipActivity.state(getActivity());
                                } else {
                                    item.setFrom_text(v.getText().toString());
                                    item.setType(-1);
                                    openText2Text(item, num);
                                    mShowFFF = -1;
                                    updata();
                                }
                            }
                            // Returning false leaves the editor action to default handling as
                            // well.
                            return false;
                        });

                        // Shared handler for the close areas. It leaves edit mode and hides the
                        // keyboard without retranslating.
                        View.OnClickListener onClickListener = l -> {
                            mShowFFF = -1;
                            showSoftInputFromWindow(helper.getEdtiText(R.id.ibsr_from_text), false);
                            //编辑透明
                            updata();
                        };

                        helper.getView(R.id.ibs_l_view).setOnClickListener(onClickListener);
                        helper.getView(R.id.ibs_r_view).setOnClickListener(onClickListener);
                        helper.getView(R.id.ibs_bom_view).setOnClickListener(onClickListener);
                        helper.getView(R.id.ibsr_fff_view).setOnClickListener(onClickListener);

                        // Edit button. It stops speech, cancels any recognition, clears the play
                        // and loading markers and puts this row into edit mode.
                        helper.getView(R.id.ibsr_modifier).setOnClickListener(v -> {
                            Text2VoiceService.over(getActivity());
                            if (status != IStatus.STATUS_NONE)
                                cancel();
                            if (mPlayNum != -1 || mLoadingNum != -1) {
                                mPlayNum = -1;
                                mPlayTime = 0;
                                mLoadingNum = -1;
                            }
                            mShowFFF = num;
                            updata();
                        });

                        // The bottom bar shows only on the expanded row when it succeeded. Its
                        // play bar counts down while playing, spins while loading, and otherwise
                        // sits idle as type 2.
                        if (mShowNum == num && item.getType() == 1) {
                            helper.getView(R.id.ibsr_bom_view).setVisibility(View.GONE);
                            helper.getView(R.id.ft_bom_lin).setVisibility(View.VISIBLE);
                            if (mPlayNum == num && mPlayTime > 0) {
                                // When the countdown finishes, the play markers are cleared
                                // without a refresh.
                                helper.getCountDownProgressBar(R.id.ft_right_btn_from).setDuration(mPlayTime, () -> {
                                    mPlayNum = -1;
                                    mPlayTime = 0;
                                });
                                mLoadingNum = -1;
                            } else if (mLoadingNum == num) {
                                helper.getCountDownProgressBar(R.id.ft_right_btn_from).stateLoading(1200);
                            } else {
                                helper.getCountDownProgressBar(R.id.ft_right_btn_from).setType(2);
                            }
                        } else {
                            helper.getView(R.id.ibsr_bom_view).setVisibility(View.VISIBLE);
                            helper.getView(R.id.ft_bom_lin).setVisibility(View.GONE);
                            helper.getCountDownProgressBar(R.id.ft_right_btn_from).setType(2);
                        }

                        // Play bar. Type 1 means playing, so a tap stops speech and sets it idle.
                        // Otherwise the tap cancels recognition, marks the row loading and
                        // requests speech with tag 4 and this index; the code 5 reply then sets
                        // mPlayNum.
                        helper.getCountDownProgressBar(R.id.ft_right_btn_from).setOnClickListener(v -> {
                            if (helper.getCountDownProgressBar(R.id.ft_right_btn_from).getType() == 1) {
                                Text2VoiceService.over(getActivity());
                                helper.getCountDownProgressBar(R.id.ft_right_btn_from).setType(2);
                            } else {
                                if (status != IStatus.STATUS_NONE)
                                    cancel();
                                mLoadingNum = num;
                                helper.getCountDownProgressBar(R.id.ft_right_btn_from).stateLoading(1200);
                                Text2VoiceService.state(getActivity(), item.getTo_text(), item.getTo_voice(), 4, num);
                            }
                        });

                        // Row tap. On a successful row it stops playback, clears the markers and
                        // toggles expansion. On a failed row it retries the translation after the
                        // usage check. Pending rows ignore taps.
                        View.OnClickListener mOnClick = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (item.getType() == 1) {
                                    Text2VoiceService.over(getActivity());
                                    if (helper.getCountDownProgressBar(R.id.ft_right_btn_from).getType() != 2) {
                                        helper.getCountDownProgressBar(R.id.ft_right_btn_from).setType(2);
                                    }
                                    if (mLoadingNum != -1)
                                        mLoadingNum = -1;

                                    if (mPlayNum != -1) {
                                        mPlayNum = -1;
                                        mPlayTime = 0;
                                    }

                                    // Tapping the expanded row collapses it. Otherwise initHeight
                                    // is called on the previously expanded row, if it still
                                    // exists, before this row becomes expanded.
                                    if (mShowNum == num) {
                                        mShowNum = -1;
                                    } else {
                                        if (mShowNum != -1 && list.size() > mShowNum)
                                            list.get(mShowNum).initHeight();
                                        mShowNum = num;
                                    }
                                    // initHeight is also called on this row before the refresh,
                                    // since its layout changes with expansion.
                                    item.initHeight();
                                    updata();
                                } else if (item.getType() == 0) {
                                    if (!NotVIP.isNotVipOk_V2T(getActivity())) {
                                        VipActivity.state(getActivity());
                                    } else {
                                        openText2Text(item, num);
                                        item.setType(-1);
                                        updata();
                                    }
                                }
                            }
                        };

                        helper.getView(R.id.ibsr_bom_view).setOnClickListener(mOnClick);
                        helper.getView(R.id.ibsr_open_view).setOnClickListener(mOnClick);


                        // Heights are cached on the item. When a height is 0, it is measured after
                        // layout with post() and copied to the overlay; later binds reuse it. For
                        // example, a measured ibsr_open_lin of 240 px gives ibsr_open_view a
                        // height of 240, so it covers the text block.
                        if (item.getHeight_From_To_text() == 0) {
                            helper.getView(R.id.ibsr_open_lin).post(() -> {
                                int h = helper.getView(R.id.ibsr_open_lin).getHeight();
                                item.setHeight_From_To_text(h);
                                ViewGroup.LayoutParams lp1 = helper.getView(R.id.ibsr_open_view).getLayoutParams();
                                lp1.height = h;
                                helper.getView(R.id.ibsr_open_view).setLayoutParams(lp1);
                            });
                        } else {
                            ViewGroup.LayoutParams lp = helper.getView(R.id.ibsr_open_view).getLayoutParams();
                            lp.height = item.getHeight_From_To_text();
                            helper.getView(R.id.ibsr_open_view).setLayoutParams(lp);
                        }

                        // Same caching; sizes the left close area ibs_l_view to ibs_l_lin.
                        if (item.getHeight_To_Text() == 0) {
                            helper.getView(R.id.ibs_l_lin).post(() -> {
                                int h = helper.getView(R.id.ibs_l_lin).getHeight();
                                item.setHeight_To_Text(h);
                                ViewGroup.LayoutParams lp1 = helper.getView(R.id.ibs_l_view).getLayoutParams();
                                lp1.height = h;
                                helper.getView(R.id.ibs_l_view).setLayoutParams(lp1);
                            });
                        } else {
                            ViewGroup.LayoutParams lp = helper.getView(R.id.ibs_l_view).getLayoutParams();
                            lp.height = item.getHeight_To_Text();
                            helper.getView(R.id.ibs_l_view).setLayoutParams(lp);
                        }

                        // Same caching; sizes the edit overlay ibsr_fff_view to the whole row
                        // ibs_lin.
                        if (item.getHeight_Item() == 0) {
                            helper.getView(R.id.ibs_lin).post(() -> {
                                int h = helper.getView(R.id.ibs_lin).getHeight();
                                item.setHeight_Item(h);
                                ViewGroup.LayoutParams lp1 = helper.getView(R.id.ibsr_fff_view).getLayoutParams();
                                lp1.height = h;
                                helper.getView(R.id.ibsr_fff_view).setLayoutParams(lp1);
                            });
                        } else {
                            ViewGroup.LayoutParams lp = helper.getView(R.id.ibsr_fff_view).getLayoutParams();
                            lp.height = item.getHeight_Item();
                            helper.getView(R.id.ibsr_fff_view).setLayoutParams(lp);
                        }

                        // Share, copy and open-full-text all use the translated text.
                        helper.getView(R.id.ft_bom_share_btn).setOnClickListener(v -> putText(1, item.getTo_text()));
                        helper.getView(R.id.ft_bom_copy_btn).setOnClickListener(v -> setClipboardManager(item.getTo_text()));
                        helper.getView(R.id.ft_bom_openall_btn).setOnClickListener(v -> ShowTextActivity.state(getActivity(),item.getTo_text(),item.getTo_voice()));
                    }
                };
                // Attached only once, when the adapter is first built.
                mAbsRv.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }

            // An empty list shows the empty view and hides the list container. Visibility changes
            // only when it differs.
            if (list.size() == 0) {
                if (mAbsNoneLin.getVisibility() != View.VISIBLE)
                    mAbsNoneLin.setVisibility(View.VISIBLE);
                if (mHomepageRefreshLayout.getVisibility() != View.GONE)
                    mHomepageRefreshLayout.setVisibility(View.GONE);
            } else {
                if (mAbsNoneLin.getVisibility() != View.GONE)
                    mAbsNoneLin.setVisibility(View.GONE);
                if (mHomepageRefreshLayout.getVisibility() != View.VISIBLE)
                    mHomepageRefreshLayout.setVisibility(View.VISIBLE);
            }

            // Pull-to-refresh is disabled in edit mode, because a refresh clears the list and
            // every index. The page overlay is shown to catch taps outside the row.
            if (mShowFFF == -1) {
                mIbsrFffView.setVisibility(View.GONE);
                mHomepageRefreshLayout.setEnableRefresh(true);
            } else {
                mIbsrFffView.setVisibility(View.VISIBLE);
                mHomepageRefreshLayout.setEnableRefresh(false);
            }
        }
    }


    /**
     * Binds views, wires the title, refresh and overlay handlers, sets up the layout manager, and
     * builds the empty adapter with the first updata().
     */
    private void initView(View view) {
        mBaesTopView = view.findViewById(R.id.baes_top_view);
        mTitleRutern = view.findViewById(R.id.title_rutern);
        mTitleRightico = view.findViewById(R.id.title_rightico);
        mAbsMesText = view.findViewById(R.id.abs_mes_text);
        mAbsBtnState = view.findViewById(R.id.abs_btn_state);
        mAbsNoneLin = view.findViewById(R.id.abs_none_lin);
        mHomepageRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.homepage_refreshLayout);
        mAbsRv = view.findViewById(R.id.abs_rv);
        mIbsrFffView = view.findViewById(R.id.ibsr_fff_view);
        mAbsLogText = view.findViewById(R.id.abs_log_text);
        mFtImgFrom = (YLCircleImageView) view.findViewById(R.id.ft_img_from);
        mAbsVlvFromBg = view.findViewById(R.id.abs_vlv_from_bg);
        mAbsVlvFrom = view.findViewById(R.id.abs_vlv_from);
        mFtImgTo = (YLCircleImageView) view.findViewById(R.id.ft_img_to);
        mAbsVlvToBg = view.findViewById(R.id.abs_vlv_to_bg);
        mAbsVlvTo = view.findViewById(R.id.abs_vlv_to);
        // Both volume lines start hidden.
        setPlayBtnType(-1);


        // Return posts event code 11 with an empty type.
        mTitleRutern.setOnClickListener(v -> EventBus.getDefault().post(new Evenbus(11, "退出拍照翻译", "")));

        mHomepageRefreshLayout.setEnableLoadMore(false);
        mHomepageRefreshLayout.setEnableRefresh(true);
        // Pull-to-refresh clears the history and every marker, then finishes at once. Replies
        // still in flight for cleared rows then fail the list.size() > num checks unless new
        // entries have filled those positions.
        mHomepageRefreshLayout.setOnRefreshListener(refreshlayout -> {
            list.clear();
            mShowNum = -1;
            mPlayNum = -1;
            mLoadingNum = -1;
            mPlayTime = 0;
            mShowFFF = -1;
            updata();
            mHomepageRefreshLayout.finishRefresh(0);
        });

        mTitleRightico.setOnClickListener(v -> SettingActivity.state(getActivity()));


        // Tapping the page overlay leaves edit mode and hides the keyboard.
        mIbsrFffView.setOnClickListener(v -> {
            mShowFFF = -1;
            InputMethodManager inputManager = (InputMethodManager) mIbsrFffView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(mIbsrFffView.getWindowToken(), 0);
            updata();
        });


        isShowTopView(mBaesTopView);

        setLog("", false);

        // Stacks from the end, so rows start at the bottom and the newest entry sits last.
        MRvLayoutManager manager = new MRvLayoutManager(getActivity());
        //纵向
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        //从布局底部初始化
        manager.setStackFromEnd(true);
        mAbsRv.setLayoutManager(manager);

        updata();
    }

    /**
     * 0 shows only the from volume line and 1 only the to line. Any other value, such as -1,
     * zeroes and hides both.
     */
    private void setPlayBtnType(int type) {
        if (type == 0) {
            mAbsVlvFromBg.setVisibility(View.VISIBLE);
            mAbsVlvFrom.setVisibility(View.VISIBLE);
            mAbsVlvToBg.setVisibility(View.GONE);
            mAbsVlvTo.setVisibility(View.GONE);
        } else if (type == 1) {
            mAbsVlvFromBg.setVisibility(View.GONE);
            mAbsVlvFrom.setVisibility(View.GONE);
            mAbsVlvToBg.setVisibility(View.VISIBLE);
            mAbsVlvTo.setVisibility(View.VISIBLE);
        } else {
            mAbsVlvFrom.setVolume(0);
            mAbsVlvTo.setVolume(0);
            mAbsVlvFromBg.setVisibility(View.GONE);
            mAbsVlvFrom.setVisibility(View.GONE);
            mAbsVlvToBg.setVisibility(View.GONE);
            mAbsVlvTo.setVisibility(View.GONE);
        }
    }

    /**
     * 开始录音
     */
    @SuppressLint("HandlerLeak")
    protected void start() {
        // Shows the volume line for mType, builds the parameter map and starts the recognizer.
        // accept-audio-volume requests the volume levels that onAsrVolume receives.
        setPlayBtnType(mType);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("accept-audio-volume", true);
        params.put("vad.endpoint-timeout", 500);
        params.put("vad", "dnn");
        // The pid follows mType: 1737 when it is 0, otherwise 1536.
        params.put("pid", mType == 0 ? 1737 : 1536);
        params.put("decoder", 0);
        // Raw sound resources for the start, end, success, error and cancel cues.
        params.put("sound_start", R.raw.bdspeech_recognition_start);
        params.put("sound_end", R.raw.bdspeech_speech_end);
        params.put("sound_success", R.raw.bdspeech_recognition_success);
        params.put("sound_error", R.raw.bdspeech_recognition_error);
        params.put("sound_cancel", R.raw.bdspeech_recognition_cancel);
        myRecognizer.start(params);
    }

    /**
     * 开始录音后，手动停止录音。
     */
    protected void stop() {
        // Ends recording and sets status to NONE. The listener can still deliver the final text
        // through onGetData, which adds the entry.
        setPlayBtnType(-1);
        setLog("", false);
        status = IStatus.STATUS_NONE;
        myRecognizer.stop();
    }

    /**
     * 开始录音后，取消本次识别。
     */
    protected void cancel() {
        // Only acts when getBaseType() is true; otherwise status and the UI are left unchanged.
        if(getBaseType()){
            setPlayBtnType(-1);
            status = IStatus.STATUS_NONE;
            setLog("", false);
            myRecognizer.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        // Teardown order: cancel any recognition, stop speech, release the recognizer, then
        // unregister from EventBus.
        if (status != IStatus.STATUS_NONE)
            cancel();
        Text2VoiceService.over(getActivity());
        myRecognizer.release();

        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When shown, it posts code 7 to hide the home tab. When hidden, it cancels recognition,
        // clears the log and stops speech, then auto-refreshes (which clears the list) and shows
        // the tab again.
        if (!hidden) {
            //隐藏首页Tab
            EventBus.getDefault().post(new Evenbus(7, "隐藏首页Tab", View.GONE));
        } else {
            if (status != IStatus.STATUS_NONE)
                cancel();
            setLog("", false);

            Text2VoiceService.over(getActivity());

            // Null-checked because this can be called before initView has bound the layout.
            if (mHomepageRefreshLayout != null)
                mHomepageRefreshLayout.autoRefresh();

            //显示首页Tab
            EventBus.getDefault().post(new Evenbus(7, "显示首页Tab", View.VISIBLE));
        }
    }


    /**
     * When isOk is true, which the error paths pass, the error icon shows at the left; false
     * clears the icon.
     */
    private void setLog(String mes, boolean isOk) {

        Drawable drawableLeft = null;
        if (isOk)
            drawableLeft = getResources().getDrawable(R.drawable.not_set_yuyin);


        mAbsLogText.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        mAbsLogText.setText(mes);
    }


    /**
     * Skips null or empty text. The clipboard gets the trimmed text, while SP stores the untrimmed
     * text under its key.
     */
    private void setClipboardManager(String mes) {
        if (mes != null && mes.length() != 0) {
            //获取剪贴板管理器：
            ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            if (cmb != null) {
                cmb.setText(mes.trim());
                show(getString(R.string.base_copy_ok));
            }
            SP.setParam(getActivity(), "copy_name_sp_text", mes);
        }
    }


    /**
     * 分享一段文本
     */
    @Override
    public void putText(int type, String text) {

        // Opens the system chooser with the text as plain text; the type argument is not used.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        startActivity(Intent.createChooser(intent, getString(R.string.base_to_text)));
    }
}
