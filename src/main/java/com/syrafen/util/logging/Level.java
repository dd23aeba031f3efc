package com.syrafen.util.logging;

public class Level
{
	//Our definitions of all the logging levels java.util.logging defines. 
	//These are commonly called levels (or logging levels), as they define, as the name
	//suggests, levels of detail in debug output

	public static int ALL = Integer.MIN_VALUE;
	public static int FINEST = 300;
	public static int FINER = 400;
	public static int FINE = 500;
	public static int CONFIG = 700;
	public static int INFO = 800;
	public static int WARNING = 900;
	public static int SEVERE = 1000;
	public static int OFF = Integer.MAX_VALUE;	
}
