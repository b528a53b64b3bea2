/*
 * Runs a two-button speech recognition screen that turns each recognized utterance into a list
 * row, has it translated, and can speak the translation aloud. Each mic button runs the same
 * three-step state machine on status (2 idle, 5 listening, 10 stopped), with mType recording which
 * button started the session. A recognition result becomes a BaiDuSttBean appended to list and
 * sent to Text2TextService with its list index. Translation and playback outcomes come back as
 * Evenbus events that are matched to rows by that index. The index fields mShowNum, mPlayNum,
 * mLoadingNum and mShowFFF, together with each bean's type, decide how updata() redraws every row.
 */
package com.meltavio.translator.ui.news;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.meltavio.translator.R;
import com.meltavio.translator.adapter.BaseQuickAdapter;
import com.meltavio.translator.adapter.MRvBaseViewHolder;
import com.meltavio.translator.adapter.MRvLayoutManager;
import com.meltavio.translator.app.NotVIP;
import com.meltavio.translator.baidu_stt.IRecogListener;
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
import com.meltavio.translator.ui.news.text.SetText3Activity;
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
 * 描   述：v2t 百度在线语音功能
 */
public class BaiduSpeechActivity extends BaseActivity {
    /**
     * When true, a successful translation event immediately speaks that row's translated text
     * through Text2VoiceService; no shown code changes it.
     */
    private boolean isAutoPalyVoice = true;

    /**
     * Empty-state view. updata() shows it only while list is empty, and it hides the refresh
     * layout at the same time.
     */
    private LinearLayout mAbsNoneLin;
    private SmartRefreshLayout mHomepageRefreshLayout;

    private RecyclerView mAbsRv;
    /**
     * Full-screen overlay that updata() shows only while a row is being edited (mShowFFF != -1);
     * tapping it leaves edit mode and hides the keyboard.
     */
    private View mIbsrFffView;

    private TextView mAbsLogText;
    private YLCircleImageView mFtImgFrom;
    private View mAbsVlvFromBg;
    /**
     * Volume animations for the two mic buttons; setPlayBtnType decides which is visible, and
     * onAsrVolume feeds only the visible one.
     */
    private VoiceLineView mAbsVlvFrom;
    private YLCircleImageView mFtImgTo;
    private View mAbsVlvToBg;
    private VoiceLineView mAbsVlvTo;

    /**
     * Index in list of the expanded row whose bottom action panel is shown, or -1 when none;
     * playback events for any other row are ignored.
     */
    private int mShowNum = -1;
    /**
     * Index of the row whose translation is currently playing, or -1; the countdown bar is drawn
     * only for this row, and only when mPlayTime is above zero.
     */
    private int mPlayNum = -1;
    /**
     * Index of the row whose audio has been requested but has not started, or -1; while it
     * matches, the row's play button shows a loading spinner.
     */
    private int mLoadingNum = -1;
    /**
     * Playback length in milliseconds for the countdown bar. The reset paths set it to 0 rather
     * than -1, but neither value passes the > 0 test in convert.
     */
    private int mPlayTime = -1;
    /**
     * Index of the row in edit mode, or -1; any other value highlights that row, shows the overlay
     * and disables pull-to-refresh.
     */
    private int mShowFFF = -1;
    /**
     * Which mic button started the current session: 0 for from, 1 for to, -1 before any start.
     * start() uses it to pick the volume view and the pid value, and results are discarded while
     * it is still -1.
     */
    private int mType = -1;

    //状态
    protected int status;

    //百度语音识别对象
    protected MyRecognizer myRecognizer;

    //总数据
    private List<BaiDuSttBean> list = new ArrayList<>();
    //适配器
    private BaseQuickAdapter<BaiDuSttBean, MRvBaseViewHolder> mAdapter;

