/*
 * Reads a string value by key from an intent's extras bundle.
 */
package com.gmail.heagoo.common;

import android.content.Intent;

public final class IntentUtils {

	public static String getStringExtra(Intent intent, String key)
	{
		return intent.getExtras().getString(key);
	}
	
}
