/*
 * Opens a web search for the captured query with an ACTION_VIEW intent, then dismisses the owning
 * dialog. PermissionDialog supplies the query, either a permission name or "AndroidManifest " plus
 * the tag name.
 */
package com.gmail.heagoo.permlistutil;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Listener for dialog's "search" button.
 *
 */
final class SearchClickListener implements View.OnClickListener {
	final PermissionDialog dialog;
	private final String query;
	private final Activity activity;

	SearchClickListener(PermissionDialog dialog, String query, Activity activity) {
		this.dialog = dialog;
		this.query = query;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Uri uri = Uri.parse("http://www.google.com/#q=" + this.query);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		this.activity.startActivity(intent);

		this.dialog.dialog.dismiss();
	}
}
