/*
 * Handles the Rename context item by opening a dialog whose edit box is preset to the entry's
 * name; OK goes to RenameDialogListener and Cancel to CancelDialogListener.
 */
package com.gmail.heagoo.filebrowser;

import android.app.AlertDialog;
import android.view.MenuItem;
import android.widget.EditText;

import com.gmail.heagoo.apkpermremover.R;

import java.util.ArrayList;
import java.util.List;

final class RenameMenuItemListener implements
		android.view.MenuItem.OnMenuItemClickListener {

	private final int position;

	final ItemContextMenuListener menuListener;

	RenameMenuItemListener(ItemContextMenuListener listener, int position) {
		this.menuListener = listener;
		this.position = position;
	}

	@SuppressWarnings("rawtypes")
	public final boolean onMenuItemClick(MenuItem item) {
		FileBrowser browser = this.menuListener.browser;
		AlertDialog.Builder builder = new AlertDialog.Builder(
				browser.context);
		builder.setTitle(R.string.rename);
		builder.setMessage(R.string.rename_message);

		final EditText input = new EditText(browser.context);
		List entries = new ArrayList();
		// The directory is captured now, together with the entry, so the rename targets the folder
		// shown when the menu opened, even if the browser has moved on since.
		String currentPath = browser.adapter.copyEntriesTo(entries);
		FileEntry entry = (FileEntry) entries.get(this.position);
		if (entry != null) {
			final String oldName = entry.name;
			input.setText(oldName);
			builder.setView(input);
			builder.setPositiveButton(android.R.string.ok,
					new RenameDialogListener(browser, input, currentPath,
							oldName));
			builder.setNegativeButton(android.R.string.cancel,
					new CancelDialogListener(browser));
			builder.show();
		}
		// The click is always consumed, whether or not a dialog was shown.
		return true;
	}
}
