/*
 * Caches a file row's icon, name and info views in the row's tag.
 */
package com.gmail.heagoo.filebrowser;

import android.widget.ImageView;
import android.widget.TextView;

final class FileViewHolder {
	ImageView icon;
	TextView nameView;
	TextView infoView;
}
