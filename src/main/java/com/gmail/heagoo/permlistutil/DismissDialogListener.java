/*
 * Dismisses the owning PermissionDialog's Dialog, which buildDialog must have created before any
 * click.
 */
package com.gmail.heagoo.permlistutil;

import android.view.View;

/**
 * Listener for dialog's "dismiss" button.
 *
 */
final class DismissDialogListener implements View.OnClickListener {
	final PermissionDialog dialog;

	DismissDialogListener(PermissionDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		this.dialog.dialog.dismiss();
	}
}
