/*
 * Sorts directories before files, and each group by case-sensitive name, so "Zoo" comes before
 * "apple".
 */
package com.gmail.heagoo.filebrowser;

import java.util.Comparator;

public final class FileEntryComparator implements Comparator {

	public final int compare(Object a, Object b) {
		int ret = 0;
		FileEntry ai = (FileEntry) a;
		FileEntry bi = (FileEntry) b;
		// Directory first
		if (ai.isDirectory) {
			if (!bi.isDirectory) {
				ret = -1;
			} else {
				// Compare by file name
				ret = ai.name.compareTo(bi.name);
			}
		} else {
			if (bi.isDirectory) {
				ret = 1;
			} else {
				// Compare by file name
				ret = ai.name.compareTo(bi.name);
			}
		}
		return ret;
	}

}
