/*
 * Adapter listing the png and jpg images under res/drawable in a zip archive, with a thumbnail and
 * pixel size for each row. Tapping a row opens it in ViewZipImageActivity, and a long press brings
 * up a context menu to extract it or pick a replacement file. A replacement arrives through
 * onImageSelected and is recorded in imageReplaces, which getImageReplaces exposes. Thumbnails are
 * decoded in getView from the archive or the replacement file and cached per entry name until a
 * replacement removes them. The ZipFile stays open for the adapter's lifetime and is closed in
 * finalize.
 */
package com.gmail.heagoo.permlistutil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gmail.heagoo.apkpermremover.R;
import com.gmail.heagoo.apkpermremover.util.IntentExtras;
import com.gmail.heagoo.common.DynamicExpandListView;
import com.gmail.heagoo.common.ThumbnailLoader;
import com.gmail.heagoo.imageviewlib.ViewZipImageActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipImageAdapter extends BaseAdapter implements 
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ImageSelectListener {

	/**
	 * Image entry names in archive order; row positions index this list.
	 */
	List entryNames = new ArrayList();
	/**
	 * Open archive shared with ExtractMenuItemListener and the thumbnail decoder.
	 */
	ZipFile zipFile;
	// Thumbnail image for each item. The key is entry name in zip file 
	private Map bitmapCache;
	Activity activity;
	private String zipPath;
	/**
	 * A weak reference, so the adapter does not keep the list view alive; the refresh is skipped
	 * once the view is gone.
	 */
	private WeakReference listViewRef;
	// The map between entry name and selected image file path
	private Map imageReplaces = new HashMap();
	private ZipThumbnailDecoder thumbnailDecoder;

	public ZipImageAdapter(DynamicExpandListView listView, Activity activity, String zipPath) {
		this.bitmapCache = new HashMap();
		
		listViewRef = new WeakReference(listView);
		this.activity = activity;
		this.zipPath = zipPath;
		
		// Get image file names in the zip
		try {
			// If reading fails, the list is emptied and thumbnailDecoder stays null. getView is
			// then never called, because getCount returns 0.
			zipFile = new ZipFile(zipPath);
			Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
			while (enumeration.hasMoreElements()) {
				ZipEntry zipEntry = enumeration.nextElement();
				String entryName = zipEntry.getName();
				// The prefix has no trailing slash, so "res/drawable-hdpi/icon.png" qualifies
				// while "res/mipmap/icon.png" does not.
				if (entryName.startsWith("res/drawable") && !zipEntry.isDirectory() &&
					(entryName.endsWith(".jpg") || entryName.endsWith(".png"))) {
					entryNames.add(entryName);
				}
			}
			
			thumbnailDecoder = new ZipThumbnailDecoder(zipFile);
		}
		catch (Exception e) {
			entryNames.clear();
			e.printStackTrace();
		}
	}

	public final Map getImageReplaces() {
		// Returns the live map, not a copy, so later selections appear in it.
		return imageReplaces;
	}
	
	@Override
	public final void onImageSelected(String filePath, String key) {
		imageReplaces.put(key, filePath);
		// Removing the cached thumbnail makes the next getView decode the replacement file instead
		// of the archive entry.
		bitmapCache.remove(key);
		// Refresh the list view
		DynamicExpandListView listView = (DynamicExpandListView) listViewRef.get();
		if (listView != null) {
			listView.refresh();
		}
	}

	@Override
	protected final void finalize() {
		// Closes the archive when the adapter is garbage-collected; close failures are ignored.
		if (this.zipFile != null) {
			try {
				this.zipFile.close();
			} catch (IOException iOException) {
			}
		}
	}

	@Override
	public final int getCount() {
		return this.entryNames.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.entryNames.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		String entryName = (String) this.entryNames.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.activity).inflate(
					R.layout.item_zip_image, null);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.file_icon);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.filename);
			viewHolder.summary = (TextView) convertView
					.findViewById(R.id.detail);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.title.setText(entryName);
		int width, height;
		Bitmap bitmap;

		// The cache holds whichever image was last decoded for the entry, whether the original or
		// the replacement.
		CachedImage cache = (CachedImage) this.bitmapCache.get(entryName);
		if (cache != null) {
			bitmap = cache.bitmap;
			width = cache.width;
			height = cache.height;
		} else {
			// If the image was not selected
			String replacementPath = (String) this.imageReplaces.get(entryName);
			// No replacement has been chosen yet, so the thumbnail comes from the archive entry
			// itself.
			if (replacementPath == null) {
				bitmap = thumbnailDecoder.createThumbnail(entryName);
				width = thumbnailDecoder.getWidth();
				height = thumbnailDecoder.getHeight();
			} else {
				ThumbnailLoader loader = new ThumbnailLoader();
				bitmap = loader.createThumbnail(replacementPath);
				width = loader.getWidth();
				height = loader.getHeight();
			}
			
			// Width and height are cached with the bitmap, so a cached row can show its size
			// without decoding again.
			CachedImage cachedImage = new CachedImage();
			cachedImage.bitmap = bitmap;
			cachedImage.width = width;
			cachedImage.height = height;
			this.bitmapCache.put(entryName, cachedImage);
		}

		viewHolder.icon.setImageBitmap(bitmap);
		// The label is a fixed English string, unlike FileListAdapter, which takes its label from
		// a string resource.
		viewHolder.summary.setText("Size: " + width + " X " + height);

		return convertView;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		String entryName = (String) entryNames.get(position);
		String replacementPath = (String) imageReplaces.get(entryName);
		
		Intent intent = new Intent(this.activity, ViewZipImageActivity.class);
		// The viewer gets the archive path and entry name, or only the chosen file's path once a
		// replacement exists.
		if (replacementPath == null) {
			IntentExtras.putStringExtra(intent, "zipFilePath", this.zipPath);
			IntentExtras.putStringExtra(intent, "entryName", entryName);
		} else {
			IntentExtras.putStringExtra(intent, "imageFilePath", replacementPath);
		}
		activity.startActivity(intent);
	}

	@Override
	public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		// A new menu listener is set for the pressed row on every long press, so the menu acts on
		// that position; returning false leaves the event unconsumed.
		parent.setOnCreateContextMenuListener(new ItemContextMenuListener(this, position));
		
		// This will call context menu
		return false;
	}
}
