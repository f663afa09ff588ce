/*
 * Click handler for the chooser's cancel button; each click dismisses the owning FileChooserDialog
 * through closeDialog.
 */
package com.gmail.heagoo.permlistutil;

import android.view.View;

final class CancelClickListener2 implements View.OnClickListener {
	final FileChooserDialog dialog;

	CancelClickListener2(FileChooserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		this.dialog.closeDialog();
	}
}
