/*
 * Applies the trimmed search box text as the list filter.
 */
package com.gmail.heagoo.applist;

import android.view.View;
import android.widget.Toast;

import com.gmail.heagoo.apkpermremover.R;

final class SearchClickListener implements android.view.View.OnClickListener {
	final AppListActivity2 activity;
	
	SearchClickListener(AppListActivity2 activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		String filter = activity.searchBox.getText().toString().trim();

		// The toast appears only when both the previous and the new filter are empty; filtering
		// still runs, showing all apps.
		if ((activity.currentFilter.equals("")) && (filter.equals(""))) {
			Toast.makeText(activity, R.string.empty_filter, Toast.LENGTH_SHORT).show();
		}
		activity.filterApps(filter);
	}
}
