/*
 * Shows one image full screen in a pan-and-zoom view, decoded either from a plain file or from an
 * entry inside a zip archive named by intent extras; onCreate picks the source, decodes, measures
 * the screen and centres images that already fit.
 */
package com.gmail.heagoo.imageviewlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gmail.heagoo.apkpermremover.R;
import com.gmail.heagoo.common.IntentUtils;
import com.polites.android.GestureImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ViewZipImageActivity extends Activity
{
	protected GestureImageView gestureView;
	
	private String zipFilePath;
	
	private String entryName;
	
	private String imageFilePath;
	
	private int screenWidth;

	private int screenHeight;
	
	/**
	 * Returns the decoded entry, or null after any failure; the caller treats null by closing the
	 * activity.
	 */
	private Bitmap loadZipEntryBitmap()
	{
		Bitmap bitmap = null;
		InputStream is = null;
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zipFilePath);
			ZipEntry zipEntry = zipFile.getEntry(entryName);
			is = zipFile.getInputStream(zipEntry);
			bitmap = BitmapFactory.decodeStream(is);		
		} catch (Exception e) {
			e.printStackTrace();
			// Shows the exception message to the user before falling through to return null.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}finally {
			// Closes the stream before the archive it came from; close errors are ignored so they
			// cannot replace the decoded result.
			if (is != null) {
				try{ is.close(); }catch(IOException ex) {}
			}
			if (zipFile != null) {
				try{ zipFile.close(); }catch(IOException ex) {}
			}
		}
		return bitmap;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageview);
        
        // get file path from intent
        Intent intent = getIntent();
        zipFilePath = IntentUtils.getStringExtra(intent, "zipFilePath");
        entryName = IntentUtils.getStringExtra(intent, "entryName");
        imageFilePath = IntentUtils.getStringExtra(intent, "imageFilePath");
        
        Bitmap bitmap = null;
        // A plain file path takes precedence; the zip path and entry are used only when it is
        // absent.
        if (imageFilePath != null) {
            bitmap = BitmapFactory.decodeFile(imageFilePath);        	
        }else {
            bitmap = loadZipEntryBitmap();
        }
        
        // With nothing to show, the activity closes instead of displaying an empty view.
        if (bitmap == null) {
        	finish();
        	return;
        }
        
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        try {
        	display.getSize(size);
        } catch (java.lang.NoSuchMethodError ignore) { // Older device
        	size.x = display.getWidth();
        	size.y = display.getHeight();
        }
        screenWidth = size.x;
        screenHeight = size.y;
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
               ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        gestureView = new GestureImageView(this);
        gestureView.setImageBitmap(bitmap);
        gestureView.setLayoutParams(params);
        
        // Example: a 400x300 bitmap on a 1080x1920 screen starts unscaled at (540, 960); larger
        // images keep the view's default starting scale and position.
        if (bitmap.getWidth() <= screenWidth && bitmap.getHeight() <= screenHeight) {
        	// the image will be centred here
	        gestureView.setStartingScale(1.0f);
	        gestureView.setStartingPosition(screenWidth / 2f, screenHeight / 2f);
        }
        
        ViewGroup imageLayout = (ViewGroup)findViewById(R.id.image_layout);
        imageLayout.addView(gestureView);
        
    }

}
