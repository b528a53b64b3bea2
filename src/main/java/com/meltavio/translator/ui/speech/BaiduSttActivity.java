/*
 * Runs a two-way voice translation screen. Each of two microphone buttons records speech for one
 * side, and the recognized text becomes a new row in a list. Each row is sent for translation and
 * can then be read aloud. Recognizer callbacks come in through the listener built in onCreate,
 * while translation and playback replies arrive as Evenbus events in onEventMainThread. Both paths
 * change the shared list and a few row-index fields, then call updata() to redraw. The status
 * field drives a tap cycle of start, stop and cancel on the recognizer, and rows are identified
 * everywhere by their position in list.
 */
package com.meltavio.translator.ui.speech;

import android.annotation.SuppressLint;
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
import com.meltavio.translator.baidu_stt.IRecogListener;
import com.meltavio.translator.baidu_stt.IStatus;
import com.meltavio.translator.baidu_stt.MessageStatusRecogListener;
import com.meltavio.translator.baidu_stt.MyRecognizer;
import com.meltavio.translator.base.BaseActivity;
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
 * Implements IStatus for the STATUS_* constants that the status field cycles through.
 */
public class BaiduSttActivity extends BaseActivity implements IStatus {

    /**
     * Request codes passed to the permission screen, so onActivityResult can tell which button
     * asked and start recording on that side once access is granted.
     */
    private static final int FROM_REQUEST_RECORD_AUDIO = 101;
    private static final int TO_REQUEST_RECORD_AUDIO = 102;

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
    private BaseQuickAdapter<BaiDuSttBean, MRvBaseViewHolder> mAdapter;
    /**
     * Assigned only here and only read afterwards, so each successful translation is spoken as
     * soon as it arrives.
     */
    private boolean isAutoPalyVoice = true;
    /**
     * Index in list of the expanded row whose action bar is open, or -1 when none. Playback events
     * for any other row are ignored.
     */
    private int mShowNum = -1;
    /**
     * Row index currently playing speech, or -1. mPlayTime holds the countdown length handed to
     * that row's progress bar and is 0 when idle.
     */
    private int mPlayNum = -1;
    /**
     * Row index waiting for speech output to begin, drawn as a spinner on its play button, or -1.
     */
    private int mLoadingNum = -1;
    private int mPlayTime = -1;
    /**
     * Row index whose source text is being edited, or -1. While set, the other rows and the
     * activity are covered by overlays and pull-to-refresh is off.
     */
    private int mShowFFF = -1;
    /**
     * Side of the current recording: 0 for the From button, 1 for the To button. It is -1 only
     * until the first recording starts, so a result arriving before any tap is dropped.
     */
    private int mType = -1;

