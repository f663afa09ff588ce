/*
 * Stand-in for the GestureImageView library, which no package registry serves: written here from
 * what ViewZipImageActivity calls. It shows the bitmap at the starting scale, centred on the
 * starting position (by default fitted to the view and centred); it does not pan or zoom.
 */
package com.polites.android;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class GestureImageView extends ImageView {
	private float startingScale = -1;
	private float startX = -1;
	private float startY = -1;

	public GestureImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public void setStartingScale(float scale) {
		startingScale = scale;
	}

	public void setStartingPosition(float x, float y) {
		startX = x;
		startY = y;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Drawable drawable = getDrawable();
		if (drawable == null || w == 0 || h == 0) {
			return;
		}
		int imageWidth = drawable.getIntrinsicWidth();
		int imageHeight = drawable.getIntrinsicHeight();
		float scale = startingScale > 0 ? startingScale
				: Math.min((float) w / imageWidth, (float) h / imageHeight);
		float centerX = startX >= 0 ? startX : w / 2f;
		float centerY = startY >= 0 ? startY : h / 2f;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postTranslate(centerX - imageWidth * scale / 2, centerY - imageHeight * scale / 2);
		setImageMatrix(matrix);
	}
}
