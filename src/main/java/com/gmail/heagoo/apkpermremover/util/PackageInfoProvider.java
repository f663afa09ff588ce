/*
 * Gives the app list the installed applications that lack the system flag, sorted by
 * AppComparator, and loads each app's icon when asked.
 */
package com.gmail.heagoo.apkpermremover.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.gmail.heagoo.applist.AppComparator;
import com.gmail.heagoo.applist.AppInfo;
import com.gmail.heagoo.applist.AppSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PackageInfoProvider implements AppSource {

	private PackageManager packageManager;

	public PackageInfoProvider(Context context) {
		packageManager = context.getPackageManager();
	}

	@Override
	public final List getApps() {
		List list = new ArrayList();
		List<ApplicationInfo> appList = packageManager.getInstalledApplications(0);
		for (ApplicationInfo appInfo : appList) {
			// Keeps only apps whose FLAG_SYSTEM bit is clear. Updated system apps keep that bit,
			// so they are left out too.
			if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				list.add(AppInfo.fromApplicationInfo(packageManager, appInfo));
			}
		}
		// The list is sorted here, so callers get it already in order.
		Collections.sort(list, new AppComparator());
		return list;
	}

	@Override
	public final void loadIcon(AppInfo appInfo) {
		// getApps loads no icons; this fills appInfo.icon for a single entry when called.
		appInfo.icon = appInfo.appInfo.loadIcon(packageManager);
	}

}
