package com.gmail.heagoo.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * This adapter simply wraps an existing ListAdapter, and controls the visible elements
 *
 */
final class PagedListAdapter extends BaseAdapter
{
	private ListAdapter source;
	
	private int count;
	
	private int limit;
	
	/**
	 * loadMore() always grows by this value, whatever step the constructor received.
	 */
	private int pageStep = 30;   // default step size for one time
	
	private boolean exhausted = false;
	
	/**
	 * The first page shows min(pageStep, source count) items; at or below pageStep the source
	 * counts as exhausted immediately.
	 */
	public PagedListAdapter(ListAdapter source, int pageStep) {
		this.source = source;
		this.limit = pageStep;
		if (source.getCount() > limit) {
			this.count = limit;
			this.exhausted = false;
		}else {
			this.count = source.getCount();
			this.exhausted = true;
		}		
	}

	/**
	 * Re-reads the source count, so items added to the source since the last call are picked up.
	 * Example: 75 items gives 30, 60, then 75.
	 */
	public final void loadMore() {
		// A source that has grown since it was found exhausted pages on.
		if (this.exhausted == true && this.source.getCount() <= this.count) {
			return;
		}
		this.limit += this.pageStep;
		if (this.source.getCount() > this.limit) {
			this.exhausted = false;
			this.count = this.limit;
		}else {
			this.exhausted = true;
			this.count = this.source.getCount();
		}
		notifyDataSetChanged();
	}
	
	@Override
	public final int getCount() {
		// A source that has shrunk since the last page shows only what it still holds.
		return Math.min(count, source.getCount());
	}

	@Override
	public final Object getItem(int i) {
		return source.getItem(i);
	}

	@Override
	public final long getItemId(int i) {
		return source.getItemId(i);
	}

	@Override
	public final View getView(int i, View convertView, ViewGroup vg) {
		return source.getView(i, convertView, vg);
	}

}
