package com.gmail.heagoo.permlistutil;

/**
 * Loads the manifest off the main thread and reports through the activity's scanner.
 */
final class StatusMessenger extends Thread {
	private final ApkPermListActivity activity;
	private String errorMessage;

	StatusMessenger(ApkPermListActivity activity) {
		this.activity = activity;
	}

	final String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public final void run() {
		boolean ok = false;
		try {
			ApkPermListActivity.loadManifest(activity);
			ok = true;
		} catch (Exception e) {
			e.printStackTrace();
			errorMessage = "Can not read AndroidManifest.xml of " + activity.apkPath + ": " + e;
		}
		// The scanner gets 1 on success and 0 on failure. errorMessage is set before the message
		// goes out, so it is ready when 0 is handled.
		activity.scanner.sendEmptyMessage(ok ? 1 : 0);
	}
}
