/*
 * Holds one file-list row's views, stored as the row's tag for reuse.
 */
package com.gmail.heagoo.permlistutil;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder2 {
  TextView title;
  ImageView icon;
  TextView sizeText;
}
