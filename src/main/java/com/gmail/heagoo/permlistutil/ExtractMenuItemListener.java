/*
 * Handles the context menu's extract item. The zip entry at the stored row is copied out of the
 * adapter's open ZipFile into the app's save directory under its base name. A toast then reports
 * either the saved path or the exception message, and both streams are closed in finally whatever
 * the outcome.
 */
package com.gmail.heagoo.permlistutil;

import android.view.MenuItem;
import android.widget.Toast;

import com.gmail.heagoo.apkpermremover.R;
import com.gmail.heagoo.common.StreamUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;

final class ExtractMenuItemListener implements MenuItem.OnMenuItemClickListener {
	final ItemContextMenuListener parent;
	private final int position;

	ExtractMenuItemListener(ItemContextMenuListener parent, int position) {
		this.parent = parent;
		this.position = position;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem menuItem) {
	  extractEntry(this.parent.adapter, position);
		return true;
	}

	private void extractEntry(ZipImageAdapter adapter, int position) {
		InputStream is = null;
		
		String entryName = (String) adapter.entryNames.get(position);
		
		String fileName = entryName;
		// Extract file name and keep the original extension
		int lastPos = entryName.lastIndexOf('/');
		// Only the part after the last slash is kept, so "res/drawable/icon.png" is saved as
		// "icon.png"; a name with no slash is used whole.
		if (lastPos != -1) {
			int baseNameStartPos = lastPos + 1;
			fileName = entryName.substring(baseNameStartPos);
		}

		FileOutputStream os = null;
		try {
			String savePath = FileUtils.getSavePath(adapter.activity);
			// The base name is appended directly to the save path; no separator is inserted here.
			String targetPath = savePath + fileName;
			
			ZipEntry zipEntry = adapter.zipFile.getEntry(entryName);
			is = adapter.zipFile.getInputStream(zipEntry);
			os = new FileOutputStream(targetPath);
			StreamUtils.copyStream(is, os);
			
			String template = adapter.activity.getResources().getString(R.string.saved);
			String msg = targetPath + " " + template;
			Toast.makeText(adapter.activity, msg, Toast.LENGTH_SHORT).show();
		}
		catch(Exception e) {
			Toast.makeText(adapter.activity, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
