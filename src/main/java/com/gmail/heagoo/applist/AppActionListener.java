/*
 * Contract through which the app list fills each row's detail text and reports a tapped app.
 */
package com.gmail.heagoo.applist;

import android.widget.TextView;

public interface AppActionListener {

	public void updateDetail(AppInfo ai, TextView text);

	public void onAppSelected(AppInfo ai);

}
