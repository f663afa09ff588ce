package com.gmail.heagoo.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {

	/**
	 * Copy stream to stream
	 * @param in
	 * @param out
	 * @throws IOException
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException
	{
        // Reads until end of stream; neither stream is closed here.
        byte[] buffer = new byte[1024*4];
        int count;
    	while((count = in.read(buffer)) != -1) {
    		out.write(buffer, 0, count);
    	}
	}
	
}
