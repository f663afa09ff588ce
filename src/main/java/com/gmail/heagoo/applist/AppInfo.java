/*
 * Plain record of one installed app, built from the platform's ApplicationInfo and copyable field
 * by field, so adapters can hold their own instances.
 */
package com.gmail.heagoo.applist;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.Date;

public final class AppInfo {

	public String packageName;

	public String label;

	public ApplicationInfo appInfo;

	public Date date;

	public int rank;

	public Drawable icon;

	public String versionName;

	public long installTime;

	public String path;

	public boolean system;

	public boolean selected;

	public AppInfo() {
	}

	/**
	 * Shallow copy: the ApplicationInfo, Date and Drawable are shared with the source object.
	 */
	public AppInfo(AppInfo other) {
		this.appInfo = other.appInfo;
		this.packageName = other.packageName;
		this.label = other.label;
		this.rank = other.rank;
		this.date = other.date;
		this.icon = other.icon;
		this.versionName = other.versionName;
		this.installTime = other.installTime;
		this.path = other.path;
		this.system = other.system;
		this.selected = other.selected;
	}

	public static AppInfo fromApplicationInfo(PackageManager pm,
			ApplicationInfo info) {
		AppInfo appInfo = new AppInfo();
		appInfo.appInfo = info;
		// loadLabel may return styled text, so the label is taken as plain text.
		appInfo.label = info.loadLabel(pm).toString();
		appInfo.packageName = info.packageName;
		// FLAG_SYSTEM marks apps in the system image; AppComparator sorts by this flag and
		// AppAdapter colours names by it.
		appInfo.system = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		try {
			PackageInfo pinfo = pm
					.getPackageInfo(info.packageName, 0);
			// lastUpdateTime stands in for install time, so an updated app sorts as newer; on any
			// lookup failure the value is 0, which sorts last in ByInstallTime order.
			appInfo.installTime = pinfo.lastUpdateTime;
		} catch(Throwable e) {
			appInfo.installTime = 0;
		}
		return appInfo;
	}

}