    /**
     * initView must run before the listener is built, because the listener's callbacks write to
     * views it binds. EventBus registration comes last, after the recognizer exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidu_speech);
        ImmersionBar.with(this).init();

        //初始化控件
        initView();
        //初始化百度语音识别

        IRecogListener listener = new MessageStatusRecogListener(new OnAsrVolume() {
            // Mirrors the status = 5 that the click handler sets after start(), so both paths
            // agree that recognition is live.
            @Override
            public void onStartok(String route) {
                //开始语音识别成功（OK）
                status = 5;
                setLog(route, false);
            }

            // Resetting status to 2 means the next button tap starts a new session instead of
            // calling stop. The message shown is looked up from subErrorCode, not errorCode.
            @Override
            public void onError(int errorCode, int subErrorCode, String errorMessage) {
                //语音识别报错
                status = 2;
                setLog(GetBaiDuErrorCodeStr.getErrorStr(subErrorCode), true);
                setPlayBtnType(-1);
            }

            // No speech detected is handled like an error: status returns to idle, a warning icon
            // with text is shown, and the volume views are hidden.
            @Override
            public void onStartNotVoice(int errorCode) {
                //没有语音识别
                status = 2;
                setLog(getString(R.string.speech_not_understand), true);
                setPlayBtnType(-1);
            }

            // Only one of the two views is visible at a time, so only the animation of the button
            // that started the session moves.
            @Override
            public void onAsrVolume(int volumePercent, int volume) {
                //音量变化
                if (mAbsVlvTo.getVisibility() == View.VISIBLE) {
                    //startVoice
                    mAbsVlvTo.setVolume(volumePercent);
                }
                if (mAbsVlvFrom.getVisibility() == View.VISIBLE) {
                    //startVoice
                    mAbsVlvFrom.setVolume(volumePercent);
                }
            }

            // Results are ignored while mType is -1. Otherwise the new row's index is list.size()
            // - 1 after the append: with three rows already present it is 3. Index 3 is then sent
            // with the translation request so the result event can find this row.
            @Override
            public void onGetData(String result, String newResult) {
                //获取平台转换过来的数据
                if (mType != -1) {
                    BaiDuSttBean bean = new BaiDuSttBean(result, mType);
                    list.add(bean);
                    openText2Text(bean, list.size() - 1);
                    updata();
                    // Returning status to 2 here makes the next tap start a new recording even if
                    // the click handler had left status at 10 after a manual stop.
                    status = 2;
                    setLog("", false);
                    mAbsRv.scrollToPosition(mAdapter.getItemCount() - 1);
                    setPlayBtnType(-1);
                }
            }

            // Partial results are received but deliberately not shown.
            @Override
            public void onGetDataPartial(String result, String newResult) {
                //实时返回的数据，未使用
            }
        });

        // The recognizer reports through the listener built above; status 2 marks it idle so the
        // first tap on either button starts recognition.
        myRecognizer = new MyRecognizer(this, listener);
        status = 2;

        //to的控件点击事件，点击后开始识别
        mFtImgTo.setOnClickListener(v -> {
            // Gate order is microphone permission, then the VIP quota, then the recognition
            // toggle. Request code 102 identifies the to button; the from button uses 101.
            if (!EasyPermissions.hasPermissions(BaiduSpeechActivity.this, GetPermissionActivity.PERMS_RECORD_AUDIO)) {
                Intent it = new Intent(BaiduSpeechActivity.this, GetPermissionActivity.class);
                it.putExtra("type", "RECORD_AUDIO");
                it.putExtra("function", getString(R.string.speech_name));
                startActivityForResult(it, 102);
                return;
            }

            // When NotVIP reports the free quota used up, the VIP screen opens and recognition is
            // not started.
            if (!NotVIP.isNotVipOk_V2T(BaiduSpeechActivity.this)) {
                //VIP判断
                VipActivity.state(BaiduSpeechActivity.this);
                return;
            }

            setLuYinTo();
        });

        //from的控件点击事件，点击后开始识别
        mFtImgFrom.setOnClickListener(v -> {
            if (!EasyPermissions.hasPermissions(BaiduSpeechActivity.this, GetPermissionActivity.PERMS_RECORD_AUDIO)) {
                Intent it = new Intent(BaiduSpeechActivity.this, GetPermissionActivity.class);
                it.putExtra("type", "RECORD_AUDIO");
                it.putExtra("function", getString(R.string.speech_name));
                startActivityForResult(it, 101);
                return;
            }

            if (!NotVIP.isNotVipOk_V2T(BaiduSpeechActivity.this)) {
                //VIP判断
                VipActivity.state(BaiduSpeechActivity.this);
                return;
            }

            setLuYinFrom();
        });

        // Registration lets onEventMainThread receive translation and playback events; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        //初始化数据数据
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Binds the views, sets the initial hidden volume state, wires closing, pull-to-clear and
        // the edit overlay, and creates the adapter through the first updata() call.
        mAbsNoneLin = (LinearLayout) findViewById(R.id.abs_none_lin);
        mHomepageRefreshLayout = (SmartRefreshLayout) findViewById(R.id.homepage_refreshLayout);
        mAbsRv = (RecyclerView) findViewById(R.id.abs_rv);
        mIbsrFffView = (View) findViewById(R.id.ibsr_fff_view);

        mAbsLogText = (TextView) findViewById(R.id.abs_log_text);
        mFtImgFrom = (YLCircleImageView) findViewById(R.id.ft_img_from);
        mAbsVlvFromBg = (View) findViewById(R.id.abs_vlv_from_bg);
        mAbsVlvFrom = (VoiceLineView) findViewById(R.id.abs_vlv_from);
        mFtImgTo = (YLCircleImageView) findViewById(R.id.ft_img_to);
        mAbsVlvToBg = (View) findViewById(R.id.abs_vlv_to_bg);
        mAbsVlvTo = (VoiceLineView) findViewById(R.id.abs_vlv_to);

        //设置控件状态为初始化状态
        setPlayBtnType(-1);

        // Load-more is off; the pull-down gesture is used only to clear the list.
        mHomepageRefreshLayout.setEnableLoadMore(false);
        mHomepageRefreshLayout.setEnableRefresh(true);

        //关闭界面
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //下拉刷新清空列表
        mHomepageRefreshLayout.setOnRefreshListener(refreshLayout -> {
            // Clearing the list in place keeps the adapter bound to the same list instance. Every
            // row index is reset so no stale index points past the now empty list.
            list.clear();
            mShowNum = -1;
            mPlayNum = -1;
            mLoadingNum = -1;
            mPlayTime = 0;
            mShowFFF = -1;
            updata();
            mHomepageRefreshLayout.finishRefresh(0);
        });
        //退出编辑并隐藏软键盘
        mIbsrFffView.setOnClickListener(v -> {
            // Leaving edit mode from the overlay also hides the soft keyboard, using the overlay's
            // window token.
            mShowFFF = -1;

            InputMethodManager inputManager = (InputMethodManager) mIbsrFffView.getContext().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(mIbsrFffView.getWindowToken(), 0);
            updata();
        });
        setLog("", false);
        // stackFromEnd keeps the newest row at the bottom, and onGetData scrolls to the last
        // position after each append.
        MRvLayoutManager manager = new MRvLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        // 设置方向
        manager.setStackFromEnd(true);
        // 设置从末尾开始展示item
        mAbsRv.setLayoutManager(manager);
        // The first call creates and attaches the adapter, and shows the empty state because list
        // starts empty.
        updata();
    }

    private void initData() {

    }

    /**
     * 数据刷新加载适配器
     */
    private void updata() {
        // Builds the adapter once over the shared list and afterwards only calls
        // notifyDataSetChanged, so list must always be changed in place, never replaced. It also
        // syncs the empty-state view and the edit overlay with the current fields.
        if (list == null) {
            return;
        }
        if (mAdapter == null) {
            // convert receives the row position as num. Every handler below captures that num to
            // address the row later in list and in the Text2TextService and Text2VoiceService
            // requests.
            mAdapter = new BaseQuickAdapter<BaiDuSttBean, MRvBaseViewHolder>(R.layout.item_baidu_stt_rv, list) {
                @Override
                protected void convert(final MRvBaseViewHolder helper, final BaiDuSttBean item, final int num) {
                    // The collect icon follows the bean's flag on every bind, so a recycled holder
                    // never shows another row's state.
                    if (!item.isCollect()) {
                        helper.setImageResource(R.id.ft_bom_collect_img, R.drawable.main_home_tb_collect_false);
                    } else {
                        helper.setImageResource(R.id.ft_bom_collect_img, R.drawable.main_home_tb_collect_true);
                    }

                    //点击收藏相关内容
                    helper.getView(R.id.ft_bom_collect_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Adding copies both sides, including names, voices and a timestamp.
                            // Removal fills only the language and text fields, and that partial
                            // record is what CollectData.delete receives. Either way an event with
                            // code 9 is posted toward MainActivity.
                            if (item.isCollect() == false) {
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
                            EventBus.getDefault().post(new Evenbus(9, "添加或者取消收藏", "MainActivity"));
                        }
                    });


                    // The source text goes into an editable field (ibsr_from_text is later used as
                    // an EditText), which is what edit mode lets the user change.
                    helper.setText(R.id.ibsr_from_text, item.getFrom_text());

                    String toText = item.getTo_text();

                    helper.setText(R.id.ibsr_to_text, toText);

                    //加载相关动画
                    if (item.getType() == -1) {
                        // Type -1 means translation is pending: the translation is hidden and a
                        // loading animation plays. Type 1 means success, shown in blue. Any other
                        // value, such as the 0 set by the failure event, shows the text in red.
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

                    //显示与隐藏底部的view及菜单
                    if (mShowFFF != -1) {
                        // In edit mode the edited row is highlighted, loses its overlay and gets
                        // focus and the keyboard, and its tap-to-exit areas become visible. Every
                        // other row keeps its overlay and cannot take focus.
                        if (mShowFFF == num) {
                            helper.getView(R.id.ibs_bg_8_bg).setBackgroundResource(R.drawable.white_8_baidu_two);
                            helper.getView(R.id.ibs_bg_lin).setBackgroundColor(ContextCompat.getColor(BaiduSpeechActivity.this, R.color.voice_bg));

                            helper.getView(R.id.ibsr_fff_view).setVisibility(View.GONE);
                            showSoftInputFromWindow(helper.getEdtiText(R.id.ibsr_from_text), true);

                            helper.getView(R.id.ibs_bom_view).setVisibility(View.VISIBLE);
                            helper.getView(R.id.ibs_r_view).setVisibility(View.VISIBLE);
                            helper.getView(R.id.ibs_l_view).setVisibility(View.VISIBLE);
                            helper.getView(R.id.ibsr_open_view).setVisibility(View.GONE);
                        } else {
                            helper.getView(R.id.ibs_bg_8_bg).setBackgroundResource(R.drawable.white_8);
                            helper.getView(R.id.ibs_bg_lin).setBackgroundColor(ContextCompat.getColor(BaiduSpeechActivity.this, R.color.transparency));

                            helper.getView(R.id.ibsr_fff_view).setVisibility(View.VISIBLE);
                            helper.getEdtiText(R.id.ibsr_from_text).setFocusableInTouchMode(false);
                            helper.getEdtiText(R.id.ibsr_from_text).setFocusable(false);

                            helper.getView(R.id.ibs_bom_view).setVisibility(View.GONE);
                            helper.getView(R.id.ibs_r_view).setVisibility(View.GONE);
                            helper.getView(R.id.ibs_l_view).setVisibility(View.GONE);
                            helper.getView(R.id.ibsr_open_view).setVisibility(View.GONE);
                        }
                    } else {
                        // With no row in edit mode, only the open view remains clickable, routing
                        // taps to the expand or retry handler.
                        helper.getView(R.id.ibs_bg_8_bg).setBackgroundResource(R.drawable.white_8);
                        helper.getView(R.id.ibs_bg_lin).setBackgroundColor(ContextCompat.getColor(BaiduSpeechActivity.this, R.color.transparency));

                        helper.getView(R.id.ibsr_fff_view).setVisibility(View.GONE);
                        helper.getEdtiText(R.id.ibsr_from_text).setFocusableInTouchMode(false);
                        helper.getEdtiText(R.id.ibsr_from_text).setFocusable(false);

                        helper.getView(R.id.ibs_bom_view).setVisibility(View.GONE);
                        helper.getView(R.id.ibs_r_view).setVisibility(View.GONE);
                        helper.getView(R.id.ibs_l_view).setVisibility(View.GONE);
                        helper.getView(R.id.ibsr_open_view).setVisibility(View.VISIBLE);
                    }

                    //重新识别
                    helper.getEdtiText(R.id.ibsr_from_text).setHorizontallyScrolling(false);
                    // Disabling horizontal scrolling with unlimited lines lets long text wrap
                    // while the field still offers a single IME action.
                    helper.getEdtiText(R.id.ibsr_from_text).setMaxLines(Integer.MAX_VALUE);
                    helper.getEdtiText(R.id.ibsr_from_text).setOnEditorActionListener((v, actionId, event) -> {
                        // Pressing the GO key hides the keyboard and checks the VIP quota. It then
                        // stores the edited text, marks the row pending (-1) and requests a new
                        // translation under the same index, so the success event overwrites this
                        // row. Returning false keeps default IME handling.
                        if (actionId == EditorInfo.IME_ACTION_GO) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            if (!NotVIP.isNotVipOk_V2T(BaiduSpeechActivity.this)) {
                                //VIP判断
                                VipActivity.state(BaiduSpeechActivity.this);
                                return false;
                            }
                            item.setFrom_text(v.getText().toString());
                            item.setType(-1);
                            openText2Text(item, num);
                            mShowFFF = -1;
                            updata();
                        }
                        return false;
                    });

                    //退出编辑
                    View.OnClickListener onClickListener = v -> {
                        // Shared by every tap-to-exit area of the edited row: clears edit mode,
                        // hides the keyboard and rebinds all rows.
                        mShowFFF = -1;
                        showSoftInputFromWindow(helper.getEdtiText(R.id.ibsr_from_text), false);
                        updata();
                    };
                    helper.getView(R.id.ibs_l_view).setOnClickListener(onClickListener);
                    helper.getView(R.id.ibs_r_view).setOnClickListener(onClickListener);
                    helper.getView(R.id.ibs_bom_view).setOnClickListener(onClickListener);
                    helper.getView(R.id.ibsr_fff_view).setOnClickListener(onClickListener);

                    //编辑原始文本及其译文
                    helper.getView(R.id.ibsr_modifier).setOnClickListener(v -> {
                        // Speech and any live recognition are stopped before opening the editor.
                        // Request code 12580 and the row index return through onActivityResult,
                        // and the language extras are fixed rather than read from the row.
                        Text2VoiceService.over(BaiduSpeechActivity.this);
                        if (status != 2) {
                            cancel();
                        }
                        startActivityForResult(new Intent(BaiduSpeechActivity.this, SetText3Activity.class)
                                .putExtra("mText", item.getFrom_text())
                                .putExtra("mTextTo", item.getTo_text())
                                .putExtra("mTextLau", "zh-Hans")
                                .putExtra("mTextToLau", "en")
                                .putExtra("index", num), 12580);
                    });

                    //底部view
                    if (mShowNum == num && item.getType() == 1) {
                        // The action panel appears only for the expanded row after a successful
                        // translation; otherwise the row shows its plain tap-to-expand area.
                        helper.getView(R.id.ibsr_bom_view).setVisibility(View.GONE);
                        helper.getView(R.id.ft_bom_lin).setVisibility(View.VISIBLE);

                        // A positive mPlayTime means event code 5 has arrived for this row, so a
                        // countdown of that length runs and clears the play state when it
                        // finishes. Clearing mLoadingNum here stops the spinner from being chosen
                        // on the next bind.
                        if (mPlayNum == num && mPlayTime > 0) {
                            helper.getCountDownProgressBar(R.id.ft_right_btn_from).setDuration(mPlayTime, () -> {
                                //播放完成后的回调
                                mPlayNum = -1;
                                mPlayTime = 0;
                            });
                            mLoadingNum = -1;
                        } else if (mLoadingNum == num) {
                            helper.getCountDownProgressBar(R.id.ft_right_btn_from).stateLoading(1200);
                        } else {
                            // Type 2 is the bar's idle play state; the click handler below treats
                            // type 1 as playing.
                            helper.getCountDownProgressBar(R.id.ft_right_btn_from).setType(2);
                        }
                    } else {
                        helper.getView(R.id.ibsr_bom_view).setVisibility(View.VISIBLE);
                        helper.getView(R.id.ft_bom_lin).setVisibility(View.GONE);
                        helper.getCountDownProgressBar(R.id.ft_right_btn_from).setType(2);
                    }

                    //目标语音播放设置
                    helper.getCountDownProgressBar(R.id.ft_right_btn_from).setOnClickListener(v -> {
                        // When the bar is playing, a tap stops speech. Otherwise any live
                        // recognition is cancelled first, the row is marked loading and speech is
                        // requested with tag 4 and this index. Later playback events carry the
                        // same tag and index and are filtered by them.
                        if (helper.getCountDownProgressBar(R.id.ft_right_btn_from).getType() == 1) {
                            Text2VoiceService.over(BaiduSpeechActivity.this);
                            helper.getCountDownProgressBar(R.id.ft_right_btn_from).setType(2);
                        } else {
                            if (status != 2) {
                                cancel();
                            }
                            mLoadingNum = num;
                            helper.getCountDownProgressBar(R.id.ft_right_btn_from).stateLoading(1200);
                            Text2VoiceService.state(BaiduSpeechActivity.this, item.getTo_text(), item.getTo_voice(), 4, num);
                        }
                    });

                    View.OnClickListener mOnClick = v -> {
                        // For a translated row, a tap stops any playback and clears the play and
                        // loading indices. It then toggles expansion: with mShowNum at 2, tapping
                        // row 2 collapses it to -1, while tapping row 5 calls initHeight on row 2
                        // and sets mShowNum to 5.
                        if (item.getType() == 1) {
                            Text2VoiceService.over(BaiduSpeechActivity.this);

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
                                if (mShowNum != -1) {
                                    // Only touches the old row while its index is still inside the
                                    // list.
                                    if (list.size() > mShowNum) {
                                        list.get(mShowNum).initHeight();
                                    }
                                }
                                mShowNum = num;
                            }
                            item.initHeight();
                            updata();
                        } else if (item.getType() == 0) {
                            // A row whose translation failed (type 0) is retried with the same
                            // index once the VIP quota allows. Setting type -1 makes the success
                            // handler accept the result for this row.
                            if (!NotVIP.isNotVipOk_V2T(BaiduSpeechActivity.this)) {
                                //VIP判断
                                VipActivity.state(BaiduSpeechActivity.this);
                                return;
                            }
                            openText2Text(item, num);
                            item.setType(-1);
                            updata();
                        }
                    };
                    //展开菜单或重新翻译
                    helper.getView(R.id.ibsr_bom_view).setOnClickListener(mOnClick);
                    helper.getView(R.id.ibsr_open_view).setOnClickListener(mOnClick);

                    //第一次计算高度
                    if (item.getHeight_From_To_text() == 0) {
                        helper.getView(R.id.ibsr_open_lin).post(() -> {
                            int h = helper.getView(R.id.ibsr_open_lin).getHeight();
                            item.setHeight_From_To_text(h);
                            ViewGroup.LayoutParams lp = helper.getView(R.id.ibsr_open_view).getLayoutParams();
                            lp.height = h;
                            helper.getView(R.id.ibsr_open_view).setLayoutParams(lp);
                        });
                    } else {
                        ViewGroup.LayoutParams lp = helper.getView(R.id.ibsr_open_view).getLayoutParams();
                        lp.height = item.getHeight_From_To_text();
                        helper.getView(R.id.ibsr_open_view).setLayoutParams(lp);
                    }

                    // Same caching pattern, sizing the left edit-mode view to the measured
                    // translation block.
                    if (item.getHeight_To_Text() == 0) {
                        helper.getView(R.id.ibs_l_lin).post(() -> {
                            int h = helper.getView(R.id.ibs_l_lin).getHeight();
                            item.setHeight_To_Text(h);
                            ViewGroup.LayoutParams lp = helper.getView(R.id.ibs_l_view).getLayoutParams();
                            lp.height = h;
                            helper.getView(R.id.ibs_l_view).setLayoutParams(lp);
                        });
                    } else {
                        ViewGroup.LayoutParams lp = helper.getView(R.id.ibs_l_view).getLayoutParams();
                        lp.height = item.getHeight_To_Text();
                        helper.getView(R.id.ibs_l_view).setLayoutParams(lp);
                    }

                    // Same caching pattern for the whole row, so the dimming overlay covers the
                    // full row height.
                    if (item.getHeight_Item() == 0) {
                        helper.getView(R.id.ibs_lin).post(() -> {
                            int h = helper.getView(R.id.ibs_lin).getHeight();
                            item.setHeight_Item(h);
                            ViewGroup.LayoutParams lp = helper.getView(R.id.ibsr_fff_view).getLayoutParams();
                            lp.height = h;
                            helper.getView(R.id.ibsr_fff_view).setLayoutParams(lp);
                        });
                    } else {
                        ViewGroup.LayoutParams lp = helper.getView(R.id.ibsr_fff_view).getLayoutParams();
                        lp.height = item.getHeight_Item();
                        helper.getView(R.id.ibsr_fff_view).setLayoutParams(lp);
                    }

                    // Share, copy and open-all all act on the translated text, not the recognized
                    // source.
                    helper.getView(R.id.ft_bom_share_btn).setOnClickListener(v -> {
                        putText(1, item.getTo_text());
                    });
                    helper.getView(R.id.ft_bom_copy_btn).setOnClickListener(v -> {
                        setClipboardManager(item.getTo_text());
                    });
                    helper.getView(R.id.ft_bom_openall_btn).setOnClickListener(v -> {
                        ShowTextActivity.state(BaiduSpeechActivity.this, item.getTo_text(), item.getTo_voice());
                    });
                }
            };
            // Attached only once; later calls reuse this adapter over the same list.
            mAbsRv.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        //判断提示空
        if (list.size() == 0) {
            // Visibility is compared before setting so repeated calls do not re-apply an unchanged
            // state.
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

        //判断是否需要编辑
        if (mShowFFF == -1) {
            // Pull-to-refresh is disabled during editing, so the clear-all gesture cannot remove
            // rows while one is being edited.
            mIbsrFffView.setVisibility(View.GONE);
            mHomepageRefreshLayout.setEnableRefresh(true);
        } else {
            mIbsrFffView.setVisibility(View.VISIBLE);
            mHomepageRefreshLayout.setEnableRefresh(false);
        }
    }


