/*
 * Supplies ViewPager pages from a list of fragments, in list order. FragmentPagerAdapter calls
 * getItem only for pages it hasn't created yet and later reattaches the fragment it made.
 */
package com.meltavio.translator.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的 Fragment 适配器：一页一个 Fragment，按 list 的顺序。
 */
public class FragAdapter extends FragmentPagerAdapter {
    private final List<Fragment> list;

    public FragAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
