/*
 * List adapter that shows the contents of one directory at a time for the file chooser.
 * loadDirectory reads the directory through an optional filename filter, sorts the entries with
 * EntryComparator and prepends a ".." row unless the directory is the root. navigateTo switches
 * directory and refreshes the list. The entries list is the lock shared by loading and
 * listEntries, which copies the rows and returns the current path. Rows show folder or file icons,
 * and image files get a thumbnail plus their pixel size.
 */
package com.gmail.heagoo.permlistutil;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gmail.heagoo.apkpermremover.R;
import com.gmail.heagoo.common.ThumbnailLoader;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FileListAdapter extends BaseAdapter {

	/**
	 * Rows in display order: directories first, with ".." at index 0 when not at the root.
	 */
	List entries = new ArrayList();
	private Context context;
	private String rootPath;
	/**
	 * Directory the current entries were read from; it changes only when a listing succeeds.
	 */
	private String currentPath;
	private FilenameFilter filter;
	private String imageSizeLabel;
	
	public FileListAdapter(Context context, 
			String rootPath, String startDir, FilenameFilter filter) {
		
		this.context = context;
		this.rootPath = rootPath;
		this.filter = filter;
		
		Resources res = context.getResources();
		imageSizeLabel = res.getString(R.string.image_size);
		
		loadDirectory(startDir);
	}

	private void loadDirectory(String dirPath) {
		synchronized (this.entries) {
			// Plain string equality, so a path spelled differently from rootPath, for example with
			// a trailing slash, counts as not the root.
			boolean isRoot = dirPath.equals(this.rootPath);
			File directory = new File(dirPath);
			File[] files;
			if (this.filter != null) {
				files = directory.listFiles(this.filter);
			} else {
				files = directory.listFiles();
			}
			// listFiles returns null when the path is not a readable directory; the previous
			// entries and currentPath are then left unchanged.
			if (files != null) {
				this.entries.clear();
				for (File file : files) {
					FileEntry fileEntry = new FileEntry();
					fileEntry.name = file.getName();
					fileEntry.directory = file.isDirectory();
					this.entries.add(fileEntry);
				}
				// Sorting comes before ".." is inserted, so that row stays first instead of being
				// ordered among the directories.
				Collections.sort(this.entries, new EntryComparator(this));
				if (!isRoot) {
					FileEntry fileEntry = new FileEntry();
					fileEntry.name = "..";
					fileEntry.directory = true;
					this.entries.add(0, fileEntry);
				}
				this.currentPath = dirPath;
			}
		}
	}

	public final String listEntries(List list) {
		synchronized (this.entries) {
			// With a null list, the call only reads the current path.
			if (list != null) {
				list.addAll(this.entries);
			}
			return this.currentPath;
		}
	}

	public final void navigateTo(String dirPath) {
		// A load happens unless dirPath is a strict prefix of rootPath; with root "/" this blocks
		// only the empty string, which the ".." step in FileChooserDialog never produces because
		// it keeps at least one character.
		if (!this.rootPath.startsWith(dirPath) || dirPath.equals(this.rootPath)) {
			loadDirectory(dirPath);
			// This runs even when the load failed, which just redraws the unchanged rows.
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
		FileEntry fileEntry = (FileEntry) entries.get(position);
		ViewHolder2 viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.item_file, null);
			viewHolder = new ViewHolder2();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.file_icon);
			viewHolder.title = (TextView) convertView.findViewById(R.id.filename);
			viewHolder.sizeText = (TextView) convertView.findViewById(R.id.detail);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder2) convertView.getTag();
		}
		
		viewHolder.title.setText(fileEntry.name);
		
		String sizeText = null;
		// ".." is checked before the directory flag because that row is also marked as a
		// directory.
		if (fileEntry.name.equals("..")) {
			viewHolder.icon.setImageResource(R.drawable.ic_folder_up);
		} else if (fileEntry.directory) {
			viewHolder.icon.setImageResource(R.drawable.ic_folder);
		} else {			
			String name = fileEntry.name;
			boolean isImage = name.endsWith(".bmp") || name.endsWith(".png")
					|| name.endsWith(".jpg");
			if (isImage) {
				// Each bind decodes a new thumbnail from disk; the width and height are read from
				// the same loader after createThumbnail.
				ThumbnailLoader thumbnail = new ThumbnailLoader();
				String filePath = currentPath + "/" + fileEntry.name;
				Bitmap bitmap = thumbnail.createThumbnail(filePath);
				viewHolder.icon.setImageBitmap(bitmap);
				sizeText = imageSizeLabel + ": " + thumbnail.getWidth() + " X " + thumbnail.getHeight();
			} else {				
				viewHolder.icon.setImageResource(R.drawable.ic_file);
			}
		}
		
		if (sizeText != null) {
			viewHolder.sizeText.setText(sizeText);
			viewHolder.sizeText.setVisibility(View.VISIBLE);
		} else {
			// The line is hidden rather than emptied, so a reused row that showed an image does
			// not keep its size text.
			viewHolder.sizeText.setVisibility(View.GONE);
		}
		return convertView;
	}
}
