/*
 * Decodes an image file into a 32x32 thumbnail, downsampling during decode and remembering the
 * source dimensions for the getters.
 */
package com.gmail.heagoo.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

public final class ThumbnailLoader {
	
	private int width;
	private int height;
	
	public final int getWidth() {
		return width;
	}
	
	public final int getHeight() {
		return height;
	}
	
	/**
	 * Create thumbnail bitmap
	 */  
    public final Bitmap createThumbnail(String filePath) {  
        
        BitmapFactory.Options opts = new BitmapFactory.Options();  
        opts.inJustDecodeBounds = true; // not decode actual image, only bound image  
        BitmapFactory.decodeFile(filePath, opts);  
          
        // compute source_image / thumbnail_size size ratio
        opts.inJustDecodeBounds = false;
        // These hold the full image's size from the bounds-only pass, not the thumbnail's, and
        // keep it until the next call.
        height = opts.outHeight;
        width = opts.outWidth;
    	int s1 = width / 32;
        int s2 = height / 32;
        // Takes the smaller ratio so neither side drops below 32; e.g. 1024x768 gives 32 and 24,
        // so sample size 24, while images under 32 pixels fall back to 1.
        int size = s1 < s2 ? s1 : s2;
        opts.inSampleSize = size > 0 ? size: 1;  
          
        // extract thumbnail from origin bitmap
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);  
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, 32, 32, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }
    
}
