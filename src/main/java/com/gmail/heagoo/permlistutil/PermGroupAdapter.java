/*
 * Feeds an ExpandableListView from a list of PermGroup objects: one row per group, showing its
 * label, and one child row per PermEntry with check box, label, name and description. Check state
 * lives in the selected set, keyed by entry object rather than position. toggle flips one entry
 * and redraws, and getSelectedEntries gives the checked entries in list order.
 */
package com.gmail.heagoo.permlistutil;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gmail.heagoo.apkpermremover.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The permission groups and their permissions, each with a check box.
 */
final class PermGroupAdapter extends BaseExpandableListAdapter {
	private final Activity activity;
	private final List groups;
	/**
	 * Neither PermEntry nor Section defines equals, so this set matches entries by identity.
	 */
	private final Set selected = new HashSet();

	PermGroupAdapter(Activity activity, List groups) {
		this.activity = activity;
		this.groups = groups;
	}

	// The checked permissions, group by group
	final ArrayList getSelectedEntries() {
		ArrayList result = new ArrayList();
		// Walks the groups rather than the set, so results follow list order, not hash order.
		for (Object group : groups) {
			for (Object entry : ((PermGroup) group).entries) {
				if (selected.contains(entry)) {
					result.add(entry);
				}
			}
		}
		return result;
	}

	final void toggle(int groupPosition, int childPosition) {
		Object entry = getChild(groupPosition, childPosition);
		// remove returns false when the entry is absent, so one call either unchecks it or falls
		// through to check it.
		if (!selected.remove(entry)) {
			selected.add(entry);
		}
		// Redraws the rows so the check boxes show the new state.
		notifyDataSetChanged();
	}

	@Override
	public final int getGroupCount() {
		return groups.size();
	}

	@Override
	public final int getChildrenCount(int groupPosition) {
		return ((PermGroup) groups.get(groupPosition)).entries.size();
	}

	@Override
	public final Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public final Object getChild(int groupPosition, int childPosition) {
		return ((PermGroup) groups.get(groupPosition)).entries.get(childPosition);
	}

	@Override
	public final long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public final long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups; hasStableIds is false.
		return childPosition;
	}

	@Override
	public final boolean hasStableIds() {
		return false;
	}

	@Override
	public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1))
				.setText(((PermGroup) groups.get(groupPosition)).label);
		return convertView;
	}

	@Override
	public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_permission, parent, false);
		}
		// Every field is set on each bind, because a reused row may still show another entry's
		// state.
		PermEntry entry = (PermEntry) getChild(groupPosition, childPosition);
		((CheckBox) convertView.findViewById(R.id.cb_permission)).setChecked(selected.contains(entry));
		((TextView) convertView.findViewById(R.id.tv_perm_label)).setText(entry.label);
		((TextView) convertView.findViewById(R.id.tv_perm_name)).setText(entry.name);
		((TextView) convertView.findViewById(R.id.tv_perm_description)).setText(entry.description);
		return convertView;
	}

	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
