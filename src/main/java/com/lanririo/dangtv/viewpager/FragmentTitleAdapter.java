/*
 * Serves a pager's pages from a fragment list and each page's tab title from a string list,
 * matched by index.
 */
package com.lanririo.dangtv.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of a ViewPager, one per fragment, with titles (same order) for the tab strip.
 */
public class FragmentTitleAdapter extends FragmentStatePagerAdapter {
	private List<Fragment> fragments;
	private List<String> titles;

	public FragmentTitleAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		// A null fragment list counts as zero pages, so the pager asks for no items or titles.
		return fragments == null ? 0 : fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles must be at least as long as fragments, or this throws for the last positions.
		return titles.get(position);
	}
}
