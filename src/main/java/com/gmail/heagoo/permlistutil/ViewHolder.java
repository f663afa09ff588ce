/*
 * Groups one list row's icon, title and summary views in a single object.
 */
package com.gmail.heagoo.permlistutil;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
	ImageView icon;
	TextView title;
	TextView summary;
}
