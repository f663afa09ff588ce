package com.gmail.heagoo.axml;

/**
 * Turns a resource id met in a binary XML file into the text written for it.
 */
public interface ResourceFormatter {
	/**
	 * Called for every reference attribute. The returned text is written as the attribute's value.
	 */
	public String formatResourceId(int id);
}
