/*
 * Runs the text translation screen: it shows a source and a target text, each with a language flag
 * and a play button, plus a bottom bar of actions on the result. Text goes to Text2TextService for
 * translation and to Text2VoiceService for speech, and results come back as Evenbus events that
 * onEventMainThread routes by code. mBean_From and mBean_To are the shared language state, and
 * every change to them is followed by FromToData.set so the pair is saved. Tags on views carry
 * state between listeners: mFtTextTo uses "ok" or "error", a non-empty mFtBomCollectImg tag marks
 * the pair as collected, and the play buttons use 0 or 1. onCreateView loads the languages before
 * initView and registers with EventBus, and onDestroyView unregisters.
 */
package com.meltavio.translator.ui.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavio.translator.R;
import com.meltavio.translator.app.User;
import com.meltavio.translator.base.BaseFragment;
import com.meltavio.translator.bean.BaiDuSttBean;
import com.meltavio.translator.bean.LanguageBean;
import com.meltavio.translator.data.Evenbus;
import com.meltavio.translator.data.GetLanguage;
import com.meltavio.translator.greendao.data.CollectData;
import com.meltavio.translator.greendao.data.FromToData;
import com.meltavio.translator.greendao.table.CollectTable;
import com.meltavio.translator.greendao.table.RecordTable;
import com.meltavio.translator.other.KeyBoardUtil;
import com.meltavio.translator.other.SP;
import com.meltavio.translator.service.Text2TextService;
import com.meltavio.translator.service.Text2VoiceService;
import com.meltavio.translator.ui.fragment.language.OnGetLanguageFromOrToListener;
import com.meltavio.translator.ui.fragment.language.ShowLanguageFragment;
import com.meltavio.translator.ui.fragment.text.CutBtnAnimation;
import com.meltavio.translator.ui.setting.SettingActivity;
import com.meltavio.translator.ui.setting.VipActivity;
import com.meltavio.translator.ui.text.SetTextActivity;
import com.meltavio.translator.ui.text.ShowTextActivity;
import com.meltavio.translator.widget.BaiDuSttProgressBar;
import com.meltavio.translator.widget.CollapsedTextView;
import com.meltavio.translator.widget.CountDownProgressBar;
import com.meltavio.translator.widget.YLCircleImageView;
import com.xiaosu.view.text.DataSetAdapter;
import com.xiaosu.view.text.VerticalRollingTextView;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TextFragment extends BaseFragment {
    private static final int LINES= 7; //默认显示的行数

    /**
     * Inflated once and reused on later onCreateView calls, so views and listeners set up in
     * initView survive a view rebuild.
     */
    private View rootView;
    private View mBaesTopView;
    private YLCircleImageView mFtImgFrom, mFtImgTo;
    private ImageView mFtLookallFrom, mFtCutBtn, mFtBomCollectImg;
    private TextView mFtTextTo, mFtTextTitle;
    private BaiDuSttProgressBar mFtTextLoading;
    private CountDownProgressBar mFtRightBtnFrom, mFtRightBtnTo; //from和to的播放按钮
    private CollapsedTextView mFtTextFrom;
    private ImageView mTitleRightico;

    private LanguageBean mBean_From, mBean_To;
    private LinearLayout mFtImgLinFrom, mFtImgLinTo;
    private LinearLayout mFtBomLin, mFtBomColseBtn, mFtBomCollectBtn,
            mFtBomCopyBtn, mFtBomOpenallBtn, mFtBomShareBtn;
    private LinearLayout mFtBomAd;
    private View mFtBomAdView;
    /**
     * Kept as a field so the listener callbacks in showGetLanguage can dismiss the dialog that
     * created them.
     */
    ShowLanguageFragment sl;
    /**
     * Set to true by the look-all button so the source text watcher can tell a text change caused
     * by expanding or collapsing from new content.
     */
    private boolean isOpenOrClose = false;

    /**
     * SharedPreferences key under which setClipboardManager stores the last copied text; getCopy
     * falls back to it whenever the clipboard gives nothing usable.
     */
    public final static String COPY_NAME_SP_TEXT="copy_name_sp_text";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_text, null);
        }
        // A View can have only one parent, so the cached view is detached from its old container
        // first; adding it again while still attached makes Android throw IllegalStateException.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }

        // Index 0 is taken as the source language and index 1 as the target. If the list is
        // shorter, the beans keep whatever they held before, which matters because initView ends
        // by reading both in initLanguage.
        List<LanguageBean> li = FromToData.get();//需要把语言栏的两个语言放在第一和第二位
        if (li.size() > 0) {
            mBean_From = li.get(0);
        }
        if (li.size() > 1) {
            mBean_To = li.get(1);
        }
        // Must come after the beans are loaded, since initView calls initLanguage(-1) and the
        // listeners read the beans.
        initView();
        isVipShowAd();
        EventBus.getDefault().post(new Evenbus(7,"显示首页Tab", View.VISIBLE));
        // Registered only after initView, so event handlers always find bound views; each
        // onCreateView registers again and onDestroyView undoes it.
        EventBus.getDefault().register(this);
        return rootView;
    }
    private VerticalRollingTextView mVerticalRollingView;
    public static TextFragment getInstance() {
        return new TextFragment();
    }

    @Subscribe
    public void onEventMainThread(Evenbus eb) {
        // Success for a request sent by openText2Text, which passes this same type string. The
        // "ok" tag is set before the text so the target text watcher takes its normal branch and
        // shows the bottom bar.
        if (eb.getCode() == 0 && "text_to_text_type_text".equals(eb.getType())) {
            //收到文字翻译消息的回调
            BaiDuSttBean dTb=(BaiDuSttBean)eb.getObject();
            if(dTb!=null){
                mFtTextTo.setTag("ok");
                mFtTextTo.setText(dTb.getTo_text());
                mFtTextTo.setTextColor(Color.parseColor("#333333"));
            }
            isLoading(false);
        } else if (eb.getCode() == 1 && "text_to_text_type_text".equals(eb.getType())) {
            isLoading(false);
            BaiDuSttBean dTb=(BaiDuSttBean)eb.getObject();
            // The "error" tag is set before the text so the target watcher hides the bottom bar
            // and resets the target button to type 0; any returned text is shown in red. A toast
            // appears only when the bean asks for it, and its wording depends on network
            // availability.
            mFtTextTo.setTag("error");
            if(dTb!=null&&dTb.getTo_text().length()>0){
                mFtTextTo.setText(dTb.getTo_text());
                mFtTextTo.setTextColor(Color.parseColor("#FF0000"));
            }
            if(dTb!=null&&dTb.isShowToast()) {
                if (!isNetworkAvailable()) {
                    //无网络
                    show(getString(R.string.setting_updata_notwork));
                } else {
                    show(getString(R.string.base_translation_failure));
                }
            }
        } else if (eb.getCode() == 2) {
            // The Integer object is the button index given as the last argument to
            // Text2VoiceService.state: 0 for the source button, 1 for the target button.
            if(((Integer)eb.getObject()) ==0) {
                mFtRightBtnFrom.setType(2);
                show(eb.getMes());
            }else if(1==((Integer)eb.getObject()) ){
                mFtRightBtnTo.setType(2);
                show(eb.getMes());
            }
        } else if (eb.getCode() == 3) {
        } else if (eb.getCode() == 4) {
            //播放结束停止播放
            if(eb.getObject()!=null&&(((Integer)eb.getObject())==0||1==((Integer)eb.getObject()))){
                mFtRightBtnFrom.setType(2);
                mFtRightBtnTo.setType(2);
                if(!eb.isOk()){
                    //播放失败
                    if (!isNetworkAvailable()) {
                        //无网络
                        show(getString(R.string.setting_updata_notwork));
                    } else {
                        show(getString(R.string.base_playback_failed));
                    }
                }
            }
        } else if (eb.getCode() == 5) {
            // The value from eb.getLong() is multiplied by 1000 before setDuration, so for example
            // 3 becomes 3000.
            if(((Integer)eb.getObject())==0) {
                mFtRightBtnFrom.setDuration(eb.getLong()*1000, null);
            }else if(1==((Integer)eb.getObject())){
                mFtRightBtnTo.setDuration(eb.getLong()*1000, null);
            }
        } else if (eb.getCode() == 6 && "get-language-over".equals(eb.getMes())) {
            // After a 100 ms delay, focus moves to the title view and the keyboard is hidden.
            mFtTextTitle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFtTextTitle.setFocusableInTouchMode(true);
                    mFtTextTitle.setFocusable(true);
                    mFtTextTitle.requestFocus();
                    KeyBoardUtil.hideKeyboard(getActivity(),mFtTextTitle);
                }
            },100);
        } else if (eb.getCode() == 8 && mFtBomLin.getVisibility() == View.VISIBLE
                && mFtBomCollectImg.getTag() != null && mFtBomCollectImg.getTag().toString().length() > 0) {
            //收藏收到消息
            if (eb.isOk()) {
                mFtBomCollectImg.setTag("");
                mFtBomCollectImg.setImageResource(R.drawable.main_home_tb_collect_false);
            } else {
                CollectTable mBean = new CollectTable();
                mBean.setFrom_language(mBean_From.getLanguages());
                mBean.setFrom_text(mFtTextFrom.getText(""));
                mBean.setTo_language(mBean_To.getLanguages());
                mBean.setTo_text(mFtTextTo.getText().toString().trim());
                if (!CollectData.isExist(mBean)) {
                    mFtBomCollectImg.setTag("");
                    mFtBomCollectImg.setImageResource(R.drawable.main_home_tb_collect_false);
                }
            }

        } else if (eb.getCode() == 10 && eb.getObject() != null && eb.getType() != null
                && "TextFragment".equals(eb.getType())) {
            //显示收藏的条目
            CollectTable item = (CollectTable) eb.getObject();
            if (item != null) {
                setFromText(item.getFrom_text());
                mFtTextTo.setTag("ok");
                mFtTextTo.setTextColor(Color.parseColor("#333333"));
                mFtTextTo.setText(item.getTo_text());//显示结果

                mBean_From = GetLanguage.getLanguage(item.getFrom_language());
                mBean_To = GetLanguage.getLanguage(item.getTo_language());
                initLanguage(-1);
                FromToData.set(mBean_From.getLanguages(), mBean_To.getLanguages());
                mFtBomCollectImg.setTag("true");
                mFtBomCollectImg.setImageResource(R.drawable.main_home_tb_collect_true);

            }
        } else if (eb.getCode() == 10 && eb.getObject() != null && eb.getType() != null
                && "TextFragment-Record".equals(eb.getType())) {
            //显示历史记录的条目
            RecordTable item = (RecordTable) eb.getObject();
            if (item != null) {
                setFromText(item.getFrom_text());
                mFtTextTo.setTag("ok");
                mFtTextTo.setTextColor(Color.parseColor("#333333"));
                mFtTextTo.setText(item.getTo_text());//显示结果

                mBean_From = GetLanguage.getLanguage(item.getFrom_language());
                mBean_To = GetLanguage.getLanguage(item.getTo_language());
                initLanguage(-1);
                FromToData.set(mBean_From.getLanguages(), mBean_To.getLanguages());

            }
        } else if (eb.getCode() == 14) {
            //收到消息让切换语言
            if ("from".equals(eb.getMes())) {
                mBean_From = (LanguageBean) eb.getObject();
                initLanguage(0);
                setFromText("");
                mFtTextTo.setText("");
                FromToData.set(mBean_From.getLanguages(), mBean_To.getLanguages()); //重新记录一下  to和from
            } else if ("to".equals(eb.getMes())) {
                mBean_To = (LanguageBean) eb.getObject();
                initLanguage(1);
                if (mFtTextFrom.getText("").length() > 0) {
                    openText2Text(mFtTextFrom.getText(""));//由于to变了需要翻译一下
                }
                FromToData.set(mBean_From.getLanguages(), mBean_To.getLanguages()); //重新记录一下  to和from

            }
        }
    }

    //设置from显示内容
    private void setFromText(final String text) {
        mFtTextFrom.setText(text);
        mFtTextFrom.post(new Runnable() {
            @Override
            public void run() {
                if (text.length() > 0) {
                    if (mFtTextFrom.isAddEnd()) {
                        mFtLookallFrom.setVisibility(View.VISIBLE);
                    } else {
                        mFtLookallFrom.setVisibility(View.GONE);
                    }
                } else {
                    mFtLookallFrom.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Binds every view and wires its listeners, then resets both texts and the language display.
     * onCreateView calls it once per view creation.
     */
    private void initView() {

        CharSequence[] mDataSet = new CharSequence[]{getString(R.string.home_ad_title_mes2),
                getString(R.string.home_ad_title_mes3)};
        mFtBomAdView= rootView.findViewById(R.id.ft_bom_ad_view);
        mFtBomAd = rootView.findViewById(R.id.ft_bom_ad);
        mFtTextTitle = rootView.findViewById(R.id.ft_text_title);
        mBaesTopView = rootView.findViewById(R.id.baes_top_view);
        mTitleRightico = rootView.findViewById(R.id.title_rightico);

        mFtImgLinFrom = rootView.findViewById(R.id.ft_img_lin_from);
        mFtImgFrom = rootView.findViewById(R.id.ft_img_from);
        mFtTextFrom = rootView.findViewById(R.id.ft_text_from);
        mFtRightBtnFrom = rootView.findViewById(R.id.ft_right_btn_from);
        mFtLookallFrom = rootView.findViewById(R.id.ft_lookall_from);


        mFtCutBtn = rootView.findViewById(R.id.ft_cut_btn);

        mFtImgLinTo = rootView.findViewById(R.id.ft_img_lin_to);
        mFtImgTo = rootView.findViewById(R.id.ft_img_to);
        mFtTextTo = rootView.findViewById(R.id.ft_text_to);
        mFtTextLoading = rootView.findViewById(R.id.ft_text_loading);
        mFtRightBtnTo = rootView.findViewById(R.id.ft_right_btn_to);


        mFtBomLin = rootView.findViewById(R.id.ft_bom_lin);
        mFtBomColseBtn = rootView.findViewById(R.id.ft_bom_colse_btn);
        mFtBomCollectBtn = rootView.findViewById(R.id.ft_bom_collect_btn);
        mFtBomCollectImg = rootView.findViewById(R.id.ft_bom_collect_img);
        mFtBomCopyBtn = rootView.findViewById(R.id.ft_bom_copy_btn);
        mFtBomOpenallBtn = rootView.findViewById(R.id.ft_bom_openall_btn);
        mFtBomShareBtn = rootView.findViewById(R.id.ft_bom_share_btn);
        mVerticalRollingView= rootView.findViewById(R.id.verticalRollingView);
        mVerticalRollingView
                .setDataSetAdapter(new DataSetAdapter<CharSequence>(Arrays.asList(mDataSet)) {
                    @Override
                    protected CharSequence text(CharSequence charSequence) {
                        return charSequence;
                    }
                });
        // Starts the rolling text; isVipShowAd starts it again if it has stopped, and onOver stops
        // it.
        mVerticalRollingView.run();

        mFtLookallFrom.setVisibility(View.GONE);
        isShowTopView(mBaesTopView);

        // Stops any speech, then swaps languages. With source language code "all" only the target
        // is copied into the source and the target language stays, and the target text is moved
        // into the source first. A result tagged "error" clears both texts instead of swapping
        // them.
        mFtCutBtn.setOnClickListener(v -> {
            Text2VoiceService.over(getActivity());  //把语音播报停止掉
            CutBtnAnimation.setAnimation(mFtCutBtn);
            if ("all".equals(mBean_From.getLanguages())) {
                mBean_From = mBean_To;
                setFromText(mFtTextTo.getText().toString());
            } else {
                LanguageBean li = mBean_From;  //交换语言
                mBean_From = mBean_To;
                mBean_To = li;
            }
            if (mFtTextTo.getTag() != null && "error".equals(mFtTextTo.getTag())) {
                mFtTextTo.setTag("");
                mFtTextTo.setText("");
                mFtTextTo.setTextColor(Color.parseColor("#333333"));
                mFtTextFrom.setText("");

            } else {
                //交换文字
                String text = mFtTextFrom.getText("");
                setFromText(mFtTextTo.getText().toString());
                mFtTextTo.setText(text);
            }
            initLanguage(-1);
            FromToData.set(mBean_From.getLanguages(), mBean_To.getLanguages()); //重新记录一下  to和from
        });

        // The target button is first reset to type 0 if its text is an error, otherwise to type 2.
        // A tag of 1 comes from setTextType and means there is source text: type 1 stops speech,
        // any other type starts speech with index 0. Tag 0 means the source is empty, so the click
        // pastes clipboard text and translates it.
        mFtRightBtnFrom.setOnClickListener(btn -> {
            if (mFtTextTo.getTag() != null && "error".equals(mFtTextTo.getTag())) {
                mFtRightBtnTo.setType(0);
            } else {
                mFtRightBtnTo.setType(2);
            }
            if (btn.getTag() != null && ((Integer) btn.getTag()) == 1) {
                if (mFtRightBtnFrom.getType() == 1) {
                    //停止
                    Text2VoiceService.over(getActivity());  //把语音播报停止掉
                    mFtRightBtnFrom.setType(2);
                } else {
                    //播放
                    mFtRightBtnFrom.stateLoading(1000);
                    String text = mFtTextFrom.getText("");
                    Text2VoiceService.state(getActivity(), text, mBean_From.getLanguages_voice(), 0);
                }
            } else {
                setFromText(getCopy());
                openText2Text(getCopy());
            }
        });
        // With tag 1 this plays or stops the target text with index 1. An error result is
        // translated again. Otherwise, unless a translation is loading, clipboard text becomes the
        // new source after the languages are swapped in the same way as the cut button, and it is
        // translated.
        mFtRightBtnTo.setOnClickListener(btn -> {
            mFtRightBtnFrom.setType(2);
            if (btn.getTag() != null && ((Integer) btn.getTag()) == 1) {
                if (mFtRightBtnTo.getType() == 1) {
                    //停止
                    Text2VoiceService.over(getActivity());  //把语音播报停止掉
                    mFtRightBtnTo.setType(2);
                } else {
                    //播放
                    mFtRightBtnTo.stateLoading(1000);
                    String text = mFtTextTo.getText().toString();
                    Text2VoiceService.state(getActivity(), text, mBean_To.getLanguages_voice(), 1);
                }
            } else if (mFtTextTo.getTag() != null && "error".equals(mFtTextTo.getTag().toString())) {
                mFtTextTo.setText("");
                openText2Text(mFtTextFrom.getText(""));
            } else if (mFtTextLoading.getVisibility() != View.VISIBLE) {
                String copy = getCopy();
                CutBtnAnimation.setAnimation(mFtCutBtn);
                if ("all".equals(mBean_From.getLanguages())) {
                    mBean_From = mBean_To;
                } else {
                    LanguageBean li = mBean_From;  //交换语言
                    mBean_From = mBean_To;
                    mBean_To = li;
                }

                setFromText(copy);
                if (mFtTextTo.getTag() != null && "error".equals(mFtTextTo.getTag())) {
                    mFtTextTo.setTag("");
                    mFtTextTo.setTextColor(Color.parseColor("#333333"));
                }
                mFtTextTo.setText("");
                initLanguage(-1);
                FromToData.set(mBean_From.getLanguages(), mBean_To.getLanguages()); //重新记录一下  to和from
                openText2Text(getCopy());

            }
        });


        // The edited text comes back in onActivityResult under SET_TEXT_TYPE_FROM, together with
        // the language in the "data" extra.
        mFtTextFrom.setOnClickListener(v -> {
            Intent it = new Intent(getActivity(), SetTextActivity.class);
            it.putExtra("text", mFtTextFrom.getText(""));
            it.putExtra("data", mBean_From);
            startActivityForResult(it, SetTextActivity.SET_TEXT_TYPE_FROM);
        });



        // A click on an error result retries the translation; otherwise the result is opened for
        // editing, and the edited text later becomes the new source with the languages swapped.
        mFtTextTo.setOnClickListener(v -> {
            if (mFtTextTo.getTag() != null && "error".equals(mFtTextTo.getTag().toString())) {
                mFtTextTo.setText("");
                openText2Text(mFtTextFrom.getText(""));
            } else {
                Intent it = new Intent(getActivity(), SetTextActivity.class);
                it.putExtra("text", mFtTextTo.getText().toString());
                it.putExtra("data", mBean_To);
                startActivityForResult(it, SetTextActivity.SET_TEXT_TYPE_TO);
            }
        });

        mFtTextFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A change caused by look-all while the source button is at type 1 or 3 keeps that
                // button state. A tag of "2", set when isOpen() was true at the click, lets one
                // more change pass before the flag is cleared, while "1" clears it on the first
                // change. Any other change clears the flag and refreshes the button through
                // setTextType.
                if (isOpenOrClose && (mFtRightBtnFrom.getType() == 1 || mFtRightBtnFrom.getType() == 3)) {
                    if ("2".equals(mFtTextFrom.getTag())) {
                        mFtTextFrom.setTag("1");
                    } else {
                        mFtTextFrom.setTag("");
                        isOpenOrClose = false;
                    }
                }else{
                    mFtTextFrom.setTag("");
                    isOpenOrClose = false;
                    setTextType(mFtRightBtnFrom, mFtTextFrom);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mFtTextTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A null or "error" tag hides the bottom bar and sets the button to type 0. Any
                // other text refreshes the button, shows the bar only for non-empty text and
                // clears the collect mark, so each new result starts out as not collected.
                if (mFtTextTo.getTag() == null || "error".equals(mFtTextTo.getTag().toString())) {
                    if (mFtBomLin.getVisibility() != View.GONE) {
                        mFtBomLin.setVisibility(View.GONE);
                    }
                    if (mFtRightBtnTo.getType() != 0) {
                        mFtRightBtnTo.setType(0);
                    }
                } else {
                    setTextType(mFtRightBtnTo, mFtTextTo);
                    if (mFtTextTo.getText().toString().length() > 0) {
                        mFtBomLin.setVisibility(View.VISIBLE);
                    } else {
                        mFtBomLin.setVisibility(View.GONE);
                    }
                    mFtBomCollectImg.setTag("");
                    mFtBomCollectImg.setImageResource(R.drawable.main_home_tb_collect_false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Records which way the toggle goes before openOrClose changes the text, because the
        // source watcher reads the tag and flag during that change.
        mFtLookallFrom.setOnClickListener(v -> {
            isOpenOrClose=true;
            if(mFtTextFrom.isOpen()){
                mFtTextFrom.setTag("2");
            }else{
                mFtTextFrom.setTag("1");
            }
            mFtTextFrom.openOrClose();
        });
        // Clearing both texts triggers both watchers; the empty target text hides the bottom bar.
        mFtBomColseBtn.setOnClickListener(v -> {
            Text2VoiceService.over(getActivity());  //把语音播报停止掉
            setFromText("");
            mFtTextTo.setText("");
        });

        // A non-empty tag means the pair is collected, so this click deletes the entry matched by
        // both languages and texts, the same four fields the code 8 handler checks. Otherwise it
        // saves a full entry with names, voices and time.
        mFtBomCollectBtn.setOnClickListener(v -> {
            if (mFtBomCollectImg.getTag() != null && mFtBomCollectImg.getTag().toString().length() != 0) {
                mFtBomCollectImg.setTag("");
                mFtBomCollectImg.setImageResource(R.drawable.main_home_tb_collect_false);

                CollectTable mBean = new CollectTable();
                mBean.setFrom_language(mBean_From.getLanguages());
                mBean.setFrom_text(mFtTextFrom.getText(""));
                mBean.setTo_language(mBean_To.getLanguages());
                mBean.setTo_text(mFtTextTo.getText().toString().trim());
                CollectData.delete(mBean);
            } else {
                mFtBomCollectImg.setImageResource(R.drawable.main_home_tb_collect_true);
                mFtBomCollectImg.setTag("true");

                CollectTable mBean = new CollectTable();
                mBean.setFrom_chinaname(mBean_From.getChinaname());
                mBean.setFrom_language(mBean_From.getLanguages());
                mBean.setFrom_text(mFtTextFrom.getText(""));
                mBean.setFrom_name(mBean_From.getName());
                mBean.setFrom_voice(mBean_From.getLanguages_voice());

                mBean.setTo_chinaname(mBean_To.getChinaname());
                mBean.setTo_language(mBean_To.getLanguages());
                mBean.setTo_text(mFtTextTo.getText().toString().trim());
                mBean.setTo_voice(mBean_To.getLanguages_voice());
                mBean.setTo_name(mBean_To.getName());
                mBean.setTime();
                CollectData.set(mBean);
            }
        });
        mFtBomCopyBtn.setOnClickListener(v -> {
            setClipboardManager(mFtTextTo.getText().toString());
        });
        mFtImgLinFrom.setOnClickListener(v -> {
            showGetLanguage(0);
        });
        mFtImgLinTo.setOnClickListener(v -> {
            showGetLanguage(1);
        });
        mFtBomOpenallBtn.setOnClickListener(v -> {
            ShowTextActivity.state(getActivity(), mFtTextTo.getText().toString(), mBean_To.getLanguages_voice());
        });
        mFtBomShareBtn.setOnClickListener(v -> {
            putText(1, mFtTextTo.getText().toString());
        });

        mTitleRightico.setOnClickListener(v -> {
            SettingActivity.state(getActivity());
        });
        mFtBomAd.setOnClickListener(v -> {
            VipActivity.state(getActivity());
        });
        // Setting both texts to empty fires the watchers, so the play buttons and bottom bar start
        // in their empty state; a target tag of null takes the branch that hides the bar.
        isLoading(false);
        mFtTextFrom.setText("");
        mFtTextTo.setText("");
        initLanguage(-1);
    }

    /**
     * type -1 refreshes both sides, 0 only the source and 1 only the target; the target hint is
     * the translate-into string followed by the language name.
     */
    private void initLanguage(int type) {
        if (type < 0 || type == 0) {
            mFtImgFrom.setImageResource(mBean_From.getImg());
            mFtTextFrom.setHint(mBean_From.getShowName());
        }
        if (type < 0 || type == 1) {
            mFtImgTo.setImageResource(mBean_To.getImg());
            mFtTextTo.setHint(getString(R.string.text_translate_into) + mBean_To.getShowName());
        }
    }

    /**
     * page selects the side to pick for (0 source, 1 target) and also becomes the dialog tag, for
     * example "0". Choosing the language already in use does nothing, so the dialog stays open; a
     * new source empties both texts, and a new target translates the existing source again.
     */
    private void showGetLanguage(int page) {
        sl = ShowLanguageFragment.getInstance(page, mBean_From, mBean_To, new OnGetLanguageFromOrToListener() {
            @Override
            public void from(LanguageBean bean) {
                if (!mBean_From.getLanguages().equals(bean.getLanguages())) //当语言不相同是切换
                {
                    mBean_From = bean;
                    sl.dismiss();
                    initLanguage(0);
                    setFromText("");
                    mFtTextTo.setText("");
                    FromToData.set(mBean_From.getLanguages(), mBean_To.getLanguages()); //重新记录一下  to和from
                }
            }

            @Override
            public void to(LanguageBean bean) {
                if (!mBean_To.getLanguages().equals(bean.getLanguages())) {//当语言不相同是切换
                    mBean_To = bean;
                    sl.dismiss();
                    initLanguage(1);
                    if (mFtTextFrom.getText("").length() > 0) {
                        openText2Text(mFtTextFrom.getText(""));//由于to变了需要翻译一下
                    }
                    FromToData.set(mBean_From.getLanguages(), mBean_To.getLanguages()); //重新记录一下  to和from
                }
            }
        });
        sl.show(getChildFragmentManager(), page+"");
    }

    //判断是否有文字并修改属性
    private void setTextType(CountDownProgressBar img, TextView tv) {
        if (tv.getText().toString().length() == 0) {
            img.setType(0);
            if (getCopy().length() > 0) {
                img.setVisibility(View.VISIBLE);
            }else{
                img.setVisibility(View.GONE);
            }
            img.setTag(0);
        } else {
            img.setVisibility(View.VISIBLE);
            img.setType(2);
            img.setTag(1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SetTextActivity.SET_TEXT_TYPE_FROM) {
            if (resultCode == Activity.RESULT_OK) {
                String mes = data.getExtras().getString("text", "");
                setFromText("");
                mFtTextTo.setText("");
                mBean_From = (LanguageBean) data.getExtras().getSerializable("data");
                initLanguage(0);
                if (mes != null && mes.length() > 0) {
                    setFromText(mes);
                    openText2Text(mes);
                } else {
                    isLoading(false);
                }
            } else if (resultCode == 1) {
                showGetLanguage(0);
            }
        } else if(requestCode == SetTextActivity.SET_TEXT_TYPE_TO){
            if (resultCode == Activity.RESULT_OK) {
                String mes = data.getExtras().getString("text", "");
                setFromText("");
                mFtTextTo.setText("");
                LanguageBean bean = mBean_From;  //交换语言
                mBean_From = mBean_To;
                mBean_To = bean;
                initLanguage(-1);
                FromToData.set(mBean_From.getLanguages(), mBean_To.getLanguages());
                if (mes != null && mes.length() > 0) {
                    setFromText(mes);
                    openText2Text(mes);
                } else {
                    isLoading(false);
                }
            } else if (resultCode == 1) {
                showGetLanguage(1);
            }
        }
    }

    //翻译
    private void openText2Text(String data) {
        isLoading(true);
        RecordTable mBean = new RecordTable();
        mBean.setFrom_chinaname(mBean_From.getChinaname());
        mBean.setFrom_language(mBean_From.getLanguages());
        mBean.setFrom_text(data);
        mBean.setFrom_voice(mBean_From.getLanguages_voice());

        mBean.setTo_chinaname(mBean_To.getChinaname());
        mBean.setTo_language(mBean_To.getLanguages());
        mBean.setTo_voice(mBean_To.getLanguages_voice());

        mBean.setFrom_name(mBean_From.getName());
        mBean.setTo_name(mBean_To.getName());

        mBean.setTime();
        Text2TextService.state(getActivity(), mBean, "text_to_text_type_text");

    }

    /**
     * INVISIBLE rather than GONE keeps the target text's space in the layout while the loading bar
     * runs.
     */
    private void isLoading(boolean isloading) {
        if (isloading) {
            mFtTextTo.setVisibility(View.INVISIBLE);
            mFtTextLoading.stateLoading(1200);
        } else {
            mFtTextTo.setVisibility(View.VISIBLE);
            mFtTextLoading.overLoading();
        }
    }


    /**
     * Paired with the register call in onCreateView; since rootView is reused, every new view
     * creation registers once again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 复制到剪贴板
     */
    private void setClipboardManager(String mes) {
        if (mes == null || mes.length() == 0) {
            return;
        }

        ClipboardManager cmb = (ClipboardManager) getActivity().
                getSystemService(Context.CLIPBOARD_SERVICE);
        if(cmb != null){
            cmb.setText(mes.trim());
        }
        show(getString(R.string.base_copy_ok));
        SP.setParam(getActivity(), COPY_NAME_SP_TEXT, mes);
    }

    /**
     * 获取复制的信息
     */
    private String getCopy() {
        String s = "";
        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            s += SP.getParam(getActivity(), COPY_NAME_SP_TEXT, "");
        } else {
            ClipData data = cm.getPrimaryClip();
            if (data == null) {
                s += SP.getParam(getActivity(), COPY_NAME_SP_TEXT, "");
            } else {
                ClipData.Item item = data.getItemAt(0);
                if (item == null) {
                    s += SP.getParam(getActivity(), COPY_NAME_SP_TEXT, "");
                } else {
                    CharSequence content = item.getText();
                    if (content == null) {
                        s += SP.getParam(getActivity(), COPY_NAME_SP_TEXT, "");
                    } else {
                        s = (content.toString().trim().length() > 0 ? content.toString().trim() : "" + SP.getParam(getActivity(), COPY_NAME_SP_TEXT, ""));
                    }
                }
            }
        }
        return s;
    }

    //隐藏或者显示广告
    public void isVipShowAd() {
        if (mFtBomAd != null) {
            if (User.isVip()) {
                if (mFtBomAd.getVisibility() != View.GONE) {
                    mFtBomAd.setVisibility(View.GONE);
                }
                if (mFtBomAdView.getVisibility() != View.GONE) {
                    mFtBomAdView.setVisibility(View.GONE);
                }
            } else {
                if (mFtBomAd.getVisibility() != View.VISIBLE) {
                    mFtBomAd.setVisibility(View.VISIBLE);
                }
                if (mFtBomAdView.getVisibility() != View.VISIBLE) {
                    mFtBomAdView.setVisibility(View.VISIBLE);
                }
            }
            if(mVerticalRollingView!=null&&!mVerticalRollingView.isRunning()){
                mVerticalRollingView.run();
            }
        }
    }

    /**
     * Hiding resets both play buttons and stops speech; showing again refreshes the banner and
     * posts event code 7 again, as onCreateView does.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            initPlayBtn();
        } else {
            isVipShowAd();
            EventBus.getDefault().post(new Evenbus(7,"显示首页Tab", View.VISIBLE));
        }
    }
    @Override
    public void onOver() {
        super.onOver();
        initPlayBtn();
        if(mVerticalRollingView!=null&&mVerticalRollingView.isRunning()){
            mVerticalRollingView.stop();
        }
    }

    /**
     * Returns early until initView has bound the views. Like setTextType, an empty side gets type
     * 0 and is shown only when getCopy has text, but the button tags are left as they are; speech
     * is stopped last.
     */
    public void initPlayBtn() {
        if (mFtTextFrom == null || mFtRightBtnFrom == null || mFtTextTo == null || mFtRightBtnTo == null) {
            return;
        }
        if(mFtTextFrom.getText("").length()==0) {
            if (getCopy().length() > 0) {
                mFtRightBtnFrom.setVisibility(View.VISIBLE);
            }else{
                mFtRightBtnFrom.setVisibility(View.GONE);
            }
            mFtRightBtnFrom.setType(0);
        }else{
            mFtRightBtnFrom.setType(2);
        }
        if(mFtTextTo.getText().toString().length()==0){
            if (getCopy().length() > 0) {
                mFtRightBtnTo.setVisibility(View.VISIBLE);
            }else{
                mFtRightBtnTo.setVisibility(View.GONE);
            }
            mFtRightBtnTo.setType(0);
        }else{
            mFtRightBtnTo.setType(2);
        }
        Text2VoiceService.over(getActivity());  //把语音播报停止掉
    }

}
