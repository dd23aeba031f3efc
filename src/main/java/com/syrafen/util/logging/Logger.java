/*
 * Writes filtered, formatted log lines to standard output and adjusts the debug flags of
 * sun.misc.CVM by reflection. Every convenience method builds a LogRecord with a level, a message
 * and optional parameters, source names or exception, then passes it to log(LogRecord). That
 * method drops records below the static threshold and prints the rest as one line. All callers
 * share one Logger instance and a static threshold, so setLevel affects everyone. Boot-time CVM
 * flags are read once during class initialisation and are kept in every flag set that
 * enableCVMDebugTrace applies later.
 */
package com.syrafen.util.logging;

import java.lang.reflect.Method;

public class Logger
{
	//Our implementation of the java.util.logging Logger - 
	//You call this class when you need to output the value of a variable
	//or to log any Exceptions that have been caught.
	// e.g. Logger logger = Logger.getLogger(); logger.log(Level.FINER,"Just about to run runXlet()");

	private static int mLoggingLevel = Level.WARNING;
	private static Logger mLogger = null;

	/**
	 * This initialiser runs after mLoggingLevel, because getCVMDebugFlags logs through getLogger.
	 * If it were moved above mLoggingLevel, the threshold would still be 0 and the FINER boot
	 * message would print.
	 */
	private static Integer mBootstrapDebugFlags = getCVMDebugFlags();

	public static int CVM_TRACE_LEVEL_OFF = 0;
	public static int CVM_TRACE_LEVEL_LOW = 1;
	public static int CVM_TRACE_LEVEL_MEDIUM = 2;
	public static int CVM_TRACE_LEVEL_HIGH = 3;   	
	private static int mCVMTraceLevel = CVM_TRACE_LEVEL_OFF;	

	//CVM debug flags set for each trace level; they are OR-ed with mBootstrapDebugFlags
	private static int CVM_TRACE_LEVEL_OFF_MAP_TO  = 0;
	private static int CVM_TRACE_LEVEL_LOW_MAP_TO  = 0x8000;
	private static int CVM_TRACE_LEVEL_MEDIUM_MAP_TO  = 0x84A000;
	private static int CVM_TRACE_LEVEL_HIGH_MAP_TO  = 0x3A4E002;

	protected Logger()
	{
	}

	public static Logger getLogger()
	{
		return getLogger("global");
	}

	public static Logger getLogger(String name)
	{
		// The name is not consulted: getLogger("a") and getLogger() return the same lazily created
		// instance.
		if(mLogger == null)
			mLogger = new Logger();

		return mLogger;
	}

	public int getLevel()
	{
		return mLoggingLevel;
	}

	public void setLevel(int level)
	{
		// The level is static, so this changes the threshold for every caller of getLogger.
		mLoggingLevel = level;
	}

	public void info(String msg)
	{
		log(Level.INFO, msg);
	}

	public void fine(String msg)
	{
		log(Level.FINE, msg);
	}

	public void finer(String msg)
	{
		log(Level.FINER, msg);
	}

	public void finest(String msg)
	{
		log(Level.FINEST, msg);
	}

	public void warning(String msg)
	{
		log(Level.WARNING, msg);
	}

	public void severe(String msg)
	{
		log(Level.SEVERE, msg);
	}

	/**
	 * The throwing, entering and exiting helpers all log at FINER, so they print only when the
	 * threshold is FINER or lower.
	 */
	public void throwing(String sourceClass, String sourceMethod, Throwable thrown)
	{
		logp(Level.FINER, sourceClass, sourceMethod, "THROW", thrown);
	}

	public void entering(String sourceClass, String sourceMethod)
	{
		logp(Level.FINER, sourceClass, sourceMethod, "ENTRY");
	}

	public void entering(String sourceClass, String sourceMethod, Object param)
	{
		logp(Level.FINER, sourceClass, sourceMethod, "ENTRY", param);
	}

	public void entering(String sourceClass, String sourceMethod, Object[] params)
	{
		logp(Level.FINER, sourceClass, sourceMethod, "ENTRY", params);
	}

	public void exiting(String sourceClass, String sourceMethod)
	{
		logp(Level.FINER, sourceClass, sourceMethod, "RETURN");
	}

	public void exiting(String sourceClass, String sourceMethod, Object param)
	{
		logp(Level.FINER, sourceClass, sourceMethod, "RETURN", param);
	}

	public void exiting(String sourceClass, String sourceMethod, Object[] params)
	{
		logp(Level.FINER, sourceClass, sourceMethod, "RETURN", params);
	}

	public void log(int level, String msg)
	{
		LogRecord logRecord = new LogRecord(level, msg);
		log(logRecord);
	}

	public void log(int level, String msg, Object object)
	{
		LogRecord logRecord = new LogRecord(level, msg);
		// Wraps the single object in a one-element array so log(LogRecord) formats it like a
		// parameter list.
		logRecord.setParameters(new Object[] {object});
		log(logRecord);
	}

