/*
 * Full-screen text entry for one side of a translation. A caller starts it through state() with
 * prefilled text and a LanguageBean, and gets the edited text back. The text watcher keeps the
 * bottom buttons and the right-hand button in step with the field: an empty field puts that button
 * in paste mode, and any text puts it in read-aloud mode. Read-aloud goes through
 * Text2VoiceService with tag 2, and the EventBus handler reacts only to events that carry that
 * tag. The screen returns RESULT_OK with the text and bean, or result code 1 when the language
 * icon is tapped.
 */
package com.meltavio.translator.ui.text;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavio.translator.R;
import com.meltavio.translator.base.BaseActivity;
import com.meltavio.translator.bean.LanguageBean;
import com.meltavio.translator.data.Evenbus;
import com.meltavio.translator.other.SP;
import com.meltavio.translator.service.Text2VoiceService;
import com.meltavio.translator.widget.CountDownProgressBar;
import com.meltavio.translator.widget.YLCircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/** 文字输入 */
public class SetTextActivity extends BaseActivity {

    /** 前面传递进来数据字段 */
    public final static String GET_DATA_TEXT_NAME = "text";

    //用于创建该activity 区分使用用途
    public static final int SET_TEXT_TYPE_FROM = 100;
    /**
     * Used only as the request code in state(); this activity never reads it back.
     */
    public static final int SET_TEXT_TYPE_TO = 101;

    /**
     * Initial text from the caller; the clear button resets it to an empty string.
     */
    private String data = "";//进来以后获得的上个页面数据
    private LanguageBean mBean;

    private LinearLayout mFtImgLinFrom;
    private YLCircleImageView mFtImgFrom;//选择语言按钮
    private EditText mFtTextFrom;
    private CountDownProgressBar mFtRightBtnFrom;//朗读 粘贴 开关
    private ImageView mFtLookallFrom;//全屏显示

    /** 底部 清除 确定 按钮 */
    private View mAstBomView;
    private TextView mAstBomOver;
    private TextView mAstBomClose;
    private TextView mAstBomOk;

    /** 上个界面跳转过来 */
    public static void state(Activity activity, String mes, LanguageBean bean, int type) {
        // type becomes the request code, so the caller can tell SET_TEXT_TYPE_FROM and
        // SET_TEXT_TYPE_TO apart in onActivityResult. mes prefills the input field, and bean, the
        // language of that side, goes under "data", which onCreate needs.
        Intent it = new Intent(activity, SetTextActivity.class);
        it.putExtra(GET_DATA_TEXT_NAME, mes);
        it.putExtra("data", bean);
        activity.startActivityForResult(it, type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_text);

        //设置顶部颜色
        setSystemTitleColor();

        initView();
        // getExtras() must be non-null, and the bean must be present, or the next line fails;
        // state() always puts both extras.
        data = getIntent().getExtras().getString(GET_DATA_TEXT_NAME, "");
        mBean = (LanguageBean) getIntent().getExtras().getSerializable("data");

        mFtTextFrom.setHint(getString(R.string.set_text_please_enter) + mBean.getShowName());
        mFtImgFrom.setImageResource(mBean.getImg());

        // An empty prefill still sets text explicitly, so onTextChanged runs and setTextType()
        // chooses paste or read-aloud mode from the start.
        if (data.length() != 0) {
            mFtTextFrom.setText(data);
        } else {
            mFtTextFrom.setText("");
        }
        setEditTextRequestFocus(mFtTextFrom);
        // Paired with unregister in onDestroy; events posted before this line are not received.
        EventBus.getDefault().register(this);//注册event
    }


