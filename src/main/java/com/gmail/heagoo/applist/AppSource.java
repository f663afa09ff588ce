/*
 * Supplies the app list and fills an AppInfo's icon on demand; AppLoader calls both off the main
 * thread.
 */
package com.gmail.heagoo.applist;

import java.util.List;

public interface AppSource {

	public List getApps();

	public void loadIcon(AppInfo ai);

}