    /**
     * Backs the adapter directly. A row's number anywhere in this class is its position in this
     * list.
     */
    private List<BaiDuSttBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidu_stt);
        initView();
        // Recognizer callbacks. The error, no-speech and final-result paths each put status back
        // to STATUS_NONE and hide the volume bars, so the next tap starts a fresh recording.
        IRecogListener listener = new MessageStatusRecogListener(new OnAsrVolume() {
            @Override
            public void onStartok(String data) {
                status = STATUS_RECOGNITION;
                setLog(data, false);
            }

            @Override
            public void onError(int errorCode, int subErrorCode, String data) {
                status = STATUS_NONE;
                // Looks up the text for the sub error code, not the main one, and shows it with
                // the warning icon.
                setLog(GetBaiDuErrorCodeStr.getErrorStr(subErrorCode), true);
                setPlayBtnType(-1);
            }

            @Override
            public void onStartNotVoice(int code) {
                status = STATUS_NONE;
                setLog(getString(R.string.speech_not_understand), true);
                setPlayBtnType(-1);
            }

            @Override
            public void onAsrVolume(final int volumePercent, final int volume) {
                // Only the bar made visible by setPlayBtnType for the active side is visible, so
                // only that bar receives the level.
                if (mAbsVlvTo.getVisibility() == View.VISIBLE) {
                    mAbsVlvTo.setVolume(volumePercent);
                }
                if (mAbsVlvFrom.getVisibility() == View.VISIBLE) {
                    mAbsVlvFrom.setVolume(volumePercent);
                }
            }

            @Override
            public void onGetDataPartial(String mes, String datas) {

            }

            @Override
            public void onGetData(String mes, String datas) {
                // Adds the final text as a new row tagged with the side that recorded it and sends
                // it for translation under its new index, size minus 1. It then scrolls to that
                // row. For example, with two rows already present the new row is index 2, and the
                // translation reply must carry num 2 to land on it.
                if (mType != -1) {
                    BaiDuSttBean bb = new BaiDuSttBean(mes, mType);
                    list.add(bb);
                    openText2Text(bb, list.size() - 1);
                    updata();
                    status = STATUS_NONE;
                    setLog("", false);
                    mAbsRv.scrollToPosition(mAdapter.getItemCount() - 1);
                    setPlayBtnType(-1);
                }
            }
        });
        // Must exist before the buttons are wired, since their handlers call start, stop and
        // cancel on it.
        myRecognizer = new MyRecognizer(this, listener);
        status = STATUS_NONE;
        mFtImgTo.setOnClickListener(v -> {
            // Without microphone access, the permission screen is opened instead. Recording then
            // starts from onActivityResult only if that screen returns RESULT_OK.
            if (!EasyPermissions.hasPermissions(this, GetPermissionActivity.PERMS_RECORD_AUDIO)) {
                GetPermissionActivity.start(getString(R.string.get_permission_speech_name),
                        this, TO_REQUEST_RECORD_AUDIO, "RECORD_AUDIO");
            } else {
                setLuYinTo();
            }
        });
        mFtImgFrom.setOnClickListener(v -> {
            if (!EasyPermissions.hasPermissions(this, GetPermissionActivity.PERMS_RECORD_AUDIO)) {
                GetPermissionActivity.start(getString(R.string.get_permission_speech_name),
                        this, FROM_REQUEST_RECORD_AUDIO, "RECORD_AUDIO");
            } else {
                setLuYinFrom();
            }
        });
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or refused permission request leaves everything idle.
        if (resultCode == RESULT_OK) {
            if (requestCode == FROM_REQUEST_RECORD_AUDIO) {
                setLuYinFrom();
            } else if (requestCode == TO_REQUEST_RECORD_AUDIO) {
                setLuYinTo();
            }
        }
    }

    /**
     * Handles a tap on the From button. It stops speech output and clears playback and edit state,
     * then advances the recording cycle with side 0. Taps cycle NONE to RECOGNITION to STOPPED and
     * back to NONE. stop() itself resets status to NONE, but the switch then sets STOPPED, so the
     * tap after a stop cancels. A final result in onGetData returns status to NONE on its own.
     */
    private void setLuYinFrom() {
        Text2VoiceService.over(BaiduSttActivity.this);
        // Stale row state is cleared only when an expanded row exists and its index still lies
        // inside the list.
        if (mShowNum != -1 && list != null && list.size() > mShowNum) {
            if (mLoadingNum != -1 || mPlayNum != -1 || mShowFFF != -1) {
                mLoadingNum = -1;
                mPlayNum = -1;
                mPlayTime = 0;
                mShowFFF = -1;
                updata();
            }
        }
        switch (status) {
            case STATUS_NONE: // 初始状态
                // mType must be set before start(), which picks the volume bar and the recognition
                // setting from it.
                mType = 0;
                start(); // 输入参数
                status = STATUS_RECOGNITION; // 更新状态
                break;
            case STATUS_RECOGNITION: // 录音中
                stop();
                status = STATUS_STOPPED;
                break;
            case STATUS_STOPPED: // 识别中
                cancel();
                status = STATUS_NONE;
                break;
            default:
                break;
        }
    }

    /**
     * Same cycle as setLuYinFrom, but records with side 1.
     */
    private void setLuYinTo() {
        Text2VoiceService.over(BaiduSttActivity.this);
        if (mShowNum != -1 && list != null && list.size() > mShowNum) {
            if (mLoadingNum != -1 || mPlayNum != -1 || mShowFFF != -1) {
                mLoadingNum = -1;
                mPlayNum = -1;
                mPlayTime = 0;
                mShowFFF = -1;
                updata();
            }
        }
        switch (status) {
            case STATUS_NONE: // 初始状态
                mType = 1;
                start(); // 输入参数
                status = STATUS_RECOGNITION; // 更新状态
                break;
            case STATUS_RECOGNITION: // 录音中
                stop();
                status = STATUS_STOPPED;
                break;
            case STATUS_STOPPED: // 识别中
                cancel();
                status = STATUS_NONE;
                break;
            default:
                break;
        }
    }


    @Subscribe
    public void onEventMainThread(Evenbus eb) {
        if (eb.getCode() == 0 && "text_to_text_type_baidu".equals(eb.getType())) { // 翻译完成
            if (list == null || list.size() == 0) return;
            BaiDuSttBean dTb = (BaiDuSttBean) eb.getObject();
            // The reply's getNum() is the row index given to openText2Text. Replies for rows
            // removed by a refresh fall outside the list and are dropped.
            if (dTb.getNum() != -1 && dTb != null && list.size() > dTb.getNum()) {// 防止 出问题 先记着
                // Applied only while the row is still pending (-1), so a late reply cannot
                // overwrite a row already marked done or failed.
                if (list.get(dTb.getNum()).getType() == -1) {
                    list.get(dTb.getNum()).setType(1);// -1翻译中，0翻译失败，1翻译成功
                    list.get(dTb.getNum()).setTo_text(dTb.getTo_text());
                    updata();
                    if (isAutoPalyVoice) {
                        // Auto-play passes tag 4 and the row index. The resulting playback events
                        // are applied only if that row is the expanded one.
                        Text2VoiceService.state(this, list.get(dTb.getNum()).getTo_text(), list.get(dTb.getNum()).getTo_voice(), 4, dTb.getNum());
                    }
                }
            }
        } else if (eb.getCode() == 1 && "text_to_text_type_baidu".equals(eb.getType())) { // 翻译失败
            if (list == null || list.size() == 0) return;
            BaiDuSttBean dTb = (BaiDuSttBean) eb.getObject();
            if (dTb.getNum() != -1 && dTb != null && list.size() > dTb.getNum()) {// 防止 出问题 先记着
                // Failure is applied whatever the row's current type, and the reply's text is then
                // shown in red by the adapter.
                list.get(dTb.getNum()).setType(0);// -1翻译中，0翻译失败，1翻译成功
                list.get(dTb.getNum()).setTo_text(dTb.getTo_text());
                updata();
            }
        } else if (eb.getCode() == 2) {
            // 4 is the tag this class passes to Text2VoiceService.state, so events with any other
            // tag are not for this screen.
            if (4 == ((Integer) eb.getObject())) {
                if (eb.getNum() == -1) return;
                if (mShowNum == -1) return;
                // Clears playback state for the expanded row and shows the event's message.
                if (mShowNum == eb.getNum() && list.size() != 0 && list.size() > eb.getNum()) {// 防止 出问题 先记着
                    mPlayNum = -1;
                    mPlayTime = 0;
                    mLoadingNum = -1;
                    updata();
                    show(eb.getMes());
                }
            }
        } else if (eb.getCode() == 4) {// 播放结束
            if (eb.getNum() == -1) return;
            if (mShowNum != eb.getNum()) return;
            if (list.size() == 0) return;
            if (4 != (Integer) eb.getObject()) return;
            if (list.size() > eb.getNum()) {// 防止 出问题 先记着
                mPlayNum = -1;
                mPlayTime = 0;
                mLoadingNum = -1;
                updata();
                // The row is reset either way; a toast appears only when the event reports that
                // playback did not succeed.
                if (!eb.isOk()) {
                    show(getString(R.string.base_playback_failed));
                }
            }
        } else if (eb.getCode() == 5) {// 正在播放
            if (eb.getNum() == -1) return;
            if (mShowNum != eb.getNum()) return;
            if (list.size() == 0) return;
            if (4 != (Integer) eb.getObject()) return;
            if (list.size() > eb.getNum()) {// 防止 出问题 先记着
                mPlayNum = eb.getNum();
                // The event's long value is scaled by 1000 for the countdown bar, so 3 becomes
                // 3000.
                mPlayTime = eb.getLong() * 1000;
                mLoadingNum = -1;
                updata();
            }
        }
    }

    // 发送到 翻译
    private void openText2Text(BaiDuSttBean bb, int num) {
        // Only the source side and target language, voice and name are filled in. The target text comes
        // back in the reply.
        RecordTable mBean = new RecordTable();
        mBean.setFrom_chinaname(bb.getFrom_china_name());
        mBean.setFrom_language(bb.getFrom_address());
        mBean.setFrom_text(bb.getFrom_text());
        mBean.setFrom_voice(bb.getFrom_voice());
        mBean.setFrom_name(bb.getFrom_name());
        mBean.setTo_chinaname(bb.getTo_china_name());
        mBean.setTo_language(bb.getTo_address());
        mBean.setTo_voice(bb.getTo_voice());
        mBean.setTo_name(bb.getTo_name());
        mBean.setTime();
        // The type string routes the reply back to onEventMainThread, which reads num back as the
        // row index.
        Text2TextService.state(this, mBean, "text_to_text_type_baidu", num);
    }

    /**
     * Redraws the list. The first call, from initView, creates the adapter over list, and later
     * calls only notify it. Any change to list or to the row-index fields becomes visible only
     * after a call here.
     */
    private void updata() {
        if (list != null) {
            if (mAdapter == null) {
                mAdapter = new BaseQuickAdapter<BaiDuSttBean, MRvBaseViewHolder>(R.layout.item_baidu_stt_rv, list) {
                    @Override
                    protected void convert(MRvBaseViewHolder helper, BaiDuSttBean item, int num) {
                        // Collected state lives in the image's tag: null or empty means not
                        // collected, and "true" means collected.
                        helper.getView(R.id.ft_bom_collect_btn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (helper.getView(R.id.ft_bom_collect_img).getTag() == null || helper.getView(R.id.ft_bom_collect_img).getTag().toString().length() == 0) {// 收藏
                                    helper.setImageResource(R.id.ft_bom_collect_img, R.drawable.main_home_tb_collect_true);
                                    helper.getView(R.id.ft_bom_collect_img).setTag("true");
                                    CollectTable mBean = new CollectTable();
                                    mBean.setFrom_chinaname(item.getFrom_china_name());
                                    mBean.setFrom_language(item.getFrom_address());
                                    mBean.setFrom_text(item.getFrom_text());
                                    mBean.setFrom_voice(item.getFrom_voice());
                                    mBean.setFrom_name(item.getFrom_name());
                                    mBean.setTo_chinaname(item.getTo_china_name());
                                    mBean.setTo_language(item.getTo_address());
                                    mBean.setTo_text(item.getTo_text());
                                    mBean.setTo_voice(item.getTo_voice());
                                    mBean.setTo_name(item.getTo_name());
                                    mBean.setTime();
                                    CollectData.set(mBean);
                                } else { // 取消收藏
                                    helper.getView(R.id.ft_bom_collect_img).setTag("");
                                    helper.setImageResource(R.id.ft_bom_collect_img, R.drawable.main_home_tb_collect_false);
                                    // Deletion is keyed only on the two languages and the two
                                    // texts.
                                    CollectTable mBean = new CollectTable();
                                    mBean.setFrom_language(item.getFrom_address());
                                    mBean.setFrom_text(item.getFrom_text());
                                    mBean.setTo_language(item.getTo_address());
                                    mBean.setTo_text(item.getTo_text());
                                    CollectData.delete(mBean);
                                }
                                // Tells the main screen that the collection changed.
                                EventBus.getDefault().post(new Evenbus(9, "添加或者取消收藏", "MainActivity"));
                            }
                        });
                        helper.setText(R.id.ibsr_from_text, item.getFrom_text());
                        helper.setText(R.id.ibsr_to_text, item.getTo_text());
                        // Row type: -1 is waiting for translation (spinner, no translation shown),
                        // 1 is done (blue) and any other value is failed (red).
                        if (item.getType() == -1) { // 不显示译文
                            helper.getView(R.id.ibsr_to_text).setVisibility(View.GONE);
                            helper.getBaiDuSttLoading(R.id.ibsr_loading).stateLoading(1200);
                        } else if (item.getType() == 1) { // 显示译文
                            helper.getBaiDuSttLoading(R.id.ibsr_loading).overLoading();
                            helper.getView(R.id.ibsr_to_text).setVisibility(View.VISIBLE);
                            helper.getTextView(R.id.ibsr_to_text).setTextColor(Color.parseColor("#007AFF"));
                        } else {// 翻译失败
                            helper.getBaiDuSttLoading(R.id.ibsr_loading).overLoading();
                            helper.getView(R.id.ibsr_to_text).setVisibility(View.VISIBLE);
                            helper.getTextView(R.id.ibsr_to_text).setTextColor(Color.parseColor("#FF0000"));
                        }
                        // While a row is being edited, that row is highlighted with its keyboard
                        // open, and its side and bottom views are shown to catch taps that end
                        // editing. Every other row is covered by its own overlay.
                        if (mShowFFF != -1) {
                            if (mShowFFF == num) { // 显示
                                helper.getView(R.id.ibs_bg_8_bg).setBackgroundResource(R.drawable.white_8_baidu_two);
                                helper.getView(R.id.ibs_bg_lin).setBackgroundColor(ContextCompat.getColor(BaiduSttActivity.this, R.color.voice_bg));
                                helper.getView(R.id.ibsr_fff_view).setVisibility(View.GONE);
                                showSoftInputFromWindow(helper.getEdtiText(R.id.ibsr_from_text), true);
                                helper.getView(R.id.ibs_bom_view).setVisibility(View.VISIBLE);
                                helper.getView(R.id.ibs_r_view).setVisibility(View.VISIBLE);
                                helper.getView(R.id.ibs_l_view).setVisibility(View.VISIBLE);
                                helper.getView(R.id.ibsr_open_view).setVisibility(View.GONE);
                            } else { // 取消
                                helper.getView(R.id.ibs_bg_8_bg).setBackgroundResource(R.drawable.white_8);
                                helper.getView(R.id.ibs_bg_lin).setBackgroundColor(ContextCompat.getColor(BaiduSttActivity.this, R.color.transparency));
                                helper.getView(R.id.ibsr_fff_view).setVisibility(View.VISIBLE);
                                helper.getEdtiText(R.id.ibsr_from_text).setFocusableInTouchMode(false);
                                helper.getEdtiText(R.id.ibsr_from_text).setFocusable(false);
                                helper.getView(R.id.ibs_bom_view).setVisibility(View.GONE);
                                helper.getView(R.id.ibs_r_view).setVisibility(View.GONE);
                                helper.getView(R.id.ibs_l_view).setVisibility(View.GONE);
                                helper.getView(R.id.ibsr_open_view).setVisibility(View.GONE);
                            }
                        } else { // 取消
                            // With no edit in progress, no overlay is shown and the expand view is
                            // made visible instead.
                            helper.getView(R.id.ibs_bg_8_bg).setBackgroundResource(R.drawable.white_8);
                            helper.getView(R.id.ibs_bg_lin).setBackgroundColor(ContextCompat.getColor(BaiduSttActivity.this, R.color.transparency));
                            helper.getView(R.id.ibsr_fff_view).setVisibility(View.GONE);
                            helper.getEdtiText(R.id.ibsr_from_text).setFocusableInTouchMode(false);
                            helper.getEdtiText(R.id.ibsr_from_text).setFocusable(false);
                            helper.getView(R.id.ibs_bom_view).setVisibility(View.GONE);
                            helper.getView(R.id.ibs_r_view).setVisibility(View.GONE);
                            helper.getView(R.id.ibs_l_view).setVisibility(View.GONE);
                            helper.getView(R.id.ibsr_open_view).setVisibility(View.VISIBLE);
                        }
                        // Lets the source text wrap over any number of lines instead of scrolling
                        // sideways.
                        helper.getEdtiText(R.id.ibsr_from_text).setHorizontallyScrolling(false);
                        helper.getEdtiText(R.id.ibsr_from_text).setMaxLines(Integer.MAX_VALUE);
                        // Pressing the Go key saves the edited text, marks the row pending,
                        // resends it for translation under the same index and ends edit mode.
                        // Returning false leaves the key to default handling as well.
                        helper.getEdtiText(R.id.ibsr_from_text).setOnEditorActionListener((v, actionId, event) -> {
                            if (actionId == EditorInfo.IME_ACTION_GO) {
                                InputMethodManager manager = ((InputMethodManager)
                                        BaiduSttActivity.this.getSystemService(INPUT_METHOD_SERVICE));
                                manager.hideSoftInputFromWindow(BaiduSttActivity.this
                                        .getCurrentFocus().getWindowToken(), InputMethodManager
                                        .HIDE_NOT_ALWAYS);
                                item.setFrom_text(v.getText().toString());
                                item.setType(-1);
                                openText2Text(item, num);
                                mShowFFF = -1;
                                updata();
                            }
                            return false;
                        });

                        // A tap anywhere around the edited row ends edit mode and hides the
                        // keyboard.
                        View.OnClickListener onClickListener = v -> {
                            mShowFFF = -1;
                            showSoftInputFromWindow(helper.getEdtiText(R.id.ibsr_from_text), false);
                            updata();
                        };
                        helper.getView(R.id.ibs_l_view).setOnClickListener(onClickListener);
                        helper.getView(R.id.ibs_r_view).setOnClickListener(onClickListener);
                        helper.getView(R.id.ibs_bom_view).setOnClickListener(onClickListener);
                        helper.getView(R.id.ibsr_fff_view).setOnClickListener(onClickListener);

                        // Starts editing this row. It first stops speech output, cancels any
                        // running recording and clears playback state, so nothing updates the list
                        // while the text is changed.
                        helper.getView(R.id.ibsr_modifier).setOnClickListener(v -> {
                            Text2VoiceService.over(BaiduSttActivity.this);
                            if (status != STATUS_NONE) {
                                cancel();
                            }
                            if (mPlayNum != -1 || mLoadingNum != -1) {
                                mPlayNum = -1;
                                mPlayTime = 0;
                                mLoadingNum = -1;
                            }
                            mShowFFF = num;
                            updata();
                        });

                        // Only the expanded row with a finished translation shows the action bar.
                        // Its play button shows a countdown while playing with mPlayTime above 0,
                        // a spinner while loading, and otherwise the idle type 2.
                        if (mShowNum == num && item.getType() == 1) { // 打开底部按钮
                            helper.getView(R.id.ibsr_bom_view).setVisibility(View.GONE);
                            helper.getView(R.id.ft_bom_lin).setVisibility(View.VISIBLE);
                            if (mPlayNum == num && mPlayTime > 0) {
                                helper.getCountDownProgressBar(R.id.ft_right_btn_from)
                                        .setDuration(mPlayTime, () -> {
                                            mPlayNum = -1;
                                            mPlayTime = 0;
                                        });
                                mLoadingNum = -1;
                            } else if (mLoadingNum == num) {
                                helper.getCountDownProgressBar(R.id.ft_right_btn_from).stateLoading(1200);
                            } else {
                                helper.getCountDownProgressBar(R.id.ft_right_btn_from)
                                        .setType(2);
                            }
                        } else {
                            helper.getView(R.id.ibsr_bom_view).setVisibility(View.VISIBLE);
                            helper.getView(R.id.ft_bom_lin).setVisibility(View.GONE);
                            helper.getCountDownProgressBar(R.id.ft_right_btn_from)
                                    .setType(2);
                        }

                        // 播放
                        helper.getCountDownProgressBar(R.id.ft_right_btn_from).setOnClickListener(v -> {
                            // Type 1 is treated as playing, so a tap stops output. Any other type
                            // starts a new request.
                            if (helper.getCountDownProgressBar(R.id.ft_right_btn_from).getType() == 1) {
                                Text2VoiceService.over(BaiduSttActivity.this);
                                helper.getCountDownProgressBar(R.id.ft_right_btn_from).setType(2);
                            } else {
                                if (status != STATUS_NONE) {// 处于录音状态
                                    cancel();
                                }
                                // Marks the row loading; the code 5 event later switches it to
                                // playing.
                                mLoadingNum = num;
                                helper.getCountDownProgressBar(R.id.ft_right_btn_from).stateLoading(1200);
                                Text2VoiceService.state(BaiduSttActivity.this, item.getTo_text(), item.getTo_voice(), 4, num);
                            }
                        });

                        // 展开 收起
                        View.OnClickListener mOnClick = v -> {
                            // A tap on a translated row stops playback and toggles expansion.
                            // Tapping the expanded row collapses it, and tapping another row moves
                            // expansion there, calling initHeight() on the old and new rows first.
                            // A tap on a failed row retries translation, and a tap on a pending
                            // row does nothing.
                            if (item.getType() == 1) {// 译文
                                Text2VoiceService.over(BaiduSttActivity.this);
                                if (helper.getCountDownProgressBar(R.id.ft_right_btn_from).getType() != 2) {
                                    helper.getCountDownProgressBar(R.id.ft_right_btn_from).setType(2);
                                }
                                if (mLoadingNum != -1) {
                                    mLoadingNum = -1;
                                }
                                if (mPlayNum != -1) {
                                    mPlayNum = -1;
                                    mPlayTime = 0;
                                }
                                if (mShowNum == num) {
                                    mShowNum = -1;
                                } else {
                                    if (mShowNum != -1 && list.size() > mShowNum) {
                                        list.get(mShowNum).initHeight();
                                    }
                                    mShowNum = num;
                                }
                                item.initHeight();
                                updata();
                            } else if (item.getType() == 0) { // 重新翻译
                                openText2Text(item, num);
                                item.setType(-1);
                                updata();
                            }
                        };
                        helper.getView(R.id.ibsr_bom_view).setOnClickListener(mOnClick);
                        helper.getView(R.id.ibsr_open_view).setOnClickListener(mOnClick);

                        // A stored height of 0 means the block has not been measured. Its height
                        // is then read after layout through post, cached on the item and copied to
                        // the matching overlay view, so the overlay covers exactly that block.
                        // Later binds reuse the cached value.
                        if (item.getHeight_From_To_text() == 0) {
                            helper.getView(R.id.ibsr_open_lin).post(() -> {
                                int h = helper.getView(R.id.ibsr_open_lin).getHeight();
                                item.setHeight_From_To_text(h);
                                ViewGroup.LayoutParams lp1 = helper.getView(R.id.ibsr_open_view).getLayoutParams();
                                lp1.height = h;
                                helper.getView(R.id.ibsr_open_view).setLayoutParams(lp1);
                            });
                        } else {
                            ViewGroup.LayoutParams lp = helper.getView(R.id.ibsr_open_view).
                                    getLayoutParams();
                            lp.height = item.getHeight_From_To_text();
                            helper.getView(R.id.ibsr_open_view).setLayoutParams(lp);
                        }

                        // Same treatment for the target text block and its side view.
                        if (item.getHeight_To_Text() == 0) {
                            helper.getView(R.id.ibs_l_lin).post(() -> {
                                int h = helper.getView(R.id.ibs_l_lin).getHeight();
                                item.setHeight_To_Text(h);
                                ViewGroup.LayoutParams lp1 = helper.getView(R.id.ibs_l_view).getLayoutParams();
                                lp1.height = h;
                                helper.getView(R.id.ibs_l_view).setLayoutParams(lp1);
                            });
                        } else {
                            ViewGroup.LayoutParams lp = helper.getView(R.id.ibs_l_view).
                                    getLayoutParams();
                            lp.height = item.getHeight_To_Text();
                            helper.getView(R.id.ibs_l_view).setLayoutParams(lp);
                        }

                        // Same treatment for the whole row and the edit overlay that covers it.
                        if (item.getHeight_Item() == 0) {
                            helper.getView(R.id.ibs_lin).post(() -> {
                                int h = helper.getView(R.id.ibs_lin).getHeight();
                                item.setHeight_Item(h);
                                ViewGroup.LayoutParams lp1 = helper.getView(R.id.ibsr_fff_view).getLayoutParams();
                                lp1.height = h;
                                helper.getView(R.id.ibsr_fff_view).setLayoutParams(lp1);
                            });
                        } else {
                            ViewGroup.LayoutParams lp = helper.getView(R.id.ibsr_fff_view).
                                    getLayoutParams();
                            lp.height = item.getHeight_Item();
                            helper.getView(R.id.ibsr_fff_view).setLayoutParams(lp);
                        }

                        // Share, copy and full-screen view all act on the translated text.
                        helper.getView(R.id.ft_bom_share_btn).setOnClickListener(v -> putText(item.getTo_text()));
                        helper.getView(R.id.ft_bom_copy_btn).setOnClickListener(v -> setClipboardManager(item.getTo_text()));
                        helper.getView(R.id.ft_bom_openall_btn).setOnClickListener(v -> ShowTextActivity.state(BaiduSttActivity.this, item.getTo_text(), item.getTo_voice()));
                    }
                };
                mAbsRv.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
            // An empty list shows the placeholder and hides the list.
            if (list.size() == 0) {
                if (mAbsNoneLin.getVisibility() != View.VISIBLE) {
                    mAbsNoneLin.setVisibility(View.VISIBLE);
                }
                if (mHomepageRefreshLayout.getVisibility() != View.GONE) {
                    mHomepageRefreshLayout.setVisibility(View.GONE);
                }
            } else {
                if (mAbsNoneLin.getVisibility() != View.GONE) {
                    mAbsNoneLin.setVisibility(View.GONE);
                }
                if (mHomepageRefreshLayout.getVisibility() != View.VISIBLE) {
                    mHomepageRefreshLayout.setVisibility(View.VISIBLE);
                }
            }
            // While editing, the activity-wide overlay covers the rest of the screen, and
            // pull-to-refresh is off so the list cannot be cleared mid-edit.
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
     * Binds the views and wires the title, refresh and overlay handlers. It runs before the
     * recognizer callbacks are set up, and those callbacks touch these views.
     */
    private void initView() {
        mBaesTopView = findViewById(R.id.baes_top_view);
        mTitleRutern = findViewById(R.id.title_rutern);
        mTitleRightico = findViewById(R.id.title_rightico);
        mAbsMesText = findViewById(R.id.abs_mes_text);
        mAbsBtnState = findViewById(R.id.abs_btn_state);
        mAbsNoneLin = findViewById(R.id.abs_none_lin);
        mHomepageRefreshLayout = findViewById(R.id.homepage_refreshLayout);
        mAbsRv = findViewById(R.id.abs_rv);
        mIbsrFffView = findViewById(R.id.ibsr_fff_view);
        mAbsLogText = findViewById(R.id.abs_log_text);
        mFtImgFrom = findViewById(R.id.ft_img_from);
        mAbsVlvFromBg = findViewById(R.id.abs_vlv_from_bg);
        mAbsVlvFrom = findViewById(R.id.abs_vlv_from);
        mFtImgTo = findViewById(R.id.ft_img_to);
        mAbsVlvToBg = findViewById(R.id.abs_vlv_to_bg);
        mAbsVlvTo = findViewById(R.id.abs_vlv_to);
        // Hides both volume bars at launch.
        setPlayBtnType(-1);
        mTitleRutern.setOnClickListener(v -> finish());
        mHomepageRefreshLayout.setEnableLoadMore(false);
        mHomepageRefreshLayout.setEnableRefresh(true);
        // Pulling down clears the whole history and every row index, because the indices would
        // otherwise point past the emptied list.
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
        mTitleRightico.setOnClickListener(v -> SettingActivity.state(this));
        // Tapping the overlay ends edit mode and hides the keyboard.
        mIbsrFffView.setOnClickListener(v -> {
            mShowFFF = -1;
            InputMethodManager inputManager =
                    (InputMethodManager) mIbsrFffView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(mIbsrFffView.getWindowToken(), 0);
            updata();
        });
        isShowTopView(mBaesTopView);
        setLog("", false);
        MRvLayoutManager manager = new MRvLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        // Stacks rows from the bottom, so new rows appear at the bottom edge.
        manager.setStackFromEnd(true);
        mAbsRv.setLayoutManager(manager);
        // Creates the adapter and shows the empty placeholder.
        updata();
    }

    /**
     * Shows the volume bar pair for one side: 0 for From, 1 for To, and any other value hides
     * both. onAsrVolume feeds only the visible bar.
     */
    private void setPlayBtnType(int shownum) {
        if (shownum == 0) {
            mAbsVlvFromBg.setVisibility(View.VISIBLE);
            mAbsVlvFrom.setVisibility(View.VISIBLE);
            mAbsVlvToBg.setVisibility(View.GONE);
            mAbsVlvTo.setVisibility(View.GONE);
        } else if (shownum == 1) {
            mAbsVlvFromBg.setVisibility(View.GONE);
            mAbsVlvFrom.setVisibility(View.GONE);
            mAbsVlvToBg.setVisibility(View.VISIBLE);
            mAbsVlvTo.setVisibility(View.VISIBLE);
        } else {
            mAbsVlvFromBg.setVisibility(View.GONE);
            mAbsVlvFrom.setVisibility(View.GONE);
            mAbsVlvToBg.setVisibility(View.GONE);
            mAbsVlvTo.setVisibility(View.GONE);
        }
    }

    /*
 *****************************************************************************************************************
 **********************************************百度语音*************************************************************
 *****************************************************************************************************************
 */

    /**
     * 变量声明区
     */
    protected MyRecognizer myRecognizer;
    /**
     * Recording state, one of the IStatus constants. The button handlers read it to decide whether
     * a tap starts, stops or cancels, and row actions read it to cancel a running recording.
     */
    protected int status;

    // 识别的入口
    @SuppressLint("HandlerLeak")
    protected void start() {
        // Shows the volume bar for the side in mType, which the caller sets just before this.
        setPlayBtnType(mType);
        Map<String, Object> params = new HashMap<>();
        // 开启音量回调
        params.put("accept-audio-volume", true);
        // 设置vad端点延时
        params.put("vad.endpoint-timeout", 500);
        // vad 模型
        params.put("vad", "dnn");
        // 模型设置
        params.put("pid", mType == 0 ? 1737 : 1536);
        // 解码器设置
        params.put("decoder", 0);
        // 识别各阶段的提示音
        params.put("sound_start", R.raw.bdspeech_recognition_start);
        params.put("sound_end", R.raw.bdspeech_speech_end);
        params.put("sound_success", R.raw.bdspeech_recognition_success);
        params.put("sound_error", R.raw.bdspeech_recognition_error);
        params.put("sound_cancel", R.raw.bdspeech_recognition_cancel);
        // Volume callbacks are turned on above so that onAsrVolume fires. The pid value depends on
        // mType, so each button records with its own setting.
        myRecognizer.start(params);
    }

    /**
     * Ends recording. status becomes NONE here, but setLuYinFrom and setLuYinTo then set it to
     * STOPPED after this returns.
     */
    protected void stop() {
        setPlayBtnType(-1);
        setLog("", false);
        status = STATUS_NONE;// 恢复按钮状态
        myRecognizer.stop();
    }

    /**
     * Makes the same resets as stop(), then cancels the recognizer instead of stopping it.
     */
    protected void cancel() {
        setPlayBtnType(-1);
        status = STATUS_NONE;// 恢复按钮状态
        setLog("", false);
        myRecognizer.cancel();
    }

    @Override
    protected void onDestroy() {
        // 释放语音
        myRecognizer.release();
        // Unregistering balances the register in onCreate, so events stop reaching a destroyed
        // activity.
        EventBus.getDefault().unregister(this); // 事件解除注册
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops speech output and clears loading and playing rows. The expanded
        // row and edit state are kept.
        Text2VoiceService.over(this);
        mLoadingNum = -1;
        mPlayNum = -1;
        mPlayTime = 0;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows status text. With isShowImg set, a warning icon is placed on its left; otherwise any
     * previous icon is removed.
     */
    private void setLog(String text, boolean isShowImg) {
        Drawable drawableLeft = null;
        if (isShowImg) {
            drawableLeft = getResources().getDrawable(R.drawable.not_set_yuyin);
        }
        mAbsLogText.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        mAbsLogText.setText(text);
    }


    /*
 *****************************************************************************************************************
 **********************************************系统方法*************************************************************
 *****************************************************************************************************************
 */

    // 复制
    private void setClipboardManager(String mes) {
        // Null or empty text is ignored.
        if (mes == null || mes.length() == 0) return;
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (cmb != null) {
            // The clipboard gets trimmed text, while the stored copy keeps the original and is
            // written even if no clipboard service is returned.
            cmb.setText(mes.trim());
            show(getString(R.string.base_copy_ok));
        }
        SP.setParam(this, "copy_name_sp_text", mes);// 记录复制
    }

    // 分享
    public void putText(String text) {
        // Opens the system share chooser with the text sent as plain text.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, getString(R.string.base_to_text)));
    }
}
