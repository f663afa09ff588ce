/*
 * Supplies an icon for a plain file row; null makes the row use the generic file icon.
 */
package com.gmail.heagoo.filebrowser;

import android.graphics.drawable.Drawable;

public interface ThumbnailProvider {

	public Drawable getThumbnail(FileEntry entry);

}
