/*
 * On any click, finishes the activity it was built with, closing the screen it serves.
 */
package com.gmail.heagoo.permlistutil;

import android.app.Activity;
import android.view.View;

/**
 * Closes the screen.
 */
final class CancelClickListener implements View.OnClickListener {
	final Activity activity;

	CancelClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
