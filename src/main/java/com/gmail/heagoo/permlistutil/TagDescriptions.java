/*
 * Maps a manifest element name to a one-line explanation. The map is a static table filled once
 * when the class loads. describe looks a name up and returns the text, or an empty string for any
 * name that is not in the table.
 */
package com.gmail.heagoo.permlistutil;

import java.util.HashMap;
import java.util.Map;

/**
 * One line on what a manifest tag is for.
 */
final class TagDescriptions {
	/**
	 * Keys are exact element names as they appear in the decoded manifest text. HashMap lookup is
	 * case-sensitive, so "Activity" finds nothing.
	 */
	private static final Map<String, String> DESCRIPTIONS = new HashMap<String, String>();

	static {
		DESCRIPTIONS.put("manifest", "The root of the manifest: the package name and version of the app.");
		DESCRIPTIONS.put("uses-permission", "A permission the app asks for; without it the app can not use what it guards.");
		DESCRIPTIONS.put("permission", "A permission the app declares to guard its own components or data.");
		DESCRIPTIONS.put("uses-sdk", "The Android versions the app runs on and was built for.");
		DESCRIPTIONS.put("uses-feature", "A hardware or software feature the app uses.");
		DESCRIPTIONS.put("application", "The application itself: its label, icon and components.");
		DESCRIPTIONS.put("activity", "A screen of the app.");
		DESCRIPTIONS.put("activity-alias", "Another name under which an activity can be started.");
		DESCRIPTIONS.put("service", "A component that runs in the background without a screen.");
		DESCRIPTIONS.put("receiver", "A broadcast receiver: code the system runs when a broadcast arrives.");
		DESCRIPTIONS.put("provider", "A content provider that shares the app's data with other apps.");
		DESCRIPTIONS.put("intent-filter", "The intents a component answers to.");
		DESCRIPTIONS.put("action", "An action an intent filter accepts.");
		DESCRIPTIONS.put("category", "A category an intent filter accepts.");
		DESCRIPTIONS.put("data", "The data (scheme, host, MIME type) an intent filter accepts.");
		DESCRIPTIONS.put("meta-data", "A name and value handed to the component or the application.");
		DESCRIPTIONS.put("uses-library", "A shared library the app is linked against.");
	}

	static String describe(String tagName) {
		String description = DESCRIPTIONS.get(tagName);
		// Unknown tags give an empty string instead of null, so describe("queries") returns "" and
		// callers can show the result without a null check.
		return description != null ? description : "";
	}
}
