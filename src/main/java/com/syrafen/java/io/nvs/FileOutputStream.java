/*
 * An OutputStream whose writes, flush and close are native calls on the handle in mStream.
 * Construction first asks the installed SecurityManager for write permission on the path, then
 * opens the file natively, appending when append is true.
 */
package com.syrafen.java.io.nvs;

import java.io.File;
import java.io.FilePermission;
import java.io.IOException;
import java.io.OutputStream;

public class FileOutputStream extends OutputStream
{
	private long mStream;

	public FileOutputStream(com.syrafen.java.lang.XletClassLoader xcl, File f, boolean append) throws java.io.FileNotFoundException
	{
		SecurityManager sm = System.getSecurityManager();
                // A denied check throws SecurityException before any native open.
                sm.checkPermission(new FilePermission(f.getPath(),"write"));

		if (!open(f, append))
		{
			throw new java.io.FileNotFoundException();
		}
	}

	private native boolean open(File f, boolean append);

	public native void close() throws IOException;

	public native void flush() throws IOException;

	public void write(byte[] b) throws IOException
	{
		write(b, 0, b.length);
	}

	public native void write(byte[] b, int off, int len) throws IOException;

	public native void write(int b) throws IOException;

	protected native void finalize();
}
