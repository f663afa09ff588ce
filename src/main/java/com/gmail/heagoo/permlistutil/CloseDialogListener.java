/*
 * Handles the dialog's remove button: it asks the dialog's ItemFilter to accept the dialog's tag,
 * dismisses the dialog when that succeeds, and otherwise leaves it open and shows a short failure
 * toast.
 */
package com.gmail.heagoo.permlistutil;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.gmail.heagoo.apkpermremover.R;

/**
 * Listener for dialog's "remove" button.
 *
 */
final class CloseDialogListener implements View.OnClickListener {
	final PermissionDialog dialog;
	private final Activity activity;

	CloseDialogListener(PermissionDialog dialog, Activity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Close the dialog if the tag is accepted.
		if (dialog.remover.accept(dialog.tag)) {
			dialog.dialog.dismiss();
		} else {
			Toast.makeText(this.activity, R.string.remove_failed,
					android.widget.Toast.LENGTH_SHORT).show();
		}
	}
}
