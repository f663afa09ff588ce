/*
 * Orders apps with user apps before system apps, then by label, or newest install time first when
 * the mode is "ByInstallTime"; the public constructor always picks label order.
 */
package com.gmail.heagoo.applist;

import java.util.Comparator;

public final class AppComparator implements Comparator {

	private String sortMode;

	public AppComparator() {
		this("ByAlpha");
	}

	private AppComparator(String sortMode) {
		this.sortMode = sortMode;
	}

	public final int compare(Object a, Object b) {
		int ret = 0;
		AppInfo ai = (AppInfo) a;
		AppInfo bi = (AppInfo) b;
		if (ai.system != bi.system) {
			ret = ai.system ? 1 : -1;
		} else {
			if(sortMode.equals("ByInstallTime")) {
				if(ai.installTime == bi.installTime) {
					ret = 0;
				} else {
					ret = ai.installTime < bi.installTime ? 1 : -1;
				}
			}else {
				ret = ai.label.compareTo(bi.label);
			}
		}
		return ret;
	}

}
