package com.gmail.heagoo.permlistutil.history;

/**
 * One rebuilt app: the APK it came from, its package and when.
 */
public final class HistoryRecord {
	public String apkPath;
	public String packageName;
	/**
	 * Kept as text in whatever form the caller writes.
	 */
	public String time;
}
