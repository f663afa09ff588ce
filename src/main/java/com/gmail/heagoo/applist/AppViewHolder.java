/*
 * Caches one app row's child views in the row's tag, so recycled rows skip the view lookups.
 */
package com.gmail.heagoo.applist;

import android.widget.ImageView;
import android.widget.TextView;

final class AppViewHolder {
	public ImageView icon;

	public TextView nameView;

	public TextView detailView;

	public TextView extraView;
}