    /**
     * 发起识别文本的翻译
     */
    private void openText2Text(BaiDuSttBean bean, int num) {
        // Copies the source text and both sides' language, name and voice fields into a record;
        // the target text is left unset. The tag "text_to_text_type_baidu" and the row index let
        // onEventMainThread route the reply back to this row.
        RecordTable mBean = new RecordTable();
        mBean.setFrom_chinaname(bean.getFrom_china_name());
        mBean.setFrom_language(bean.getFrom_address());

        mBean.setFrom_name(bean.getFrom_name());

        mBean.setFrom_text(bean.getFrom_text());
        mBean.setFrom_voice(bean.getFrom_voice());
        mBean.setTo_chinaname(bean.getTo_china_name());
        mBean.setTo_language(bean.getTo_address());

        mBean.setTo_voice(bean.getTo_voice());
        mBean.setTo_name(bean.getTo_name());
        mBean.setTime();

        Text2TextService.state(BaiduSpeechActivity.this, mBean, "text_to_text_type_baidu", num);
    }

    /**
     * 设置TO和FROM的音量动画显示
     */
    private void setPlayBtnType(int showType) {
        // Value 0 shows the from animation and 1 the to animation. Any other value, including -1,
        // hides both and zeroes their volume so a later show starts flat.
        if (showType == 0) {
            //from
            mAbsVlvFromBg.setVisibility(View.VISIBLE);
            mAbsVlvFrom.setVisibility(View.VISIBLE);
            mAbsVlvToBg.setVisibility(View.GONE);
            mAbsVlvTo.setVisibility(View.GONE);
        } else if (showType == 1) {
            //to
            mAbsVlvFromBg.setVisibility(View.GONE);
            mAbsVlvFrom.setVisibility(View.GONE);
            mAbsVlvToBg.setVisibility(View.VISIBLE);
            mAbsVlvTo.setVisibility(View.VISIBLE);
        } else {
            //关闭
            mAbsVlvFrom.setVolume(0);
            mAbsVlvTo.setVolume(0);
            mAbsVlvFromBg.setVisibility(View.GONE);
            mAbsVlvFrom.setVisibility(View.GONE);
            mAbsVlvToBg.setVisibility(View.GONE);
            mAbsVlvTo.setVisibility(View.GONE);
        }
    }

