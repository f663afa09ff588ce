package com.gmail.heagoo.permlistutil;

import com.gmail.heagoo.axml.Section;

/**
 * A uses-permission element of the manifest, with the platform's label and description.
 */
final class PermEntry extends Section {
	String label;
	String description;

	/**
	 * The offsets use the same range as a ManifestParser Section: from the start of the start
	 * chunk to the end of the end chunk.
	 */
	PermEntry(String name, int startOffset, int endOffset) {
		this.tagName = "uses-permission";
		this.name = name;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
	}
}
