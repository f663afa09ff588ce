package com.gmail.heagoo.permlistutil;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands the outcome of loading the manifest to the main thread.
 */
final class ManifestScanner extends Handler {
	private final ApkPermListActivity activity;

	ManifestScanner(ApkPermListActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// 1 means the manifest loaded. Any other value is taken as a failure.
		activity.setContentVisible(msg.what == 1);
	}
}
