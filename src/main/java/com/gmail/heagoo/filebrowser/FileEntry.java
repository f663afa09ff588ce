/*
 * One directory listing row; FileListAdapter sets size to the byte length for files and to -1 for
 * directories.
 */
package com.gmail.heagoo.filebrowser;

public final class FileEntry {

	public String name;

	public boolean isDirectory;

	public long size;

}