    @Subscribe
    public void onEventMainThread(Evenbus eb) {
        // A cast of getObject() to int requires an Integer payload; the value 2 matches the tag
        // this screen passes to Text2VoiceService.state().
        if (eb.getCode() == 2) {
            if (2 == ((int) eb.getObject())) {
                mFtRightBtnFrom.setType(2);
            }
            show(eb.getMes());
        } else if (eb.getCode() == 3) {
        } else if (eb.getCode() == 4) {
            // Code 4 shows the failure toast whatever the tag, but resets the button only for tag
            // 2.
            if (!eb.isOk()) {
                show(getString(R.string.base_playback_failed));
            }
            if (2 == ((int) eb.getObject())) {
                mFtRightBtnFrom.setType(2);
            }
        } else if (eb.getCode() == 5) {
            if (2 == ((int) eb.getObject())) {
                // The event's long is treated as seconds and scaled to milliseconds, so 3 becomes
                // 3000.
                mFtRightBtnFrom.setDuration((eb.getLong() * 1000), null);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any speech and resets the button, so playback does not outlive the visible screen.
        Text2VoiceService.over(SetTextActivity.this);
        mFtRightBtnFrom.setType(2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);//注销 event
    }

    private void initView() {
        mFtImgLinFrom = findViewById(R.id.ft_img_lin_from);
        mFtImgFrom = findViewById(R.id.ft_img_from);
        mFtTextFrom = findViewById(R.id.ft_text_from);
        mAstBomView = findViewById(R.id.ast_bom_view);
        mFtRightBtnFrom = findViewById(R.id.ft_right_btn_from);
        mFtLookallFrom = findViewById(R.id.ft_lookall_from);
        mAstBomOver = findViewById(R.id.ast_bom_over);
        mAstBomClose = findViewById(R.id.ast_bom_close);
        mAstBomOk = findViewById(R.id.ast_bom_ok);
        // Together with the unlimited max lines, this lets long input wrap instead of scrolling
        // sideways.
        mFtTextFrom.setHorizontallyScrolling(false);
        mFtTextFrom.setMaxLines(Integer.MAX_VALUE);
        mFtTextFrom.setFocusable(true);
        mFtTextFrom.setFocusableInTouchMode(true);

        //输入框 回车
        mFtTextFrom.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Unlike the OK button, this path returns the text
                // even when it is empty. Returning false leaves the default editor handling in
                // place.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(SetTextActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    Intent it = new Intent();
                    it.putExtra(GET_DATA_TEXT_NAME, mFtTextFrom.getText().toString());
                    it.putExtra("data", mBean);
                    SetTextActivity.this.setResult(RESULT_OK, it);
                    SetTextActivity.this.finish();

                }
                return false;
            }
        });

        //吃掉点击穿透
        mAstBomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        //返回
        mAstBomOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //清除
        mAstBomClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing an empty field does nothing; otherwise it also stops speech of the old
                // text.
                if (mFtTextFrom.getText().toString().length() > 0) {
                    data = "";
                    mFtTextFrom.setText(data);
                    Text2VoiceService.over(SetTextActivity.this);
                    mFtRightBtnFrom.setType(2);
                }
            }
        });

        //确定
        mAstBomOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the Enter key path, OK ignores empty input, matching its grey colour in
                // onTextChanged.
                if (mFtTextFrom.getText().toString().length() > 0) {
                    Intent it = new Intent();
                    it.putExtra(GET_DATA_TEXT_NAME, mFtTextFrom.getText().toString());
                    it.putExtra("data", mBean);
                    SetTextActivity.this.setResult(RESULT_OK, it);
                    SetTextActivity.this.finish();

                }
            }
        });


        //选择语言
        mFtImgLinFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(mFtTextFrom, SetTextActivity.this);
                Intent it = new Intent();
                // Result code 1 differs from RESULT_OK (-1) and carries no extras, so the caller
                // can treat it as a separate outcome.
                SetTextActivity.this.setResult(1, it);
                SetTextActivity.this.finish();
            }
        });

        //朗读 粘贴
        mFtRightBtnFrom.setOnClickListener(btn -> {

            // setTextType() sets tag 0 for an empty field and 1 otherwise; before the first text
            // change the tag is null, which also counts as paste. Setting the pasted text runs
            // onTextChanged, which switches the button to read-aloud mode.
            if (btn.getTag() == null || (int) btn.getTag() != 1) {//代表是粘贴
                mFtTextFrom.setText(getCopy());
                setEditTextRequestFocus(mFtTextFrom);
                return;
            }


            // Type 1 makes a press stop speech. Any other type shows loading for 1000 ms and
            // starts speech with tag 2, which onEventMainThread matches.
            if (mFtRightBtnFrom.getType() == 1) {
                Text2VoiceService.over(SetTextActivity.this);
                mFtRightBtnFrom.setType(2);
            } else {
                mFtRightBtnFrom.stateLoading(1000);
                String text = mFtTextFrom.getText().toString();
                Text2VoiceService.state(SetTextActivity.this, text, mBean.getLanguages_voice(), 2);
            }
        });

        //edit控制事件
        mFtTextFrom.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // This local data shadows the field of the same name and leaves it unchanged.
                String data = mFtTextFrom.getText().toString();
                if (data.length() == 0) {
                    // Grey signals that clear and OK do nothing on empty input, and blue signals
                    // that they act.
                    mAstBomClose.setTextColor(Color.parseColor("#999999"));
                    mAstBomOk.setTextColor(Color.parseColor("#999999"));
                } else {
                    mAstBomClose.setTextColor(Color.parseColor("#007AFF"));
                    mAstBomOk.setTextColor(Color.parseColor("#007AFF"));
                }
                setTextType(mFtRightBtnFrom, mFtTextFrom);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

    }

    // 隐藏软键盘
    private void hideSoftKeyboard(EditText editTextInput, Context context) {
        // Either argument being null makes this a no-op.
        if (editTextInput == null || context == null)
            return;
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(editTextInput.getWindowToken(), 0);
    }

    private void setTextType(CountDownProgressBar img, TextView tv) {
        // For an empty field the button shows only if getCopy() returns something to paste. For a
        // non-empty field it is always visible, in type 2 with tag 1, which the click listener
        // reads.
        if (tv.getText().toString().length() == 0) {
            img.setType(0);
            if (getCopy().length() > 0) {
                img.setVisibility(View.VISIBLE);
            } else {
                img.setVisibility(View.GONE);
            }
            img.setTag(0);
        } else {
            img.setVisibility(View.VISIBLE);
            img.setType(2);
            img.setTag(1);
        }
    }

    /**
     * Returns the trimmed text of the first clipboard item. Otherwise it falls back to the value
     * saved under copy_name_sp_text, or "" if none is saved. The fallback applies when there is no
     * clipboard service, no clip, no item, no text, or text that is only whitespace. For example,
     * "  hi " gives "hi", while "   " gives the saved value.
     */
    private String getCopy() {
        String copy = "";
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            copy = copy + SP.getParam(SetTextActivity.this, "copy_name_sp_text", "");
        } else {
            ClipData data = cm.getPrimaryClip();
            if (data == null) {
                copy = copy + SP.getParam(SetTextActivity.this, "copy_name_sp_text", "");
            } else {
                ClipData.Item item = data.getItemAt(0);
                if (item == null) {
                    copy = copy + SP.getParam(SetTextActivity.this, "copy_name_sp_text", "");
                } else {
                    CharSequence message = item.getText();
                    if (message == null) {
                        copy = copy + SP.getParam(SetTextActivity.this, "copy_name_sp_text", "");
                    } else {
                        if (message.toString().trim().length() > 0) {
                            copy = message.toString().trim();
                        } else {
                            copy = copy + SP.getParam(SetTextActivity.this, "copy_name_sp_text", "");
                        }
                    }
                }
            }
        }
        return copy;
    }
}
