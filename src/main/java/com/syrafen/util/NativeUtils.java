package com.syrafen.util;

public class NativeUtils
{
	//Send a trace statement to a native outputDebugString() method
	public native void outputDebugString(java.lang.String debugString);
	public static native void startProfiling(String testName);
	public static native void stopProfiling(String testName);
	public static native void dumpProfiling();
	public static native void clearProfiling();
}
