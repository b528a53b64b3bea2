/*
 * Provides a screen for typing text to translate and choosing the source and target languages. The
 * language pair is stored through FromToData. Each swap or pick writes the new pair there and then
 * calls initLanguage, which reads it back and refreshes the labels, so the labels always show the
 * stored state. Confirming hands the text to SetText3Activity and closes this screen.
 */
package com.meltavio.translator.ui.news.text;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavio.translator.R;
import com.meltavio.translator.base.BaseActivity;
import com.meltavio.translator.bean.LanguageBean;
import com.meltavio.translator.greendao.data.FromToData;
import com.meltavio.translator.other.SP;
import com.meltavio.translator.ui.fragment.language.OnGetLanguageFromOrToListener;
import com.meltavio.translator.ui.fragment.language.ShowLanguageFragment;
import com.meltavio.translator.widget.CountDownProgressBar;

import java.util.List;

public class SetText2Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Current pair as last read from FromToData. If the stored list is shorter than two entries,
     * the previous values are kept.
     */
    private LanguageBean mBean_From;
    private LanguageBean mBean_To;
    private EditText ft_text_from;
    private TextView tv_lau_1;
    private TextView tv_lau_2;
    /**
     * Kept in a field so the listener created with the picker can dismiss it.
     */
    private ShowLanguageFragment sl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_text2);
        setSystemTitleColor();
        initView();
        initLanguage(-1);
        setEditTextRequestFocus(ft_text_from);
    }

    /**
     * Returns quietly when the view, the context or the input service is missing.
     */
    private void hideSoftKeyboard(EditText et, Context context) {
        if (et == null || context == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager == null) return;
        inputManager.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    /**
     * Empty text: type 0, tag 0, and the view shows only when getCopy has something to paste.
     * Non-empty text: type 2, tag 1, and the view is always shown.
     */
    private void setTextType(CountDownProgressBar img, TextView tv) {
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
     * Only the first clip item is read. When no text can be taken from the clipboard, the value
     * saved under copy_name_sp_text is used, and "" + turns it into a String.
     */
    private String getCopy() {
        ClipboardManager mClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (mClipboardManager == null) return "" + SP.getParam(this, "copy_name_sp_text", "");
        ClipData clipData = mClipboardManager.getPrimaryClip();
        if (clipData == null) return "" + SP.getParam(this, "copy_name_sp_text", "");
        ClipData.Item item = clipData.getItemAt(0);
        if (item == null) return "" + SP.getParam(this, "copy_name_sp_text", "");
        CharSequence sb = item.getText();
        if (sb == null) return "" + SP.getParam(this, "copy_name_sp_text", "");
        // The clip is trimmed, so whitespace-only text counts as empty and falls back to the saved
        // value.
        if (sb.toString().trim().length() > 0) return sb.toString().trim();
        else return "" + SP.getParam(this, "copy_name_sp_text", "");
    }

    private void initView() {
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.ast_bom_ok).setOnClickListener(this);
        findViewById(R.id.rl_lau_1).setOnClickListener(this);
        findViewById(R.id.rl_lau_2).setOnClickListener(this);
        findViewById(R.id.ast_bom_over).setOnClickListener(this);
        findViewById(R.id.tv_clear_text).setOnClickListener(this);
        ft_text_from = (EditText) findViewById(R.id.ft_text_from);
        tv_lau_1 = (TextView) findViewById(R.id.tv_lau_1);
        tv_lau_2 = (TextView) findViewById(R.id.tv_lau_2);
        findViewById(R.id.rl_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the pair reversed and then re-reads it, so both labels flip. For example,
                // from en and to zh becomes from zh and to en.
                FromToData.set(mBean_To.getLanguages(), mBean_From.getLanguages());
                initLanguage(-1);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.ast_bom_ok:
                String tv_from = ft_text_from.getText().toString();
                // Only a completely empty field is refused; text made only of spaces passes.
                if (TextUtils.isEmpty(tv_from)) {
                    Toast.makeText(this, "请先输入翻译内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The text goes over as the mText extra. This screen finishes so that going back
                // does not return to it.
                startActivity(new Intent(SetText2Activity.this, SetText3Activity.class).putExtra("mText", ft_text_from.getText().toString()));
                finish();
                break;
            case R.id.ast_bom_over:
                finish();
                break;
            case R.id.rl_lau_1:
                showGetLanguage(0);
                break;
            case R.id.rl_lau_2:
                showGetLanguage(1);
                break;
            case R.id.tv_clear_text:
                ft_text_from.setText("");
                break;
        }
    }

    /**
     * Type 0 picks the source language and type 1 the target; the type also serves as the fragment
     * tag.
     */
    private void showGetLanguage(int type) {
        sl = ShowLanguageFragment.getInstance(type, mBean_From, mBean_To, new OnGetLanguageFromOrToListener() {
            @Override
            public void from(LanguageBean bean) {
                // Choosing the language that is already set returns without dismissing, so the
                // picker stays open.
                if (mBean_From.getLanguages().equals(bean.getLanguages())) return;
                mBean_From = bean;
                sl.dismiss();
                // Changing the source clears the typed text; changing the target keeps it.
                ft_text_from.setText("");
                FromToData.set(mBean_From.getLanguages(), mBean_To.getLanguages());
                initLanguage(0);
            }

            @Override
            public void to(LanguageBean bean) {
                if (mBean_To.getLanguages().equals(bean.getLanguages())) return;
                mBean_To = bean;
                sl.dismiss();
                FromToData.set(mBean_From.getLanguages(), mBean_To.getLanguages());
                initLanguage(1);
            }
        });
        sl.show(getSupportFragmentManager(), "" + type);

    }

    /**
     * Type -1 refreshes both labels, 0 only the source label and 1 only the target label. A
     * failure in FromToData.get is logged and the previous pair stays.
     */
    private void initLanguage(int type) {
        try {
            List<LanguageBean> li = FromToData.get();
            if (li.size() > 0) {
                mBean_From = li.get(0);
            }
            if (li.size() > 1) {
                mBean_To = li.get(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (type < 0 || type == 0) tv_lau_1.setText(mBean_From.getShowName());
        if (type < 0 || type == 1) tv_lau_2.setText(mBean_To.getShowName());
    }
}
