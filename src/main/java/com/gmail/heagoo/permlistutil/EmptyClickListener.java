package com.gmail.heagoo.permlistutil;

import android.content.DialogInterface;

/**
 * The OK of the "nothing selected" dialog: rebuilds the APK all the same.
 */
final class EmptyClickListener implements DialogInterface.OnClickListener {
	final ApkPermListActivity activity;

	EmptyClickListener(ApkPermListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.launchRemoveActivity();
	}
}
