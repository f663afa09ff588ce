/*
 * Lets the browser's owner take file taps and learn of directory changes.
 */
package com.gmail.heagoo.filebrowser;

public interface FileActionListener {

	public boolean handleFileClick(String filePath);
	
	public void onPathChanged(String path);
	
}
