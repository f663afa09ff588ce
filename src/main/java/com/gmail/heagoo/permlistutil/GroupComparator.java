/*
 * Sorts PermGroup objects with priority -1 after all others and the rest by priority, highest
 * first: priorities 5, -1 and 10 sort as 10, 5, -1.
 */
package com.gmail.heagoo.permlistutil;

import java.util.Comparator;

/**
 * Real groups by priority, highest first; the UNKNOWN group (priority -1) last.
 */
final class GroupComparator implements Comparator {
	final ApkPermListActivity activity;

	GroupComparator(ApkPermListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		PermGroup group1 = (PermGroup) o1;
		PermGroup group2 = (PermGroup) o2;
		// True only when exactly one of the two groups has priority -1.
		if ((group1.priority == -1) != (group2.priority == -1)) {
			return group1.priority == -1 ? 1 : -1;
		}
		return group2.priority - group1.priority;
	}
}
