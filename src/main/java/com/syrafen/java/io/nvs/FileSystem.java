package com.syrafen.java.io.nvs;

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
		return System.getProperty("dvb.persistent.root");	
	}

	public boolean isAbsolute(File f)
	{
		if (f.getAbsolutePath().equals(f.getPath()))
			return true;
		return false;
	}

	public String resolve(File f)
	{
		String path = normalize(f.getPath());
		if ((path.startsWith(File.separator)) ||
			((path.length() > 2) && (path.charAt(1) == ':') && (path.charAt(2) == File.separatorChar)))
		{
			return path;
		}
		else
		{
			if(path.startsWith(new StringBuffer().append(".").append(File.separatorChar).toString()))
			{
				path = path.substring(2);
			}
			return new StringBuffer().append(normalize(getDefaultParent())).append(File.separatorChar).append(path).toString();
		}
	}

	public String normalize(String path)
	{
		return com.syrafen.java.lang.XletClassLoader.normalize(path);
	}

	public int compare(String path1, String path2)
	{
		return com.syrafen.java.lang.XletClassLoader.compare(path1, path2);
	}

	public int compare(File f1, File f2)
	{
		return com.syrafen.java.lang.XletClassLoader.compare(f1, f2);
	}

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