	public void log(int level, String msg, Object [] objects)
	{
		LogRecord logRecord = new LogRecord(level, msg);
		logRecord.setParameters(objects);
		log(logRecord);
	}

	public void log(int level, String msg, Throwable thrown)
	{
		LogRecord logRecord = new LogRecord(level, msg);
		logRecord.setThrown(thrown);
		log(logRecord);
	}

	public void logp(int level, String sourceClass, String sourceMethod, String msg)
	{
		LogRecord logRecord = new LogRecord(level, msg);
		logRecord.setSourceClassName(sourceClass);
		logRecord.setSourceMethodName(sourceMethod);
		log(logRecord);
	}

	public void logp(int level, String sourceClass, String sourceMethod, String msg, Object object)
	{
		LogRecord logRecord = new LogRecord(level, msg);
		logRecord.setSourceClassName(sourceClass);
		logRecord.setSourceMethodName(sourceMethod);
		logRecord.setParameters(new Object[] {object});
		log(logRecord);
	}

	public void logp(int level, String sourceClass, String sourceMethod, String msg, Object[] objects)
	{
		LogRecord logRecord = new LogRecord(level, msg);
		logRecord.setSourceClassName(sourceClass);
		logRecord.setSourceMethodName(sourceMethod);
		logRecord.setParameters(objects);
		log(logRecord);
	}

	public void logp(int level, String sourceClass, String sourceMethod, String msg, Throwable thrown)
	{
		LogRecord logRecord = new LogRecord(level, msg);
		logRecord.setSourceClassName(sourceClass);
		logRecord.setSourceMethodName(sourceMethod);
		logRecord.setThrown(thrown);
		log(logRecord);
	}

	public boolean isLoggable(int level)
	{
		// Lower numbers are more verbose. With the default WARNING (900), a FINER record (400) is
		// dropped because 900 <= 400 is false, while SEVERE (1000) passes; ALL and OFF sit at the
		// int extremes.
		return getLevel() <= level;
	}

	public void log(LogRecord logRecord)
	{
		if(!isLoggable(logRecord.getLevel()))
			return;

		// Builds the line as class name and dot, method name and space, level label, message, then
		// parameters. For example, logp(FINER, "A", "b", "ENTRY", x) prints "A.b Debug: ENTRY. x."
		// Levels other than the named constants get no label.
		StringBuffer outputString = new StringBuffer();
		if(logRecord.getSourceClassName() != null)
		{
			outputString.append(logRecord.getSourceClassName() + ".");
		}

		if(logRecord.getSourceMethodName() != null)
		{
			outputString.append(logRecord.getSourceMethodName() + " ");
		}

		if(logRecord.getLevel() == Level.SEVERE)
		{
			outputString.append("Error: ");
		}
		else if(logRecord.getLevel() == Level.WARNING)
		{
			outputString.append("Warning: ");
		}
		else if(logRecord.getLevel() == Level.INFO)
		{
			outputString.append("Info: ");
		}
		else if(logRecord.getLevel() == Level.CONFIG)
		{
			outputString.append("Config: ");
		}
		else if(logRecord.getLevel() == Level.CONFIG)
		{
			outputString.append("Config: ");
		}
		else if( (logRecord.getLevel() == Level.FINE) ||
				(logRecord.getLevel() == Level.FINER) ||
				(logRecord.getLevel() == Level.FINEST) )
			outputString.append("Debug: ");

		if(logRecord.getMessage() != null)
			outputString.append(logRecord.getMessage() + ". ");

		// If the first parameter is null the whole list is skipped, even when later entries are
		// set; later nulls print as "null".
		if( (logRecord.getParameters() != null) &&
				(logRecord.getParameters().length > 0) &&
				(logRecord.getParameters()[0] != null) )
		{
			Object parameters[] = logRecord.getParameters();
			outputString.append(parameters[0]);

			for( int i = 1; i < parameters.length; i++)
			{
				outputString.append(", " + parameters[i]);
			}
			outputString.append(".");
		}

		if(logRecord.getThrown() != null)
		{
			outputString.append("\nEXCEPTION LOGGED.");
			outputString.append(logRecord.getThrown().getMessage() + "\n");
			// Arrays.asList renders the stack frames as one bracketed, comma-separated list.
			outputString.append(java.util.Arrays.asList(logRecord.getThrown().getStackTrace()));
		}

		System.out.print(outputString + "\n");
		System.out.flush();
	}

	public void logThreadDump()
	{
		java.lang.Thread currentThread = java.lang.Thread.currentThread();

		logp(Level.FINER,"Logger","logThreadDump",
				"Current thread is " + currentThread.toString());

		java.lang.ThreadGroup threadGroup = currentThread.getThreadGroup();

		// Climbs to the root group so enumerate covers every thread in the VM, not only the
		// current thread's group.
		while(threadGroup.getParent() != null)
		{
			threadGroup = threadGroup.getParent();
		}

		java.lang.Thread allThreads[] = new java.lang.Thread[100];
		// enumerate recurses into subgroups, stores at most 100 threads and returns how many it
		// stored.
		int numberOfThreads = threadGroup.enumerate(allThreads);

		logp(Level.FINER,"Logger","logThreadDump",
				"DUMPING ALL " + numberOfThreads + " THREADS");  

		for(int i = 0; i < numberOfThreads; i++)
		{
			logp(Level.FINER,"Logger","logThreadDump",
					"Thread " + i + " is " + allThreads[i].toString());   	
		}  

		logp(Level.FINER,"Logger","logThreadDump","THREAD DUMP COMPLETE");        
	}

