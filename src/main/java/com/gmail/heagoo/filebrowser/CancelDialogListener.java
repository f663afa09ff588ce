/*
 * Negative button handler for the rename dialog; it does nothing, and the dialog still closes as
 * buttons of an AlertDialog do.
 */
package com.gmail.heagoo.filebrowser;

import android.content.DialogInterface;

final class CancelDialogListener implements
		android.content.DialogInterface.OnClickListener {

	final FileBrowser browser;
	
	CancelDialogListener(FileBrowser browser) {
		this.browser = browser;
	}

	public void onClick(DialogInterface dialog, int which) {
		return;
	}

}
