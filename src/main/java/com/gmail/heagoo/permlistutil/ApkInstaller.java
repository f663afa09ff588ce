/*
 * Starts a VIEW intent with the APK MIME type on the file's uri, so the system installer opens it;
 * startActivity throws if nothing handles it.
 */
package com.gmail.heagoo.permlistutil;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public final class ApkInstaller {

	// Hands the APK file to the system installer
	public static void install(Activity activity, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)),
				"application/vnd.android.package-archive");
		activity.startActivity(intent);
	}
}
