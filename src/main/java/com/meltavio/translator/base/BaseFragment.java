/*
 * Gives every screen fragment a shared toolkit: status bar layout through StatusBarUtil, toasts,
 * soft keyboard and network checks, a vertical RecyclerView setup, text sharing and search
 * highlighting. The Context stored in onAttach is used whenever getActivity() is null, so show and
 * isNetworkAvailable still work for a late callback. isShowTopView and isGetTopViewHeight both
 * call StatusBarUtil.setTransparentForImageViewInFragment, which changes the window each time it
 * runs. addChild builds highlighted HTML by recursing over the search word's characters and uses
 * up the caller's list as it goes.
 */
package com.meltavio.translator.base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.meltavio.translator.R;
import com.meltavio.translator.app.NotVIP;
import com.meltavio.translator.other.KeyBoardUtil;
import com.meltavio.translator.other.ToastUtils;
import com.meltavio.translator.ui.fragment.OnFragmentOver;

import java.util.List;

/**
 * 所有 Fragment 的基类：沉浸式状态栏、提示、软键盘、网络判断、分享和搜索高亮。
 */
public class BaseFragment extends Fragment implements OnFragmentOver {
    /** 搜索高亮颜色（main_color） */
    private static final String KEYWORD_COLOR = "#2F7BF6";

    /**
     * Set in onAttach and never cleared, so it can still hold the Context after the fragment is
     * detached; before the first onAttach it is null.
     */
    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * 页面是否还可用：已加到 Activity 上，且 Activity 没有在结束。Subclasses check it before touching
     * their views from a late callback.
     */
    public boolean getBaseType() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    /**
     * 提示
     */
    public void show(String text) {
        // Uses the live Activity if there is one, and otherwise the Context kept from onAttach,
        // which is null only if the fragment was never attached.
        ToastUtils.showToast(getActivity() != null ? getActivity() : mContext, text);
    }

    /**
     * 沉浸式状态栏：状态栏透明、深色图标，topView 的高度设为状态栏高度；做不到时隐藏 topView。
     */
    public void isShowTopView(View topView) {
        // A null view is ignored, so layouts without a top spacer can call this without a check.
        if (topView == null) {
            return;
        }
        // This call itself makes the status bar transparent when it returns true; passing null
        // means no view has its margin moved, and only topView's height is set below.
        if (StatusBarUtil.setTransparentForImageViewInFragment(getActivity(), null)) {
            // Dark icons are requested because the content now shows under the bar; below Android
            // 6.0 setLightMode does nothing.
            StatusBarUtil.setLightMode(getActivity());
            ViewGroup.LayoutParams lp = topView.getLayoutParams();
            // If the view has no LayoutParams yet, its height is left as it is, but the view is
            // still made visible.
            if (lp != null) {
                lp.height = StatusBarUtil.getStatusBarHeight(topView.getContext());
                topView.setLayoutParams(lp);
            }
            topView.setVisibility(View.VISIBLE);
        } else {
            // Below Android 4.4, or with no Activity, the bar is left unchanged, so the spacer
            // takes no room.
            topView.setVisibility(View.GONE);
        }
    }

    /**
     * 获取上方控件高度：状态栏设为透明时为状态栏高度，否则为 0。
     */
    public int isGetTopViewHeight() {
        // Calling this also makes the status bar transparent, so it changes the window even when
        // only the height is wanted. On a device whose status bar is 72 px it returns 72; below
        // Android 4.4 or without an Activity it returns 0.
        if (StatusBarUtil.setTransparentForImageViewInFragment(getActivity(), null)) {
            return StatusBarUtil.getStatusBarHeight(getActivity());
        }
        return 0;
    }

    /**
     * 竖直方向的列表
     */
    public void setRvLayoutManager(RecyclerView rv) {
        // Each call puts a new manager on rv, replacing any it had; rv must not be null.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(manager);
    }

    /**
     * 是否有可用网络
     */
    public boolean isNetworkAvailable() {
        // With neither an Activity nor a stored Context the result is false, and BaseActivity is
        // not called.
        Context context = getActivity() != null ? getActivity() : mContext;
        return context != null && BaseActivity.isNetworkAvailable(context);
    }

    /**
     * 弹出（isShow 为 true）或收起软键盘。
     */
    public void showSoftInputFromWindow(EditText editText, boolean isShow) {
        KeyBoardUtil.showSoftInputFromWindow(editText, isShow);
    }

