package com.gmail.heagoo.permlistutil;

import android.content.DialogInterface;

/**
 * The OK of the upgrade dialog: opens the paid edition's market page.
 */
final class SettingsClickListener implements DialogInterface.OnClickListener {
	final ApkPermListActivity activity;

	SettingsClickListener(ApkPermListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// which is not checked, so any button this listener is set on opens the page.
		activity.openMarketPage();
	}
}
