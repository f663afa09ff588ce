/*
 * Backs the file browser's ListView with one directory's entries. loadDirectory lists and sorts
 * the entries and, below the root, prepends a ".." entry, replacing entries and currentPath
 * together under a lock on the list. copyEntriesTo hands out both under that lock, so callers get
 * positions and a path that match. navigate, renameEntry and removeEntry change the list and
 * notify the view; plain files take their icons from the ThumbnailProvider.
 */
package com.gmail.heagoo.filebrowser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gmail.heagoo.apkpermremover.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class FileListAdapter extends BaseAdapter {

	private Context context;

	private ThumbnailProvider thumbnails;

	/**
	 * Rows as shown; below the root, index 0 is the ".." entry. Also the lock guarding both this
	 * list and currentPath.
	 */
	List entries = new ArrayList();

	private String rootPath;

	/**
	 * Directory the entries were listed from; it changes only when a listing succeeds.
	 */
	private String currentPath;

	public FileListAdapter(Context context, String root, String initPath,
			ThumbnailProvider provider) {
		this.context = context;
		this.rootPath = root;
		this.currentPath = initPath;
		this.thumbnails = provider;

		loadDirectory(this.currentPath);
	}

	private void loadDirectory(String path) {
		synchronized (this.entries) {
			// Show all files and folders
			File folder = new File(path);
			File[] files = folder.listFiles();
			// listFiles gives null for an unreadable or non-directory path; the old listing and
			// path then stay, so callers compare paths to see whether navigation happened.
			if (files != null) {
				this.entries.clear();
				for (File file : files) {
					FileEntry entry = new FileEntry();
					entry.name = file.getName();
					entry.isDirectory = file.isDirectory();
					if (!entry.isDirectory)
						entry.size = file.length();
					else
						entry.size = -1;
					this.entries.add(entry);
				}

				// ".." is inserted after sorting so it stays at index 0.
				Collections.sort(this.entries, new FileEntryComparator());

				// Add the parent directory entry
				if (!path.equals(this.rootPath)) {
					FileEntry enter = new FileEntry();
					enter.name = "..";
					enter.isDirectory = true;
					enter.size = -1;
					this.entries.add(0, enter);
				}

				this.currentPath = path;
			}
		}
	}

	/**
	 * Copies the rows into the given list when it is not null and returns the current path;
	 * passing null just reads the path.
	 */
	public final String copyEntriesTo(List entries) {
		synchronized (this.entries) {
			if (entries != null)
				entries.addAll(this.entries);
			return this.currentPath;
		}
	}

	public final void navigate(String targetPath) {
		// Loads targetPath unless it is a strict prefix of the root; with root "/", only the empty
		// string is refused, so "/" and every absolute path load.
		if ((!this.rootPath.startsWith(targetPath))
				|| (targetPath.equals(this.rootPath))) {
			loadDirectory(targetPath);
			notifyDataSetChanged();
		}
	}

	/**
	 * Renames only the first matching row; the list keeps its old order until the next load.
	 */
	public final void renameEntry(String origName, String newName) {
		synchronized (this.entries) {
			Iterator it = this.entries.iterator();
			while (it.hasNext()) {
				FileEntry entry = (FileEntry) it.next();
				if (entry.name.equals(origName)) {
					entry.name = newName;
					break;
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Removes the first row with that name; with no match the list is unchanged, but the view is
	 * still notified.
	 */
	public final void removeEntry(String name) {
		synchronized (this.entries) {
			for (int i = 0; i < this.entries.size(); i++) {
				FileEntry entry = (FileEntry) this.entries.get(i);
				if (entry.name.equals(name)) {
					this.entries.remove(i);
					break;
				}
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public final int getCount() {
		return this.entries.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.entries.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		FileEntry entry = (FileEntry) this.entries.get(position);

		FileViewHolder holder = null;
		// A new row is inflated and its views cached in the tag, while a recycled row reuses the
		// cached views.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.item_file,
					null);
			holder = new FileViewHolder();
			holder.icon = ((ImageView) convertView.findViewById(R.id.file_icon));
			holder.nameView = ((TextView) convertView.findViewById(R.id.file_name));
			holder.infoView = ((TextView) convertView.findViewById(R.id.file_info));
			
			convertView.setTag(holder);
		} else {
			holder = (FileViewHolder) convertView.getTag();
		}
		
		holder.nameView.setText(entry.name);

		// ".." is tested before isDirectory because it is also flagged as a directory.
		if (entry.name.equals("..")) {
			holder.icon.setImageResource(R.drawable.ic_parent_folder);
		} else if (entry.isDirectory) {
			holder.icon.setImageResource(R.drawable.ic_folder);
		} else {
			Drawable image = this.thumbnails.getThumbnail(entry);
			if (image == null) {
				holder.icon.setImageResource(R.drawable.ic_file);
			} else {
				holder.icon.setImageDrawable(image);
			}
		}
		
		// The info line is hidden for every row.
		holder.infoView.setVisibility(View.GONE);
		return convertView;
	}

}
