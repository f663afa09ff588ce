package com.gmail.heagoo.permlistutil;

import java.util.ArrayList;
import java.util.List;

/**
 * A permission group and the permissions of the manifest in it; priority -1 is "UNKNOWN".
 */
final class PermGroup {
	String name;
	String label;
	int priority;
	/**
	 * Holds PermEntry objects.
	 */
	List entries = new ArrayList();
}
