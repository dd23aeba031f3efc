package com.syrafen.javax.tv.xlet;

public class XletClassLoaderProxy 
{	
	//native method to search the application cache for the class to load
	public static native byte[] searchAppCache(String className);

	//native method to map VFS file name to proper path in the file system
	public static native String mapVFSFileName(String vfsFileName);
}
