/*
 * Base screen for picking an app. onResume clears the filter and starts an AppLoader; each
 * onAppsLoaded call stores the full list under its own lock and posts UpdateUiRunnable, which
 * re-applies currentFilter through filterApps to copy matching apps into the AppAdapter.
 * Subclasses must call init after super.onCreate, since it looks up views set there, and before
 * onResume, which hands appSource to the loader.
 */
package com.gmail.heagoo.applist;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gmail.heagoo.apkpermremover.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AppListActivity2 extends Activity implements
		AdapterView.OnItemClickListener, AppListCallback {

	private AppLoader loader;

	private AppSource appSource;

	/**
	 * Full unfiltered list, written on the loader thread and read by filterApps on the main
	 * thread, both while synchronized on it.
	 */
	private List allApps = new ArrayList();

	/**
	 * Last applied filter text; empty means every app is shown.
	 */
	String currentFilter = "";

	AppAdapter adapter;

	LinearLayout progressView;

	ListView listView;

	EditText searchBox;

	Button searchButton;

	protected final void init(AppSource appSource, AppAdapter adapter) {
		this.appSource = appSource;
		this.adapter = adapter;
		this.progressView = (LinearLayout) findViewById(R.id.loading_layout);
		this.listView = (ListView) findViewById(R.id.app_list);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(this);
		registerForContextMenu(this.listView);
	}

	protected final void filterApps(String filter) {
		// Matching is a case-insensitive substring test on the label, so an empty filter keeps all
		// apps and "map" matches "Maps".
		String lowerFilter = filter.toLowerCase();
		List filteredApps = new ArrayList();
		synchronized (allApps) {
			Iterator it = this.allApps.iterator();
			while (it.hasNext()) {
				AppInfo ai = (AppInfo) it.next();
				String nameLower = ai.label.toLowerCase();
				if (nameLower.contains(lowerFilter)) {
					filteredApps.add(ai);
				}
			}
			// Update the apps displayed
			this.adapter.setApps(filteredApps);
		}
		// UpdateUI
		this.adapter.notifyDataSetChanged();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The search box gives the window's token even when no view has focus.
		imm.hideSoftInputFromWindow(this.searchBox.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		// Stored after filtering so a later reload re-applies the same text.
		this.currentFilter = filter;
	}

	/**
	 * Called on the loader thread; the shown list is replaced on the main thread, through the
	 * current filter.
	 */
	@Override
	public final void onAppsLoaded(List apps) {
		synchronized (allApps) {
			this.allApps.clear();
			this.allApps.addAll(apps);
		}
		runOnUiThread(new UpdateUiRunnable(this));
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_list);

		Button cancelButton = (Button) findViewById(R.id.btn_close);
		cancelButton.setOnClickListener(new CancelClickListener(this));

		this.searchBox = ((EditText) findViewById(R.id.search_edit));
		this.searchButton = ((Button) findViewById(R.id.btn_search));
		this.searchButton.setOnClickListener(new SearchClickListener(this));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		int viewId = v.getId();
		if (viewId == R.id.app_list) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

			List copy = this.adapter.getAppsCopy();
			if (copy == null)
				return;

			copy.get(info.position);
		}
	}

	@Override
	// Passes the selected app to the listener
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		AppActionListener listener = this.adapter.getListener();
		List copy = this.adapter.getAppsCopy();
		if (copy == null)
			return;

		// Positions index the adapter's current list, the same one the rows are drawn from.
		AppInfo ai = (AppInfo) copy.get(position);
		if (ai == null)
			return;

		listener.onAppSelected(ai);
	}

	public void onResume() {
		super.onResume();

		// clear filter
		this.searchBox.setText("");
		// Reset before the loader starts, so its first result shows every app.
		this.currentFilter = "";

		// A fresh loader is made each time, because a Thread can be started only once.
		this.loader = new AppLoader(this.appSource, this);
		this.loader.start();
	}

}
