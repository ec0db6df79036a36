/*
 * Serves a fixed list of fragments as ViewPager pages, titled from a parallel list in the same
 * order. The page count follows the fragment list only, so titles needs at least that many
 * entries.
 */
package com.calvofen.screen.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class ThemePagerAdapter extends FragmentPagerAdapter {

    List<Fragment> fragments;
    List<String> titles;

    /**
     * Both lists are kept by reference, not copied. A later change to them needs
     * notifyDataSetChanged to take effect.
     */
    public ThemePagerAdapter(FragmentManager fm, List<Fragment> fs, List<String> ts)
    {
        super(fm);
        fragments = fs;
        titles = ts;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are never destroyed.
    }
}
