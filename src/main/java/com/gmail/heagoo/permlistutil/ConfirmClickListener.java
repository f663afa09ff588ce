package com.gmail.heagoo.permlistutil;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Uninstalls the installed package, signed with another key, then installs the rebuilt APK. The
 * installer is started first so that it comes up once the uninstall screen on top of it is done.
 */
final class ConfirmClickListener implements View.OnClickListener {
	final PermRemoveActivity activity;

	ConfirmClickListener(PermRemoveActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Both screens are started before finish(), so this screen is gone once they close.
		ApkInstaller.install(activity, activity.outApkPath);
		activity.startActivity(new Intent(Intent.ACTION_DELETE,
				Uri.parse("package:" + activity.packagePath)));
		activity.finish();
	}
}
