/*
 * Click handler that asks the TagListAdapter to remove the single XmlTag captured at construction.
 */
package com.gmail.heagoo.permlistutil;

import android.view.View;

/**
 * Remove a particular item from the list.
 * 
 *
 */
final class RemoveTagListener implements View.OnClickListener {
	final TagListAdapter adapter;
	private final XmlTag tag;

	RemoveTagListener(TagListAdapter adapter, XmlTag tag) {
		this.adapter = adapter;
		this.tag = tag;
	}

	@Override
	public final void onClick(View v) {
		adapter.removeTag(this.tag);
	}
}
