package com.gmail.heagoo.permlistutil;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands the rebuild's result to the activity on the main thread.
 */
final class ProgressTracker extends Handler {
	private final PermRemoveActivity activity;

	ProgressTracker(PermRemoveActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// 1 means success, as DataLoaderThread sends it. Any other value is failure.
		activity.onRemovalFinished(msg.what == 1);
	}
}
