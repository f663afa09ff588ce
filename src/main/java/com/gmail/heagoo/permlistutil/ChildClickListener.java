/*
 * Turns a tap on a child row into a toggle of that permission in the activity's groupAdapter, by
 * group and child position.
 */
package com.gmail.heagoo.permlistutil;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * Checks or unchecks the tapped permission.
 */
final class ChildClickListener implements ExpandableListView.OnChildClickListener {
	final ApkPermListActivity activity;

	ChildClickListener(ApkPermListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		activity.groupAdapter.toggle(groupPosition, childPosition);
		// True marks the click as handled, so the list takes no default action for it.
		return true;
	}
}
