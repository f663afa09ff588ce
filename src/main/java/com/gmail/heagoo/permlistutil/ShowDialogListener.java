/*
 * Builds and shows a new PermissionDialog for the captured tag on each click. The adapter serves
 * both as the ItemFilter that performs removal and as the source of the activity.
 */
package com.gmail.heagoo.permlistutil;

import android.app.Dialog;
import android.view.View;

/**
 * For a particular permission item, show the dialog. 
 *
 */
final class ShowDialogListener implements View.OnClickListener {

	final TagListAdapter adapter;
	private final XmlTag tag;

	ShowDialogListener(TagListAdapter adapter, XmlTag tag) {
		this.adapter = adapter;
		this.tag = tag;
	}

	@Override
	public final void onClick(View v) {
		PermissionDialog dialog = PermissionDialog.create(tag, adapter);
		Dialog d = dialog.buildDialog(adapter.activity);
		d.show();
	}
}
