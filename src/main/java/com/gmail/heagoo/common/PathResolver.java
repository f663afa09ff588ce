package com.gmail.heagoo.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class PathResolver {

	/**
	 * Returns the file path in the _data column of the first row the content uri gives, or null.
	 */
	public static String resolvePath(Context context, Uri uri, String selection, String[] selectionArgs) {
		String path = null;
		// Asks only for _data. getColumnIndexOrThrow throws if the result has no such column.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { "_data" },
				selection, selectionArgs, null);
		// A null cursor or an empty result gives null.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
			}
			cursor.close();
		}
		return path;
	}
}
