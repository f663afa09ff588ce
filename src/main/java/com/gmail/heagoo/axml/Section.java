package com.gmail.heagoo.axml;

/**
 * One element of a binary XML file: its byte range, from its start-element chunk to the end of
 * its end-element chunk, and the lines of the decoded text on which its start and end tags stand.
 */
public class Section {
	public String tagName;
	// The element's android:name value, or null
	public String name;
	public int startOffset;
	/**
	 * Exclusive, so endOffset - startOffset is the element's whole byte length.
	 */
	public int endOffset;
	/**
	 * openMark and closeMark are 0-based line indexes, and they are equal for a self-closing
	 * element.
	 */
	public int openMark;
	public int closeMark;

	// "startOffset,endOffset", as PermRemoveActivity parses it back
	@Override
	public String toString() {
		return startOffset + "," + endOffset;
	}
}
