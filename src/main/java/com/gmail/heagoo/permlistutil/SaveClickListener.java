/*
 * Copies the file at the activity's outApkPath into the folder FileUtils.getSavePath returns,
 * keeping its file name. It then toasts the target path and the saved text, or the IOException's
 * message if opening, copying or closing fails.
 */
package com.gmail.heagoo.permlistutil;

import android.view.View;
import android.widget.Toast;

import com.gmail.heagoo.apkpermremover.R;
import com.gmail.heagoo.common.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Copies the rebuilt APK into the save folder and says where.
 */
final class SaveClickListener implements View.OnClickListener {
	final PermRemoveActivity activity;

	SaveClickListener(PermRemoveActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		String msg;
		try {
			// The name is added by plain concatenation, so the target lies inside the folder only
			// if the save path ends with a separator.
			String targetPath = FileUtils.getSavePath(activity) + new File(activity.outApkPath).getName();
			FileInputStream in = new FileInputStream(activity.outApkPath);
			FileOutputStream out = new FileOutputStream(targetPath);
			StreamUtils.copyStream(in, out);
			in.close();
			out.close();
			msg = targetPath + " " + activity.getString(R.string.saved);
		} catch (IOException e) {
			msg = e.getMessage();
		}
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}
}