    /**
     * 分享一段文本（系统分享面板）。type 2 是拍照翻译的结果：第一次分享时把非会员的拍照翻译次数提到 2。
     */
    public void putText(int type, String text) {
        // Without an Activity the method returns quietly: nothing is shared and the count is not
        // changed, since both the chooser and NotVIP need the Activity.
        if (getActivity() == null) {
            return;
        }
        if (type == 2) {
            // The count is raised only when NotVIP.ShareAdd returns false, and NotVIP.setShareAdd
            // is called right after the raise. Types other than 2 skip this block and only share.
            boolean share = NotVIP.ShareAdd(getActivity());
            if (!share) {
                NotVIP.NOT_VIP_FREQUENCY_IMAGE_TO_TEXT_NUMBER = 2;
                NotVIP.setShareAdd(getActivity());
            }
        }
        // ACTION_SEND with text/plain and EXTRA_TEXT lists every app that accepts plain text; a
        // null text is still put in as the extra.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser makes the picker appear every time instead of reusing a remembered default
        // app.
        startActivity(Intent.createChooser(intent, getString(R.string.base_put_text_title)));
    }

    /**
     * 页面结束（例如 Activity 进入后台）时调用，子类在这里暂停自己的内容。
     */
    @Override
    public void onOver() {
    }

    /**
     * 搜索高亮：把 text 中与 keywordChars（搜索词逐字拆开）匹配的字符标成高亮色，结果以 HTML 追加到 out。
     * The whole search word is highlighted where it occurs in one piece; otherwise its characters
     * are highlighted one by one, in order. Matching ignores case. keywordChars is used up as
     * characters are matched, so each text needs its own list. Other text is HTML-escaped and
     * line breaks become &lt;br&gt;. For example "Hello" with ["l","l"] gives
     * He&lt;font color='#2F7BF6'&gt;ll&lt;/font&gt;o.
     */
    public StringBuffer addChild(String text, List<String> keywordChars, StringBuffer out) {
        // With a null out a new buffer is started, so callers must use the returned buffer rather
        // than the one they passed.
        if (out == null) {
            out = new StringBuffer();
        }
        // Empty or null text ends the recursion; any characters still in keywordChars stay in the
        // list.
        if (text == null || text.length() == 0) {
            return out;
        }
        // With no keyword left, the rest of the text is written without highlight; a recursion
        // also ends here once every character has been used.
        if (keywordChars == null || keywordChars.isEmpty()) {
            out.append(toHtml(text));
            return out;
        }
        // First the remaining characters are tried as one word. For example, with text "Hello" and
        // list ["h","o"], "ho" is not in the text, so the per-character path below runs.
        String keyword = TextUtils.join("", keywordChars);
        int index = indexOfIgnoreCase(text, keyword);
        if (index >= 0) {
            out.append(toHtml(text.substring(0, index)));
            // The highlighted slice is cut from text, so it keeps the text's own case even when
            // the keyword's case differs.
            out.append(highlight(text.substring(index, index + keyword.length())));
            // Clearing the list marks the whole word as used, so later calls with the same list
            // write their text without highlight.
            keywordChars.clear();
            out.append(toHtml(text.substring(index + keyword.length())));
            return out;
        }
        // Continuing the example: "h" matches at 0, so "" is written, "H" is highlighted and "h"
        // is removed. The call then recurses on "ello" with ["o"], where the whole-word path finds
        // "o" at 3. Result: highlighted H, then ell, then highlighted o.
        String first = keywordChars.get(0);
        index = indexOfIgnoreCase(text, first);
        // An empty entry also gives -1 from indexOfIgnoreCase, so it is dropped like a character
        // that is not found.
        if (first.length() == 0 || index < 0) {
            // This character is not in the rest of the text: skip it and try the next one.
            keywordChars.remove(0);
            return addChild(text, keywordChars, out);
        }
        out.append(toHtml(text.substring(0, index)));
        out.append(highlight(text.substring(index, index + first.length())));
        keywordChars.remove(0);
        // Only the text after the match is searched next, so the characters are highlighted in
        // order; each list entry adds one level of recursion.
        return addChild(text.substring(index + first.length()), keywordChars, out);
    }

    /**
     * Unlike String.indexOf, an empty key gives -1 here, so an empty keyword never matches at
     * position 0.
     */
    private static int indexOfIgnoreCase(String text, String key) {
        if (key.length() == 0) {
            return -1;
        }
        // The loop bound stops before the key would run past the end; a key longer than the text
        // returns -1 without any comparison.
        for (int i = 0; i + key.length() <= text.length(); i++) {
            // regionMatches with ignoreCase compares one char at a time, so "L" matches "l".
            if (text.regionMatches(true, i, key, 0, key.length())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The part is escaped before it is wrapped, so text such as "<b>" appears as text inside the
     * font tag.
     */
    private static String highlight(String part) {
        return "<font color='" + KEYWORD_COLOR + "'>" + toHtml(part) + "</font>";
    }

    private static String toHtml(String part) {
        // The order matters: if newlines were replaced before escaping, the inserted <br> would
        // itself become &lt;br&gt;.
        return TextUtils.htmlEncode(part).replace("\n", "<br>");
    }
}