    /**
     * 开始录音，点击“开始”按钮后调用。
     */
    protected void start() {
        // start() uses mType both to pick the volume animation and to pick the pid parameter. The
        // map is passed to MyRecognizer, and results arrive later through the listener built in
        // onCreate.
        setPlayBtnType(mType);
        Map<String, Object> params = new HashMap<String, Object>();
        // 设置识别参数
        params.put("accept-audio-volume", true);
        params.put("vad.endpoint-timeout", 500);
        params.put("vad", "dnn");
        // 识别模型，from与to不同
        params.put("pid", mType == 0 ? 1737 : 1536);
        params.put("decoder", 0);
        // Raw sound resources are passed for the recognizer's start, end, success, error and
        // cancel cues.
        params.put("sound_start", R.raw.bdspeech_recognition_start);
        params.put("sound_end", R.raw.bdspeech_speech_end);
        params.put("sound_success", R.raw.bdspeech_recognition_success);
        params.put("sound_error", R.raw.bdspeech_recognition_error);
        params.put("sound_cancel", R.raw.bdspeech_recognition_cancel);

        myRecognizer.start(params);
    }

    /**
     * 开始录音后，手动停止录音。SDK会识别在此过程中的录音。点击“停止”按钮后调用。
     */
    protected void stop() {
        // Although status is set to 2 here, setLuYinFrom and setLuYinTo overwrite it with 10 right
        // after this returns. The final text still arrives through onGetData, which sets it back
        // to 2.
        setPlayBtnType(-1);
        setLog("", false);
        status = 2; // 修改状态
        myRecognizer.stop();
    }

