package com.gmail.heagoo.filebrowser;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.gmail.heagoo.apkpermremover.R;
import com.gmail.heagoo.filebrowser.util.FileOpener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Connects a ListView to a FileListAdapter rooted at "/", handling taps, long presses and
 * path-change notices.
 */
public final class FileBrowser implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	Context context;

	FileListAdapter adapter;

	FileActionListener actionListener;

	/**
	 * Only navigate under this root
	 */
	private String rootPath;

	/**
	 * Startup dir
	 */
	private String startDir;

	private ListView listView;

	public FileBrowser(Context context, ListView listView, String defaultDir,
			FileActionListener listener, ThumbnailProvider thumbnails) {
		this.context = context;
		this.listView = listView;
		this.startDir = defaultDir;
		this.actionListener = listener;

		this.rootPath = "/";
		this.adapter = new FileListAdapter(this.context, this.rootPath,
				this.startDir, thumbnails);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(this);
		this.listView.setOnItemLongClickListener(this);
	}

	/**
	 * Navigates to the given directory and reports a path change.
	 */
	public final void changeDirectory(String newDir) {
		// Comparing paths before and after shows whether navigation really happened, since a
		// failed listing keeps the old path.
		String origDir = this.adapter.copyEntriesTo(null);
		this.adapter.navigate(newDir);
		newDir = this.adapter.copyEntriesTo(null);

		if (!newDir.equals(origDir))
			this.actionListener.onPathChanged(newDir);
	}

	/**
	 * 
	 * @param parentDir
	 * @param oldName
	 * @param newName
	 * @return Whether the rename succeeded
	 */
	protected final boolean renameFile(String parentDir, String oldName,
			String newName) {
		// Paths are built by joining with "/"; an existing target stops the rename and shows a
		// toast instead.
		File dst = new File(parentDir + "/" + newName);
		if (dst.exists()) {
			Resources res = this.context.getResources();
			String message = String.format(res.getString(R.string.file_exists),
					newName);
			Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();

			return false;
		}
		File src = new File(parentDir + "/" + oldName);
		boolean ok = src.renameTo(dst);

		Resources res = this.context.getResources();
		String rename = res.getString(R.string.rename);
		String result = ok ? res.getString(R.string.success) : res
				.getString(R.string.failure);
		Toast.makeText(this.context, rename + " " + result, Toast.LENGTH_SHORT).show();

		return ok;
	}

	/**
	 * Regular files are deleted directly; directories go to an external "rm -r" process.
	 */
	static boolean deleteFile(String name) {
		File file = new File(name);
		boolean ret = false;
		if (!file.exists()) {
			ret = false;
		} else {
			if (file.isFile()) {
				ret = file.delete();
			} else {
				// Pass the path as one argument so names with spaces stay intact
				String[] cmd = { "rm", "-r", name };
				Runtime run = Runtime.getRuntime();
				try {
					// Success is rm's exit status. Its error output is read to the end so that rm
					// never waits on a full pipe; destroy closes the process's streams.
					Process process = run.exec(cmd);
					while (process.getErrorStream().read() != -1) {
					}
					ret = process.waitFor() == 0;
					process.destroy();
				} catch (IOException | InterruptedException e) {
					ret = false;
				}
			}
		}
		return ret;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		List entries = new ArrayList();
		String currentPath = this.adapter.copyEntriesTo(entries);
		FileEntry entry = (FileEntry) entries.get(position);
		if (entry == null)
			return;
		if (entry.isDirectory) {
			String targetPath = null;
			// ".." trims the last path segment: "/sdcard/Download" becomes "/sdcard"; a top-level
			// "/sdcard" gives the root "/".
			if (entry.name.equals("..")) {
				targetPath = currentPath.substring(0,
						Math.max(1, currentPath.lastIndexOf('/')));
			} else {
				targetPath = currentPath + "/" + entry.name;
			}
			this.adapter.navigate(targetPath);
		} else {
			String fullName = currentPath + "/" + entry.name;
			// The listener may consume the click; otherwise the file is opened by FileOpener.
			boolean handled = this.actionListener.handleFileClick(fullName);
			if (!handled) {
				FileOpener.open(this.context, fullName);
			}
		}
		String newPath = this.adapter.copyEntriesTo(null);
		if (!newPath.equals(currentPath))
			this.actionListener.onPathChanged(newPath);
	}

	@Override
	public final boolean onItemLongClick(AdapterView parent, View view,
			int position, long id) {
		// Below the root, position 0 is the ".." entry: it gets no menu and the event is consumed.
		if (position == 0 && !this.rootPath.equals(this.adapter.copyEntriesTo(null)))
			return true;
		// The menu listener keeps the tapped position; returning false lets the list go on to show
		// the context menu.
		parent.setOnCreateContextMenuListener(new ItemContextMenuListener(
				this, position));
		return false;
	}

}
