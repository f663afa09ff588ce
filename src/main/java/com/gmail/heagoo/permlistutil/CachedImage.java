package com.gmail.heagoo.permlistutil;

import android.graphics.Bitmap;

/**
 * A decoded thumbnail together with the original image size shown in the row.
 */
final class CachedImage {
	Bitmap bitmap;
	
	// Image width and height
	int width;
	int height;
}
