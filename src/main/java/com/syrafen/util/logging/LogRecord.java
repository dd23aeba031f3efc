/*
 * Holds one log entry that Logger fills and then formats. The level and message are set at
 * construction; the parameters, source class and method names, and thrown exception stay null
 * until their setters run. Setters overwrite the fields directly and store the parameter array as
 * given, so later changes the caller makes to that array show through.
 */
package com.syrafen.util.logging;

public class LogRecord
{
	//Our implementation of the java.util.logging LogRecord - 
	//the object that is sent to the log() function when something is 
	//to be logged

	private int mLevel = Level.FINER;
	private String mMessage = null;
	private Object[] mParameters = null;
	private String mSourceClassName = null;
	private String mSourceMethodName = null;
	private Throwable mThrown = null;

	public LogRecord(int level, String message)
	{
	    mLevel = level;
	    mMessage = message;
	}

	public String getMessage()
	{
	    return mMessage;
	}

	public void setMessage(String message)
	{
	    mMessage = message;
	}
	
	public Object[] getParameters()
	{
	    return mParameters;
	}

	public void setParameters(Object[] parameters)
	{
	    mParameters = parameters;
	}

	public int getLevel()
	{
	    return mLevel;
	}

	public void setLevel(int level)
	{
	    mLevel = level;
	}


	public String getSourceClassName()
	{
	    return mSourceClassName;
	}

	public void setSourceClassName(String sourceClassName)
	{
	    mSourceClassName = sourceClassName;
	}


	public String getSourceMethodName()
	{
	    return mSourceMethodName;
	}

	public void setSourceMethodName(String sourceMethodName)
	{
	    mSourceMethodName = sourceMethodName;
	}

	public Throwable getThrown()
	{
	    return mThrown;
	}

	public void setThrown(Throwable thrown)
	{
	    mThrown = thrown;
	}
}
