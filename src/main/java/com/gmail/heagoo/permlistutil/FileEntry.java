/*
 * One row of the file list: a name and whether it is a directory.
 */
package com.gmail.heagoo.permlistutil;

public final class FileEntry {
	public boolean directory;
	public String name;
}
