/*
 * Toggles the file browser between primary storage and a secondary card found under /mnt/ each
 * time the storage icon is tapped. The icon then shows the storage the next tap will switch to.
 */
package com.gmail.heagoo.apkpermremover;

import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import java.io.File;

final class FileListButtonListener implements View.OnClickListener {

	final FileListActivity activity;

	FileListButtonListener(FileListActivity fileListActivity) {
		activity = fileListActivity;
	}

	@Override
	public final void onClick(View view) {
	    if (activity.externalStorage) {
	        // Switch to /sdcard directory
	        String path = Environment.getExternalStorageDirectory().getPath();
	        activity.fileBrowser.changeDirectory(path);
	        activity.storageIcon.setImageResource(R.drawable.extsdcard);
	    } else {
	        // Switch to the external sdcard directory under /mnt/
	        File dirPath = new File("/mnt/");
	        String extsdcard = null;    // The name of extsdcard directory
	        if (dirPath.isDirectory()) {
	            String[] files = dirPath.list();
	            if (files != null) {
	                for (String f : files) {
	                    // Takes the first entry named "extsdcard" in any case, or one that starts
	                    // with "external" and contains "sd", e.g. "external_sd"; the last two
	                    // checks are case sensitive. File.list gives no set order.
	                    if (f.equalsIgnoreCase("extsdcard")
	                            || (f.startsWith("external") && f.contains("sd"))) {
	                        extsdcard = f;
	                        break;
	                    }
	                }
	            }
	        }
	        if (extsdcard != null) {
	            activity.fileBrowser.changeDirectory("/mnt/" + extsdcard);
	        } else {
	            Toast.makeText(activity, "Can not find extSdCard!", Toast.LENGTH_SHORT).show();
	        }
            // The icon and flag change even when no card is found, so the next tap goes back to
            // primary storage.
            activity.storageIcon.setImageResource(R.drawable.sdcard);
	    }
	    activity.externalStorage = !activity.externalStorage;
	}

}
