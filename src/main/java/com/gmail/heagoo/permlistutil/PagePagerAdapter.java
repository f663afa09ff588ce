/*
 * Backs a ViewPager with a fixed list of prebuilt views. Each page object is its own view: it is
 * added to the container on instantiateItem and removed on destroyItem, so the same view objects
 * come back when a page is shown again.
 */
package com.gmail.heagoo.permlistutil;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Shows the three page views of the permission list screen.
 */
final class PagePagerAdapter extends PagerAdapter {
	final ApkPermListActivity activity;
	private final List pageViews;

	PagePagerAdapter(ApkPermListActivity activity, List pageViews) {
		this.activity = activity;
		this.pageViews = pageViews;
	}

	@Override
	public final int getCount() {
		return pageViews.size();
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself, so a page matches its key only by identity.
		return view == object;
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		View view = (View) pageViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
