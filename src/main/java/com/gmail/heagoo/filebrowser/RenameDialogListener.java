/*
 * OK handler of the rename dialog: it reads the typed name, renames the file through
 * FileBrowser.renameFile, and renames the adapter's row only when that succeeded.
 */
package com.gmail.heagoo.filebrowser;

import android.content.DialogInterface;
import android.widget.EditText;

final class RenameDialogListener implements
		android.content.DialogInterface.OnClickListener {

	private final EditText input;

	private final String currentPath;

	private final String oldName;

	final FileBrowser browser;

	RenameDialogListener(FileBrowser browser, EditText input,
			String currentPath, String oldName) {
		this.browser = browser;
		this.input = input;
		this.currentPath = currentPath;
		this.oldName = oldName;
	}

	public void onClick(DialogInterface dialog, int which) {
		// The name is used exactly as typed, with no trimming.
		String newName = input.getText().toString();
		if (this.browser.renameFile(this.currentPath, this.oldName, newName)) {
			this.browser.adapter.renameEntry(this.oldName, newName);
		}
	}
}
