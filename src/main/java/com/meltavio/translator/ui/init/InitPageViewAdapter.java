/*
 * Adds nothing to FragAdapter; it only passes the fragment manager and page list through, giving
 * the welcome pager its own type.
 */
package com.meltavio.translator.ui.init;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.meltavio.translator.adapter.FragAdapter;

import java.util.List;

/**
 * 欢迎页的 ViewPager 适配器（与 FragAdapter 相同）。
 */
public class InitPageViewAdapter extends FragAdapter {
    public InitPageViewAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm, list);
    }
}
