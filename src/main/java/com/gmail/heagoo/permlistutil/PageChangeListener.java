package com.gmail.heagoo.permlistutil;

import android.graphics.Matrix;
import android.support.v4.view.ViewPager;

/**
 * Marks the selected tab and moves the cursor image under it.
 */
final class PageChangeListener implements ViewPager.OnPageChangeListener {
	final ApkPermListActivity activity;

	PageChangeListener(ApkPermListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageSelected(int position) {
		activity.selectedTab = position;
		ApkPermListActivity.updateTabColors(activity);
		// Each tab takes a third of the screen width; the cursor is centred in its tab.
		int tabWidth = activity.screenWidth / 3;
		int cursorWidth = activity.cursorView.getDrawable().getIntrinsicWidth();
		Matrix matrix = new Matrix();
		// Example: screen width 1080, cursor 60, position 2. The tab is 360 wide, so x = 720 + 150
		// = 870.
		matrix.postTranslate(position * tabWidth + (tabWidth - cursorWidth) / 2, 0);
		activity.cursorView.setImageMatrix(matrix);
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}
}
