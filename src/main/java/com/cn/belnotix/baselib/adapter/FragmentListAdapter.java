/*
 * Pager adapter that serves the fragments of a list it holds by reference, in list order.
 */
package com.cn.belnotix.baselib.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cn.belnotix.baselib.util.StringUtil;

import java.util.List;

/**
 * Fragment操作
 */

public class FragmentListAdapter extends FragmentPagerAdapter {

    private List<? extends Fragment> fragments;
    public FragmentListAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments=fragments;
    }

    @Override
    public int getCount() {
        // When StringUtil.isNotEmpty rejects the list, the pager sees zero pages, so getItem is
        // not reached.
        return StringUtil.isNotEmpty(fragments)?fragments.size():0;
    }

    /**
     * 返回标题
     */
    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Every page has an empty title.
        return "";
    }

    /**
     * 返回Fragment
     */
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
