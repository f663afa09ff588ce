/*
 * Keeps one SQLite table, history, in history.db at schema version 1. Each row has an
 * auto-numbered id and text columns for the APK path, package name and time. hasRecord matches by
 * package name alone, and insert adds a row without checking. A caller that wants one row per
 * package therefore calls hasRecord first.
 */
package com.gmail.heagoo.permlistutil.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The history of rebuilt apps, one record a package.
 */
public final class HistoryDatabase extends SQLiteOpenHelper {

	public HistoryDatabase(Context context) {
		super(context, "history.db", null, 1);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "apk_path TEXT, package_name TEXT, time TEXT)");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public final boolean hasRecord(HistoryRecord record) {
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT id FROM history WHERE package_name = ?", new String[] { record.packageName });
		boolean found = cursor.moveToFirst();
		cursor.close();
		return found;
	}

	public final void insert(HistoryRecord record) {
		ContentValues values = new ContentValues();
		values.put("apk_path", record.apkPath);
		values.put("package_name", record.packageName);
		values.put("time", record.time);
		getWritableDatabase().insert("history", null, values);
	}
}
