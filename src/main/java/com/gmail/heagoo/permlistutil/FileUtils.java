package com.gmail.heagoo.permlistutil;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Folders of the app under external storage, where the installer, another app, can read the
 * files put there. Each path ends with '/' and the folder exists.
 */
public final class FileUtils {

	// Decoded manifests and rebuilt APKs
	public static String getWorkingDirectory(Context context) {
		return getFolder(context, "work/");
	}

	// Copies of the original APKs, kept for the history
	public static String getDataPath(Context context) {
		return getFolder(context, "data/");
	}

	// Files the user saves: extracted images and rebuilt APKs
	public static String getSavePath(Context context) {
		return getFolder(context, "");
	}

	private static String getFolder(Context context, String name) {
		// Builds <external storage>/<package name>/<name>. An empty name gives the app folder
		// itself.
		String path = Environment.getExternalStorageDirectory().getPath() + "/"
				+ context.getPackageName() + "/" + name;
		// Runs on every lookup, and does nothing when the folder already exists.
		new File(path).mkdirs();
		return path;
	}
}
