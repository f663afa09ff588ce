/*
 * Background thread that fetches apps from an AppSource, reports them at once, then loads missing
 * icons one by one and reports the same list again if any were loaded.
 */
package com.gmail.heagoo.applist;

import java.util.Iterator;
import java.util.List;

public final class AppLoader extends Thread {

	private AppSource source;

	private AppListCallback callback;

	private boolean loading = false;

	public AppLoader(AppSource source, AppListCallback callback) {
		this.source = source;
		this.callback = callback;
	}

	public final void run() {
		// The flag keeps a second run of this same instance from overlapping one in progress.
		synchronized (this) {
			if (loading)
				return;
			loading = true;
		}

		List allApps = this.source.getApps();

		// display apps without icon
		this.callback.onAppsLoaded(allApps);

		// load icon one by one
		boolean notify = false;
		Iterator it = allApps.iterator();
		while (it.hasNext()) {
			AppInfo ap = (AppInfo) it.next();
			if (ap.icon == null) {
				this.source.loadIcon(ap);
				notify = true;
			}
		}
		// display apps with icon
		if(notify) {
			this.callback.onAppsLoaded(allApps);
		}

		synchronized (this) {
			loading = false;
		}
	}

}
