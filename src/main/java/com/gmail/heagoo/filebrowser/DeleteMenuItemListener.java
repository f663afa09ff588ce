/*
 * Handles the Delete context item: it takes the entry at the long-pressed position from a snapshot
 * of the list, deletes it on disk through FileBrowser.deleteFile, and removes the row from the
 * adapter only when deletion succeeded.
 */
package com.gmail.heagoo.filebrowser;

import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

final class DeleteMenuItemListener implements
		android.view.MenuItem.OnMenuItemClickListener {

	private final int position;

	final ItemContextMenuListener menuListener;
	
	DeleteMenuItemListener(ItemContextMenuListener listener, int position) {
		this.menuListener = listener;
		this.position = position;
	}

	@SuppressWarnings("rawtypes")
	public boolean onMenuItemClick(MenuItem item) {
		FileBrowser browser = this.menuListener.browser;
		List entries = new ArrayList();
		String currentPath = browser.adapter.copyEntriesTo(entries);
		FileEntry entry = (FileEntry) entries.get(this.position);
		String entryName = null;
		if (entry != null) {
			entryName = entry.name;
			if (FileBrowser.deleteFile(currentPath + "/" + entry.name)) {
				browser.adapter.removeEntry(entryName);
			}
		}
		// Returning true marks the menu click as consumed.
		return true;
	}
}
