/*
 * Like the nvs variant, a java.io.RandomAccessFile subclass whose I/O, seek, length and close run
 * natively against mStream. The superclass always opens the file read-only, while the native
 * handle is opened with the caller's mode.
 */
package com.syrafen.java.io.vfs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class RandomAccessFile extends java.io.RandomAccessFile
{
	private static final boolean DEBUG = false;
	private long mStream;

	public RandomAccessFile(com.syrafen.java.lang.XletClassLoader xcl, File f, String mode) throws FileNotFoundException
	{
		// java.io.RandomAccessFile opens a file of its own (the JDK allows no null file): the same one
		super(f, "r");

		// Write access therefore depends on the native open alone; the superclass open needs only
		// read access and an existing file.
		if(!open(f, mode))
		{
			throw new FileNotFoundException();
		}
	}

	private native boolean open(File f, String mode);

	public native int read() throws IOException;

	public int read(byte[] b) throws IOException
	{
		return read(b, 0, b.length);
	}

	public native int read(byte[] b, int off, int len) throws IOException;

	public native void write(int b) throws IOException;

	public void write(byte[] b) throws IOException
	{
		write(b, 0, b.length);
	}

	public native void write(byte[] b, int off, int len) throws IOException;

	public native int skipBytes(int n) throws IOException;

	public native long getFilePointer() throws IOException;

	public native void seek(long pos) throws IOException;

	public native long length() throws IOException;

	public native void setLength(long newLength) throws IOException;

	public native void close() throws IOException;

	protected native void finalize();
}
