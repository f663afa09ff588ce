package com.gmail.heagoo.permlistutil;

/**
 * Called with the picked file path and the same key the chooser was opened with.
 */
public interface ImageSelectListener {

	// The key is the entry in zip file
	public void onImageSelected(String filePath, String key);
}
