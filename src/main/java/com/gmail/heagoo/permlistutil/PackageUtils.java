package com.gmail.heagoo.permlistutil;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class PackageUtils {

	/**
	 * The paid edition is the package whose name ends with ".pro" (see openMarketPage).
	 */
	public static boolean isProPackage(String packageName) {
		// Decided by the package name alone.
		return packageName.endsWith(".pro");
	}

	// Only the paid edition shows no ads
	public static boolean isAdFree(String packageName) {
		return isProPackage(packageName);
	}

	/**
	 * The hex form of the installed package's first signature, or null when there is none.
	 */
	public static String getSignature(PackageManager pm, String packageName) {
		try {
			PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			// signatures may be null or empty, and only the first signer is returned.
			if (info.signatures != null && info.signatures.length > 0) {
				return info.signatures[0].toCharsString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A package that is not installed also gives null.
			e.printStackTrace();
		}
		return null;
	}
}
