/*
 * Orders file-list entries with every directory ahead of every file; within each group, names
 * compare with String.compareTo, which is case-sensitive.
 */
package com.gmail.heagoo.permlistutil;

import java.util.Comparator;

public final class EntryComparator implements Comparator {
	final FileListAdapter adapter;

	public EntryComparator(FileListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		FileEntry fileEntry1 = (FileEntry) o1;
		FileEntry fileEntry2 = (FileEntry) o2;
		if (fileEntry1.directory) {
			if (fileEntry2.directory) {
				return fileEntry1.name.compareTo(fileEntry2.name);
			}
			return -1;
		} else {
			if (fileEntry2.directory) {
				return 1;
			}
			// For example, "B.png" sorts before "a.png" because uppercase characters have smaller
			// codes.
			return fileEntry1.name.compareTo(fileEntry2.name);
		}
	}
}
