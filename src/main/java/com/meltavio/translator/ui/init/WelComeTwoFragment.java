/*
 * Second welcome page, built like the first. getInstance stores page and listener in plain fields,
 * and the button passes page to onEnd. Nothing is saved in the arguments, so a recreated instance
 * reports page 0 and, having no listener, ignores the click.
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
 * 欢迎页第二页：介绍收藏和记录；“立即体验”结束欢迎页。
 */
public class WelComeTwoFragment extends Fragment {
    private int page;
    private OnInitFragmentListener listener;

    public static Fragment getInstance(int page, OnInitFragmentListener listener) {
        WelComeTwoFragment f = new WelComeTwoFragment();
        f.page = page;
        f.listener = listener;
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wel_come_two, container, false);
        ((TextView) view.findViewById(R.id.fwc_mes)).setText(getString(R.string.main_title_4) + " · " + getString(R.string.main_title_5));
        view.findViewById(R.id.fwc_btn).setOnClickListener(v -> {
            if (listener != null) listener.onEnd(page);
        });
        return view;
    }
}
