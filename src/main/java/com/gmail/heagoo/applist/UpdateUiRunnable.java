package com.gmail.heagoo.applist;

import android.view.View;

/**
 * Posted to the UI thread after loading to enable search, hide the progress view and show the
 * loaded list through the current filter.
 */
final class UpdateUiRunnable implements Runnable {
	final AppListActivity2 activity;
	
	UpdateUiRunnable(AppListActivity2 activity) {
		this.activity = activity;
	}
	public void run() {
		// update UI
		this.activity.searchBox.setEnabled(true);
		this.activity.searchButton.setEnabled(true);
		this.activity.progressView.setVisibility(View.GONE);
		this.activity.listView.requestFocus();
		this.activity.filterApps(this.activity.currentFilter);
	}
}
