/*
 * Filename filter for the chooser's listing: directories always pass so the user can keep
 * browsing, and plain files pass only when FileChooserDialog.isImageFile accepts their name.
 */
package com.gmail.heagoo.permlistutil;

import java.io.File;
import java.io.FilenameFilter;

final class DirectoryOrImageFilter implements FilenameFilter {
	final FileChooserDialog dialog;

	DirectoryOrImageFilter(FileChooserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final boolean accept(File directory, String fileName) {
		if (new File(directory, fileName).isDirectory()) {
			return true;
		} else {
			return FileChooserDialog.isImageFile(fileName);
		}
	}
}
