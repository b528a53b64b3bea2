/*
 * One welcome page whose button reports its own page index to OnInitFragmentListener; the host
 * decides what ending means. getInstance sets page and listener as plain fields, not arguments. A
 * fragment the system recreates therefore has page 0 and no listener, and its button then does
 * nothing.
 */
package com.meltavio.translator.ui.init;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltavio.translator.R;

/**
 * 欢迎页第一页：介绍文本、拍照、语音翻译；“跳过”结束欢迎页。
 */
public class WelComeOneFragment extends Fragment {
    private int page;
    private OnInitFragmentListener listener;

    public static Fragment getInstance(int page, OnInitFragmentListener listener) {
        WelComeOneFragment f = new WelComeOneFragment();
        f.page = page;
        f.listener = listener;
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wel_come_one, container, false);
        ((TextView) view.findViewById(R.id.fwc_mes)).setText(getString(R.string.main_title_1) + " · "
                + getString(R.string.main_title_2) + " · " + getString(R.string.main_title_3));
        view.findViewById(R.id.fwc_btn).setOnClickListener(v -> {
            if (listener != null) listener.onEnd(page);
        });
        return view;
    }
}
