package com.gmail.heagoo.permlistutil;

import com.gmail.heagoo.axml.Section;

import java.util.Comparator;

/**
 * Start offset ascending, then the longer section first, so an enclosing section comes before
 * the sections it holds.
 */
final class SectionComparator implements Comparator {
	final ApkPermListActivity activity;

	SectionComparator(ApkPermListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		Section section1 = (Section) o1;
		Section section2 = (Section) o2;
		if (section1.startOffset != section2.startOffset) {
			return section1.startOffset < section2.startOffset ? -1 : 1;
		}
		// With the same start, the longer section comes first. Ends 120 and 80 give 80 - 120 =
		// -40, so the section ending at 120 sorts first.
		return section2.endOffset - section1.endOffset;
	}
}
