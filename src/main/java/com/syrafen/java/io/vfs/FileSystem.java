package com.syrafen.java.io.vfs;

import java.io.File;
import java.io.IOException;

public class FileSystem
{
	private static final boolean DEBUG = false;

	public FileSystem(com.syrafen.java.lang.XletClassLoader xcl)
	{
	}

	public String getDefaultParent()
	{
		return System.getProperty("bluray.vfs.root");
	}

	public String resolve(File f)
	{
		String path = com.syrafen.java.lang.XletClassLoader.normalize(f.getPath());
		if (path.startsWith(File.separator))
		{
			return path;
		}
		else
		{
			if(path.startsWith(new StringBuffer().append(".").append(File.separator).toString()))
			{
				path = path.substring(2);
				System.out.println("resolve taking substring from path " + path);
			}
			return new StringBuffer().append(com.syrafen.java.lang.XletClassLoader.normalize(getDefaultParent())).append(File.separator).append(path).toString();
		}
	}

	public boolean isAbsolute(File f)
	{
		if (f.getAbsolutePath().equals(f.getPath()))
		{
			return true; 
		}
		return false;
	}

	public static native String getNativeVFSRoot();

	public native int getBooleanAttributes(File f);

	public native boolean checkAccess(File f, boolean write);

	public native long getLastModifiedTime(File f);

	public native long getLength(File f);

	public native boolean createFileExclusively(String path) throws IOException;

	// Delete a file.
	public native boolean delete(File f);

	public native boolean deleteOnExit(File f);

	public native String[] list(File f);

	public native boolean createDirectory(File f);

	// Move a file from the in path to the out path.
	public native boolean rename(File in, File out);

	// Set the last modified time of file f and return true if the operation succeeded.
	public native boolean setLastModifiedTime(File f, long time);

	// Set the file or directory named by this path to read-only, return true if the operation succeeded.
	public native boolean setReadOnly(File f);

	public static native int setAttributes(String path, int oid, short aid, int flags);
	public static native int getAttributes(String path, int oid, short aid);
}
