/*
 * Handles the context menu's replace item by opening a FileChooserDialog for the zip entry at the
 * stored row position, with the adapter receiving the chosen file.
 */
package com.gmail.heagoo.permlistutil;

import android.view.MenuItem;

final class ChooseImageMenuItemListener implements MenuItem.OnMenuItemClickListener {
	final ItemContextMenuListener parent;
	private final int position;

	ChooseImageMenuItemListener(ItemContextMenuListener parent, int position) {
		this.parent = parent;
		this.position = position;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem menuItem) {
		ZipImageAdapter adapter = this.parent.adapter;
		String entryName = (String) adapter.entryNames.get(position);
		new FileChooserDialog(adapter.activity, entryName, adapter).show();
		// Returning true marks the menu click as handled.
		return true;
	}
}
