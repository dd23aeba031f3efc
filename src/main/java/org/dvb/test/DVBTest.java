package org.dvb.test;

import com.syrafen.util.NativeUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;

import org.dvb.application.AppAttributes;
import org.dvb.application.AppID;
import org.dvb.application.AppsDatabase;
import org.dvb.application.CurrentServiceFilter;
import org.dvb.application.RunningApplicationsFilter;

public class DVBTest
{
	public final static int PASS                   =  0;
	public final static int FAIL                   = -1;
	public final static int HUMAN_INTERVENTION     = -3;
	public final static int OPTION_UNSUPPORTED     = -2;
	public final static int UNRESOLVED             = -4;
	public final static int UNTESTED               = -5;
	
	private final static boolean DEBUG = false;
	
	// Static instantiation of the NativeUtils class.
	private static NativeUtils nativeUtils = new NativeUtils();

	/**
	 * A private helper method which returns an OID, as a String object, for use
	 * when opening and/or writing to DVBTestOutput.txt.  This method uses 
	 * org.dvb.application.AppsDatabase.getAppsDatabase() to return an 
	 * AppsDatabase object that is used subsequently to check for any of the 
	 * following (in order)...
	 * 
	 * Running applications with org.dvb.application.RunningApplicationsFilter
	 * Current channel applications with org.dvb.application.CurrentServiceFilter
	 * 
	 * If the above return at least one match in the enumeration then the OID
	 * of the first returned AppAttributes object is returned.  Else, 
	 * "00000000" is returned. 
	 * 
	 * @return a String containing the OID in hexadecimal.
	 */
	private static String getOID()
	{
		AppID appID = null;
		Enumeration enumeration
				= AppsDatabase
		 				.getAppsDatabase()
		 				.getAppAttributes(new RunningApplicationsFilter());	
		
		if (enumeration.hasMoreElements())
		{
			appID = ((AppAttributes)enumeration.nextElement())
					.getIdentifier();
		}
		else
		{
			enumeration = AppsDatabase.getAppsDatabase()
					.getAppAttributes(new CurrentServiceFilter());	
			
			if (enumeration.hasMoreElements())
			{
							
				appID = ((AppAttributes)enumeration.nextElement())
						.getIdentifier();
			}
		}			
		
		return new String((null==appID)
				? "00000000" 
					: Integer.toHexString(appID.getOID()));			
	}
	
	/**
	 * The log method should be used when printing diagnostic messages.
	 * 
	 * @param id Application ID.
	 * @param msg Message to log.
	 */
	public static void log(String id, String msg) throws IOException
	{
		nativeUtils.outputDebugString(
				"=== App[Thread]ID : "   + id
						+ " Message : " + msg
						+ "\n");
	}
	
	/**
	 * The log method should be used when printing diagnostic messages.
	 * 
	 * @param id Application ID.
	 * @param no Number to log.
	 */
	public static void log(String id, int no) throws IOException
	{
		nativeUtils.outputDebugString(
				"=== App[Thread]ID : "   + id
						+ " Number : " + Integer.toString(no)
						+ "\n");
	}	
	
	
	/**
	 * The terminate method should be called once the application has tested all
	 * its cases.  The <code>terminationCondition</code> should indicate 
	 * whether the application was successful or not.
	 * 
	 * @param id Application ID.
	 * @param terminationCondition Indicates the termination condition.
	 */
	public synchronized static void terminate(String id, int terminationCondition)
			throws IOException
	{
		nativeUtils.outputDebugString(
				"=== App[Thread]ID :"              + id
						+ " Termination Condition : " + Integer.toString(terminationCondition)
						+"\n");
		
		if (null==mFile)
		{
			String name = 
				System.getProperty("dvb.persistent.root")
					+ File.separator
					+ getOID() 
					+ File.separator
					+ "DVBTestOutput.txt";		
			
			mFile = new File(name);			
		}
		
		System.gc();

		boolean done = false;
		
		final int MAX_ATTEMPT_COUNT = 3;
		final int PAUSE_TIME_MILLIS = 250;
		int currentAttemptCount = 1;
		
		while(currentAttemptCount <= MAX_ATTEMPT_COUNT && !done)
		{
			try
			{
				Writer fileWriter = new FileWriter(mFile, true);
				try
				{
					fileWriter.write(
							id + "#" 
							 	+ terminationCondition + "\n"); 
				}
				finally
				{
					fileWriter.close();
				}
		
				System.gc();
				done = true;

			}
			catch(Exception e)
			{
				System.out
					.println("DVBTest.terminate Warning: " +
							"Exception thrown trying to create and write " +
							"DVBTestOutput.txt " + e.getMessage());
				e.printStackTrace();
				System.out.println("DVBTest.terminate Warning: "  +
							"Will repeat attempt up to " + 
							(MAX_ATTEMPT_COUNT-currentAttemptCount) + 
							" more tries.");
			}	
			
			if(!done)
			{
				try
				{
					Thread.sleep(PAUSE_TIME_MILLIS);
					System.gc();
				}
				catch(InterruptedException ie)
				{
					done = true;
				}
			}
			++currentAttemptCount;
		}
	}

	/**
	 * Use the prompt method when human intervention is required.
	 * 
	 * @param id Application ID of application.
	 * @param promptCondition Control code.
	 * @param msg Message to log.
	 */
	public static void prompt(String id, int promptCondition, String msg)
			throws IOException
	{
		nativeUtils.outputDebugString(
				"=== App[Thread]ID : " + id
						+ " Control Code : " + promptCondition 
						+ " Message : " + msg
						+ "\n");
	}
	
	// The file that termination results are appended to; created on first use.
	private static File mFile = null;	
}
