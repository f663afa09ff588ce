/*
 * Receives the app list from AppLoader, possibly twice: first without, then with icons.
 */
package com.gmail.heagoo.applist;

import java.util.List;

public interface AppListCallback {

	public void onAppsLoaded(List apps);

}
