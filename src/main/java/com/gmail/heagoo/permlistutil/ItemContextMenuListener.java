/*
 * Builds the long-press context menu for one row of the zip image list, with an extract item and a
 * replace item. Both item listeners get this object and the row position, and they reach the
 * ZipImageAdapter through its adapter field.
 */
package com.gmail.heagoo.permlistutil;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.gmail.heagoo.apkpermremover.R;

final class ItemContextMenuListener implements View.OnCreateContextMenuListener {
	final ZipImageAdapter adapter;
	private final int position;

	ItemContextMenuListener(ZipImageAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View view, 
			ContextMenu.ContextMenuInfo info) {
		
		MenuItem menuItem = menu.add(0, 1, 0, R.string.extract);
		menuItem.setOnMenuItemClickListener(new ExtractMenuItemListener(this, position));
		
		menuItem = menu.add(0, 1, 0, R.string.replace);
		menuItem.setOnMenuItemClickListener(new ChooseImageMenuItemListener(this, position));
	}
}
