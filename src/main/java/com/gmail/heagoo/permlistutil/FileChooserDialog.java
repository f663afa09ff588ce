/*
 * Modal picker that lets the user browse the file system for an image file and hands its path back
 * to an ImageSelectListener together with the key the dialog was opened with. The list is backed
 * by a FileListAdapter rooted at "/" and filtered by DirectoryOrImageFilter. Tapping a row either
 * navigates the adapter or completes the selection. The directory an image was last picked from is
 * kept in the "config" preferences under "image_select_path" and reused as the starting directory.
 */
package com.gmail.heagoo.permlistutil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.gmail.heagoo.apkpermremover.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FileChooserDialog extends Dialog implements AdapterView.OnItemClickListener {

	/**
	 * The key is passed back unchanged to the listener; ZipImageAdapter passes a zip entry name
	 * here.
	 */
	private String key;
	private FileListAdapter adapter;
	private ImageSelectListener listener;
	private Activity activity;

	public FileChooserDialog(Activity activity, String key, ImageSelectListener listener) {
		super(activity, R.style.FileDialog);

		this.activity = activity;
		this.key = key;
		this.listener = listener;

		View view = activity.getLayoutInflater().inflate(R.layout.dialog_file_chooser, null, false);

		// Recover the latest opened directory
		String defaultPath = Environment.getExternalStorageDirectory().getPath();
		SharedPreferences preferences = this.activity.getSharedPreferences("config", Context.MODE_PRIVATE);
		String dirPath = preferences.getString("image_select_path", defaultPath);
		File file = new File(dirPath);
		// If the remembered directory no longer exists, the dialog starts at the external storage
		// root.
		if (!file.exists()) {
			dirPath = defaultPath;
		}

		ListView listView = (ListView) view.findViewById(R.id.file_list);
		// The root is "/", so the adapter shows a ".." row in every directory except the file
		// system root.
		this.adapter = new FileListAdapter(activity, "/", dirPath, new DirectoryOrImageFilter(this));

		listView.setAdapter(this.adapter);
		listView.setOnItemClickListener(this);

		Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(new CancelClickListener2(this));

		super.setContentView(view);
	}

	static boolean isImageFile(String fileName) {
		return (fileName.endsWith(".png")) || (fileName.endsWith("jpg"))
				|| (fileName.endsWith(".bmp"));
	}

	protected final void closeDialog() {
		dismiss();
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		List list = new ArrayList();
		// The copy taken here is the same ordered list the adapter shows, so position indexes it
		// directly; the returned path is the directory those entries came from.
		String path = adapter.listEntries(list);
		FileEntry fileEntry = (FileEntry) list.get(position);
		if (fileEntry != null) {
			if (fileEntry.directory) {
				if (fileEntry.name.equals("..")) {
					// Drops the last path segment, so "/sdcard/Pictures" becomes "/sdcard". From
					// "/sdcard" the result is the root "/".
					path = path.substring(0, Math.max(1, path.lastIndexOf('/')));
				} else {
					// For example, "/sdcard" and "DCIM" give "/sdcard/DCIM".
					path = path + "/" + fileEntry.name;
				}
				adapter.navigateTo(path);
			} else if (isImageFile(fileEntry.name)) {
				// Save the current directory
				SharedPreferences preferences = activity.getSharedPreferences(
						"config", Context.MODE_PRIVATE);
				// The directory is stored before the callback, so the next dialog opens where this
				// image was found.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("image_select_path", path);
				editor.commit();

				String filePath = path + "/" + fileEntry.name;
				listener.onImageSelected(filePath, key);

				// The dialog is dismissed only after a file is chosen; tapping a directory keeps
				// it open.
				dismiss();
			}
		}
	}
}
