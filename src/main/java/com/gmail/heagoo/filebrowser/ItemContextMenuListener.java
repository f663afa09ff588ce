/*
 * Builds the long-press menu for one list position, offering Delete and Rename; each item's
 * listener carries the same position and reaches the browser through this listener.
 */
package com.gmail.heagoo.filebrowser;

import android.view.ContextMenu;
import android.view.View;

import com.gmail.heagoo.apkpermremover.R;

final class ItemContextMenuListener implements View.OnCreateContextMenuListener {

	final FileBrowser browser;
	
	private final int position;
	
	ItemContextMenuListener(FileBrowser browser, int position) {
		this.browser = browser;
		this.position = position;
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		menu.add(0, 1, 0, R.string.delete)
		.setOnMenuItemClickListener(
				new DeleteMenuItemListener(this, this.position));
		menu.add(0, 2, 0, R.string.rename)
				.setOnMenuItemClickListener(
						new RenameMenuItemListener(this, this.position));

		return;
	}
}
