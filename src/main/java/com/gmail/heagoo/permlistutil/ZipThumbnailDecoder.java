/*
 * Decodes an image entry of the zip twice. The first pass reads bounds only, to record the full
 * width and height. The second pass decodes with a sample size that brings the image near 32
 * pixels, and the result is then cropped and scaled to 32x32. getWidth and getHeight report the
 * size of the last entry decoded.
 */
package com.gmail.heagoo.permlistutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

/**
 * Makes a 32x32 thumbnail of an image entry of a zip, as ThumbnailLoader does for a file, and
 * keeps the full size of the last image.
 */
final class ZipThumbnailDecoder {
	private final ZipFile zipFile;
	private int width;
	private int height;

	ZipThumbnailDecoder(ZipFile zipFile) {
		this.zipFile = zipFile;
	}

	final int getWidth() {
		return width;
	}

	final int getHeight() {
		return height;
	}

	final Bitmap createThumbnail(String entryName) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			decode(entryName, opts);
			opts.inJustDecodeBounds = false;
			height = opts.outHeight;
			width = opts.outWidth;
			// The sample size is the smaller of the two ratios to 32, and at least 1. For example,
			// a 200x100 image gives min(6, 3) = 3.
			int size = Math.min(width / 32, height / 32);
			opts.inSampleSize = size > 0 ? size : 1;
			Bitmap bitmap = decode(entryName, opts);
			return ThumbnailUtils.extractThumbnail(bitmap, 32, 32, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private Bitmap decode(String entryName, BitmapFactory.Options opts) throws IOException {
		InputStream is = zipFile.getInputStream(zipFile.getEntry(entryName));
		try {
			return BitmapFactory.decodeStream(is, null, opts);
		} finally {
			is.close();
		}
	}
}