	private static Integer getCVMDebugFlags()
	{
		// Stays 0 when sun.misc.CVM or its method cannot be found or the call fails, since the
		// catch ignores every Exception.
		Integer currentDebugFlags = new Integer(0);

		try
		{
			java.lang.Class cvsClass = java.lang.ClassLoader.getSystemClassLoader().loadClass("sun.misc.CVM");	           
			java.lang.reflect.Method debugGetMethod = cvsClass.getDeclaredMethod("checkDebugFlags", new Class[] {java.lang.Integer.TYPE});

			// Passes -1 and keeps the returned Integer as the boot-time flags.
			currentDebugFlags = (Integer)debugGetMethod.invoke(cvsClass, new Object[] {new Integer(-1)} );
		}
		catch(Exception e)
		{}

		// This runs during class initialisation; at the default WARNING threshold this FINER line
		// is dropped.
		getLogger().logp(Level.FINER,"Logger","getBootstrapDebugFlags","Boot time XTrace debug flags are " + currentDebugFlags);  

		return currentDebugFlags;	   
	}

	public void enableCVMDebugTrace()
	{
		// mCVMTraceLevel is private and never reassigned, so this always applies the OFF mapping,
		// which is the bootstrap flags alone.
		enableCVMDebugTrace(mCVMTraceLevel);
	}

	public void enableCVMDebugTrace(int traceLevel)
	{

		try
		{
			java.lang.Class cvsClass = java.lang.ClassLoader.getSystemClassLoader().loadClass("sun.misc.CVM");

			if(cvsClass != null)
			{
				java.lang.reflect.Method debugSetMethod = cvsClass.getDeclaredMethod("setDebugFlags", new Class[] {java.lang.Integer.TYPE});

				if(debugSetMethod != null)
				{
					logp(Level.FINER,"Logger","enableCVMDebugTrace","Attempting to set CVM debug flag.");

					int mappedTraceLevel;

					// Maps trace levels 1 to 3 to their flag masks; any other value, including 0,
					// takes the OFF mask of 0.
					if(traceLevel == CVM_TRACE_LEVEL_LOW)
						mappedTraceLevel = CVM_TRACE_LEVEL_LOW_MAP_TO;
					else if(traceLevel == CVM_TRACE_LEVEL_MEDIUM)
						mappedTraceLevel = CVM_TRACE_LEVEL_MEDIUM_MAP_TO;
					else if(traceLevel == CVM_TRACE_LEVEL_HIGH)
						mappedTraceLevel = CVM_TRACE_LEVEL_HIGH_MAP_TO;
					else
						mappedTraceLevel = CVM_TRACE_LEVEL_OFF_MAP_TO;

					if(mBootstrapDebugFlags == null)
						mBootstrapDebugFlags = new Integer(0);

					// OR-ing keeps every flag set at boot. For example, MEDIUM with bootstrap
					// flags of 0 sends 0x84A000, and this method can never clear a bootstrap flag.
					mappedTraceLevel |= mBootstrapDebugFlags.intValue();

					debugSetMethod.invoke(cvsClass, new Object[] {new Integer(mappedTraceLevel)} );

					logp(Level.FINER,"Logger","enableCVMDebugTrace","CVM debug flag set to " + mappedTraceLevel + ".");  
				}
				else
				{
					logp(Level.FINER,"Logger","enableCVMDebugTrace","Found CVM class but not debug method.");
				}	           
			}
			else
			{
				logp(Level.FINER,"Logger","enableCVMDebugTrace","Did not find CVS class. Ok on J2SE.");  
			}
		}
		catch(Exception e)
		{
			// Any reflection failure, such as a missing class or method, is only logged at FINER,
			// so callers never see an exception.
			logp(Level.FINER,"Logger","enableCVMDebugTrace","Set of CVM debug flags threw exception.");
		}
	}


	/**
	 * Gates traceToolMessage and stays off until enableTraceToolMessage(true). It is stored per
	 * instance, but getLogger always returns the one shared instance.
	 */
	private boolean traceToolMessagesEnabled = false;


	public void enableTraceToolMessage(boolean enable)
	{
		this.traceToolMessagesEnabled = enable;
	}


	/**
	 * Native call to trace messages.
	 * Only forwarded after enableTraceToolMessage(true) has been called.
	 */
	public void traceToolMessage(int code, String arg)
	{
		if (this.traceToolMessagesEnabled)
		{
			nativeTraceToolMessage(code, arg);
		}
	}

	private native void nativeTraceToolMessage(int code, String arg);	

}
