/*
 * Close button handler that finishes the app list activity it was given.
 */
package com.gmail.heagoo.applist;

import android.view.View;

final class CancelClickListener implements android.view.View.OnClickListener {

	final AppListActivity2 activity;
	
	CancelClickListener(AppListActivity2 activity) {
		this.activity = activity;
	}
	public void onClick(View v) {
		activity.finish();
	}
}
