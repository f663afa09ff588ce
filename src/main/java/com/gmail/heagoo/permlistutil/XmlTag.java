package com.gmail.heagoo.permlistutil;

/**
 * Meta data about a XML element.
 * 
 * 
 */
final class XmlTag {
	int lineIndex;
	
	// The element's text.
	// e.g. <uses-permission android:name="android.permission.READ_SMS" />
	String text;
	
	int openMark;
	
	int closeMark;
	
	boolean selfClosing = false;
	
	boolean hasValue = false;
	
	// Number of leading prefixes stripped from the text.
	int nestingCount;
	
	/**
	 * The prefix must be non-empty, or the loop never ends. With prefix "\t", text "\t\t<a/>"
	 * becomes "<a/>" and nestingCount becomes 2.
	 */
	public XmlTag(int lineIndex, String text, String prefix) {
		this.lineIndex = lineIndex;
		this.text = text;
		// Strip and count the leading prefixes.
		while (this.text.startsWith(prefix)) {
			nestingCount++;
			this.text = this.text.substring(prefix.length());
		}
		this.openMark = -1;
		this.closeMark = -1;
	}

	private String cachedName;
	
	// Get Tag's name.
	public final String getTagName() {
		if (this.cachedName != null)
			return this.cachedName;			
		
		String name;
		int left = 1;
		String s = this.text;
		if (this.lineIndex != this.openMark)
			left = s.indexOf("</");
		else
			left = s.indexOf("<");

		if (left != -1) {
			if (this.lineIndex != this.openMark)
				left += 2;
			else {
				left++;
			}
		} else {
			left = 1;
		}

		int right = s.indexOf(" ");
		if (right == -1) {
			if (this.openMark != this.closeMark) {
				right = s.indexOf(">");
			} else {
				right = s.indexOf("/>");
			}
		}
		if (right != -1)
			name = s.substring(left, right);
		else {
			name = s.substring(left);
		}

		name = name.trim();
		this.cachedName = name;
		return name;
	}	
}
