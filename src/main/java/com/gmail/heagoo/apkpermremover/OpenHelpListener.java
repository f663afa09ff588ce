/*
 * Click handler that starts HelpActivity from the MainActivity it was built with; it keeps no
 * other state.
 */
package com.gmail.heagoo.apkpermremover;

import android.content.Intent;
import android.view.View;

final class OpenHelpListener implements View.OnClickListener {

	final MainActivity activity;

	OpenHelpListener(MainActivity mainactivity) {
		activity = mainactivity;
	}

	@Override
	public final void onClick(View view) {
		// An explicit intent names the target class, so only this app's activity is started.
		Intent intent = new Intent(activity, HelpActivity.class);
		activity.startActivity(intent);
	}

}