    /**
     * 销毁时取消识别并释放资源
     */
    @Override
    protected void onDestroy() {
        // Only a session that is not idle is cancelled. Playback is stopped and the recognizer
        // released before EventBus unregistration.
        super.onDestroy();
        if (status != 2) {
            cancel();
        }
        Text2VoiceService.over(this);
        myRecognizer.release();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 语音识别取消
     */
    protected void cancel() {
        // Does nothing at all while getBaseType() returns false, so in that case status and the
        // volume views stay unchanged.
        if (!getBaseType()) {
            return;
        }
        setPlayBtnType(-1);
        status = 2; // 修改状态
        setLog("", false);
        myRecognizer.cancel();
    }

    /**
     * 设置识别状态提示文字及其图片
     */
    private void setLog(String str, boolean isShowImg) {
        // An error message is paired with the not_set_yuyin icon on its left; plain updates pass
        // false and clear any icon.
        Drawable drawableLeft = null;
        if (isShowImg) {
            drawableLeft = getResources().getDrawable(R.drawable.not_set_yuyin);
        }
        mAbsLogText.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        mAbsLogText.setText(str);
    }

    /**
     * 向剪切板添加文本信息
     */
    private void setClipboardManager(String mText) {
        // Null or empty text is ignored. The clipboard receives a trimmed copy, while the
        // untrimmed text is saved under the copy_name_sp_text preference.
        if (mText == null || mText.length() == 0) {
            return;
        }

        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb != null) {
            cmb.setText(mText.trim());
            show(getString(R.string.base_copy_ok));
        }
        SP.setParam(BaiduSpeechActivity.this, "copy_name_sp_text", mText);
    }

