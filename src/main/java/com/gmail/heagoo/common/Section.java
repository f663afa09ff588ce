package com.gmail.heagoo.common;

/**
 * A byte range [left, right) of a binary file.
 */
public final class Section {
	public int left;
	/**
	 * Exclusive, so right - left is the number of bytes cut out.
	 */
	public int right;

	public Section(int left, int right) {
		this.left = left;
		this.right = right;
	}
}
