package com.gmail.heagoo.filebrowser.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Opens a file in another app, chosen by the MIME type of its extension.
 */
public final class FileOpener {

	public static void open(Context context, String path) {
		Uri uri = Uri.fromFile(new File(path));
		String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, mimeType != null ? mimeType : "*/*");
		// Throws ActivityNotFoundException when no app can handle the intent.
		context.startActivity(intent);
	}
}