    /**
     * 分享文本
     */
    public void putText(int type, String text) {
        // Sends the text as a plain-text share intent through the system chooser.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, getString(R.string.base_to_text)));
    }


    /**
     * 开始FORM语句录音
     */
    private void setLuYinFrom() {
        // Stops speech and, when a row is expanded and any play, loading or edit index is set,
        // clears those indices and rebinds. The switch then advances the session: from 2 it starts
        // with mType 0 and moves to 5; from 5 it stops and moves to 10; from 10 it cancels and
        // returns to 2.
        Text2VoiceService.over(this);
        if (mShowNum != -1) {
            if (list != null && list.size() > mShowNum) {
                if (mLoadingNum != -1 || mPlayNum != -1 || mShowFFF != -1) {
                    mLoadingNum = -1;
                    mPlayNum = -1;
                    mPlayTime = 0;
                    mShowFFF = -1;
                    updata();
                }
            }
        }

        switch (status) {
            case 2: { // 点击开始
                mType = 0;
                start();
                status = 5;
                break;
            }
            case 5: { // 点击停止
                stop();
                status = 10;
                break;
            }
            case 10: {  // 识别结束
                cancel();
                status = 2;
                break;
            }
            default:
                break;

        }
    }

    /**
     * 开始TO语句录音
     */
    private void setLuYinTo() {
        // Same flow as setLuYinFrom, except a new session starts with mType 1, which selects the
        // to animation and the other pid value.
        Text2VoiceService.over(this);
        if (mShowNum != -1) {
            if (list != null && list.size() > mShowNum) {
                if (mLoadingNum != -1 || mPlayNum != -1 || mShowFFF != -1) {
                    mLoadingNum = -1;
                    mPlayNum = -1;
                    mPlayTime = 0;
                    mShowFFF = -1;
                    updata();
                }
            }
        }
        switch (status) {
            case 2: { // 点击开始
                mType = 1;
                start();
                status = 5;
                break;
            }
            case 5: { // 点击停止
                stop();
                status = 10;
                break;
            }
            case 10: {  // 识别结束
                cancel();
                status = 2;
                break;
            }
            default:
                break;

        }
    }


    /**
     * 接收翻译与播放的事件
     */
    @Subscribe
    public void onEventMainThread(Evenbus eb) {
        // Code 0 is a successful translation for this screen's tag. It is applied only when the
        // index is inside the list and that row is still pending (-1): with five rows and num 3,
        // row 3 becomes type 1 with the translated text and is spoken if auto-play is on. The VIP
        // usage counter is updated even when the row was not pending.
        if (eb.getCode() == 0 && "text_to_text_type_baidu".equals(eb.getType())) {
            if (list == null || list.size() == 0) {
                return;
            }

            BaiDuSttBean dTb = (BaiDuSttBean) eb.getObject();
            if (dTb.getNum() == -1) {
                return;
            }

            if (dTb != null && list.size() > dTb.getNum() && list.get(dTb.getNum()).getType() == -1) {
                list.get(dTb.getNum()).setType(1);
                list.get(dTb.getNum()).setTo_text(dTb.getTo_text());
                updata();
                if (isAutoPalyVoice) {
                    Text2VoiceService.state(this, list.get(dTb.getNum()).getTo_text(), list.get(dTb.getNum()).getTo_voice(), 4, dTb.getNum());
                }
            }
            NotVIP.setNotVipNumber_V2T(BaiduSpeechActivity.this);
        } else if (eb.getCode() == 1 && "text_to_text_type_baidu".equals(eb.getType())) {
            if (list == null || list.size() == 0) {
                return;
            }

            BaiDuSttBean dTb = (BaiDuSttBean) eb.getObject();
            if (dTb.getNum() == -1) {
                return;
            }

            if (dTb != null && list.size() > dTb.getNum()) {
                list.get(dTb.getNum()).setType(0);
                list.get(dTb.getNum()).setTo_text(dTb.getTo_text());
                updata();
            }
        } else if (eb.getCode() == 2) {
            //失败
            if (4 == (int) eb.getObject()) {
                if (eb.getNum() == -1) {
                    return;
                }

                if (mShowNum != -1 && mShowNum == eb.getNum()) {

                } else {
                    return;
                }

                if (list.size() == 0) {
                    return;
                }

                if (list.size() > eb.getNum()) {
                    mPlayNum = -1;
                    mPlayTime = 0;
                    mLoadingNum = -1;
                    updata();
                    show(eb.getMes());
                }
            }
        } else if (eb.getCode() == 3) {

        } else if (eb.getCode() == 4) {
            // Code 4 ends playback for the expanded row and clears its state. When the event
            // reports failure, the message distinguishes a missing network from other playback
            // errors.
            if (eb.getNum() == -1) {
                return;
            }

            if (mShowNum != -1 && mShowNum == eb.getNum()) {

            } else {
                return;
            }

            if (list.size() == 0) {
                return;
            }

            if (4 == (int) eb.getObject() && list.size() > eb.getNum()) {
                mPlayNum = -1;
                mPlayTime = 0;
                mLoadingNum = -1;
                updata();
                if (!eb.isOk()) {
                    if (!isNetworkAvailable()) {
                        show(getString(R.string.setting_updata_notwork));
                    } else {
                        show(getString(R.string.base_playback_failed));
                    }
                }
            }
        } else if (eb.getCode() == 5) {
            // Code 5 means playback started. mPlayTime is eb.getLong() times 1000, so a value of 4
            // gives a 4000 ms countdown on that row's play bar after the rebind.
            if (eb.getNum() == -1) {
                return;
            }

            if (mShowNum != -1 && mShowNum == eb.getNum()) {

            } else {
                return;
            }

            if (list.size() == 0) {
                return;
            }

            if (4 == (int) eb.getObject() && list.size() > eb.getNum()) {
                mPlayNum = eb.getNum();
                //计算播放时间
                mPlayTime = eb.getLong() * 1000;
                mLoadingNum = -1;
                updata();
            }
        }
    }

    /**
     * 暂停时停止播放
     */
    @Override
    protected void onPause() {
        // Speech is stopped whenever the screen leaves the foreground.
        super.onPause();
        Text2VoiceService.over(this);
    }

    /**
     * 接受相关页面传递过来的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the editor (12580) are applied. An index of -1 is ignored; otherwise
        // both edited texts replace that row's fields. The adapter is notified directly because
        // the row count does not change.
        if (resultCode == RESULT_OK && requestCode == 12580) {
            String mFrom = data.getStringExtra("mFrom");
            String mTo = data.getStringExtra("mTo");
            int index = data.getIntExtra("index", -1);
            if (index != -1) {
                list.get(index).setFrom_text(mFrom);
                list.get(index).setTo_text(mTo);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
