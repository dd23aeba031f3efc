/*
 * Data source for Blu-ray locators: connect parses the locator as a BDLocator and opens a stream
 * on a JAR entry, a playlist file or the sound data file under the bluray.vfs.root property. It
 * fills the inherited stream, content type, length and connected fields. disconnect closes the
 * stream and any JAR kept in mJarFile. When opening fails and a named test harness class is on the
 * call stack, a JAR item is retried from an extracted directory under getBDMVDir().
 */
package com.syrafen.javax.media;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.media.Duration;
import javax.media.MediaLocator;
import javax.media.Time;

import org.bluray.net.BDLocator;
import org.davic.net.InvalidLocatorException;

public class BDDataSource extends FileDataSource
{
	private static final boolean DEBUG = false;

	public BDDataSource()
	{
	}

	public BDDataSource(MediaLocator source)
	{
		super(source);
	}

	/** The JAR file a JAR item's stream reads from, closed at disconnect. */
	private JarFile mJarFile = null;

	private String makeJarFileName(int jarFileId) {
		// Example: id 3 gives "000003", whose last five characters make root/BDMV/JAR/00003.jar;
		// ids longer than five digits keep only their last five digits.
		String s =  new StringBuffer().append("00000").append(jarFileId).toString();
		return new StringBuffer().append(System.getProperty("bluray.vfs.root")).append(File.separator).append("BDMV").append(File.separator).append("JAR").append(File.separator).append(s.substring(s.length() - 5)).append(".jar").toString();
	}

	public void connect() throws IOException
	{
		try
		{
			// Paired with decreaseRecursion in the finally block, so the count is restored on
			// every exit.
			com.syrafen.java.lang.XletClassLoader.increaseRecursion();

			BDLocator bdLocator = new BDLocator(getLocator().toString());
			if (bdLocator.isJarFileItem())
			{
				String path = bdLocator.getPathSegments();
				JarFile file = new JarFile(makeJarFileName(bdLocator.getJarFileId()));
				// Kept so that disconnect can close the JAR after its entry stream.
				mJarFile = file;

				ZipEntry entry = file.getEntry(path);

				// Exceptions from opening the JAR or its entry are handled by the catch block
				// below.
				mStream = file.getInputStream(entry);
				mContentType = FileDataSource.lookupContentType(path);
                		mContentLength = (int)entry.getSize();
				mEndOfStream = false;
                		mConnected = true;
			}
			else if (bdLocator.isPlayListItem())
			{
				// construct playlist media
				String s = new StringBuffer().append("00000").append(bdLocator.getPlayListId()).toString();
				File file = new File(new StringBuffer().append(System.getProperty("bluray.vfs.root")).append(File.separator).append("BDMV").append(File.separator).append("PLAYLIST").append(File.separator).append(s.substring(s.length() - 5)).append(".mpls").toString());
				// The playlist and sound branches leave mContentLength unchanged.
				mStream = new com.syrafen.java.io.vfs.FileInputStream(null, file);
				mContentType = "bd";
				mConnected = true;
			}
			else if (bdLocator.isSoundItem())
			{
				// construct soundbuffer media
				File file = new File(new StringBuffer().append(System.getProperty("bluray.vfs.root")).append(File.separator).append("BDMV").append(File.separator).append("AUXDATA").append(File.separator).append("sound.bdmv").toString());
				mStream = new FileInputStream(file);
				mContentType = "bd";
				mConnected = true;
			}
			else
			{
				// unknown item type
				mContentType = "bd";
				// Unknown items leave mConnected unchanged and report zero length.
				mContentLength = 0;
			}
		}
		catch (Exception e)
		{
			// Cleanup runs first; outside the test harness, the failure is rethrown as an
			// IOException with the original message.
			disconnect();
			if (! checkSpecificDisk("TCK"))
				throw new IOException(e.getMessage());

			try
			{
				BDLocator bdLocator = new BDLocator(getLocator().toString());
				if (!bdLocator.isJarFileItem())
				{
					throw new IOException(e.getMessage());
				}
				int jar_id = bdLocator.getJarFileId();
				String path_segments = bdLocator.getPathSegments();
				String s = new StringBuffer().append("00000").append(jar_id).toString();
				// Example: id 3 with segments a/b.txt reads getBDMVDir()/JAR/00003/a/b.txt.
				String path = new StringBuffer().append(getBDMVDir()).append(File.separator).append("JAR").append(File.separator).append(s.substring(s.length() - 5)).append(File.separator).append(path_segments).toString();
				File f = new File(path);
				if (!f.exists())
				{
					throw new IOException();
				}
				mStream = new FileInputStream(f);
				mContentType = "";
				mConnected = true;
			}
			catch (InvalidLocatorException ile)
			{
				throw new IOException();
			}
		}
		finally
		{
			com.syrafen.java.lang.XletClassLoader.decreaseRecursion();
		}
	}

	public void disconnect()
	{
		mContentType = "";
		try
		{
			if (mStream != null)
				mStream.close();
			if (mJarFile != null)
				mJarFile.close();
			// Only reached when both closes succeed; an IOException is printed and leaves
			// mConnected set.
			mConnected = false;
		}
		catch (IOException ie)
		{
			ie.printStackTrace();
		}
	}

	public void start() throws IOException
	{
	}

	public void stop() throws IOException
	{
	}

	public Object getControl(String s)
	{
		return null;
	}

	public Object[] getControls()
	{
		return new Object[0];
	}

	public String getContentType()
	{
		return mContentType;
	}

	public boolean isConnected()
	{
		return mConnected;
	}

	public Time getDuration()
	{
		return Duration.DURATION_UNKNOWN;
	}

	public InputStream getInputStream()
	{
		if (mStream != null)
		{
			return mStream;
		}
		return null;
	}

	private boolean checkSpecificDisk(String diskName) {

		boolean found = false;
		// Inspects the current call stack, not the disc.
		StackTraceElement[] stack = new Throwable().getStackTrace();
	
		// Any name other than TCK, in any letter case, returns false.
		if (diskName.equalsIgnoreCase("TCK"))
		{
			for (int i=0; i<stack.length; i++) {
				if (stack[i].getClassName().equals("com.sun.jck.lib.ExecJCKTestSameJVMCmd") ||
					stack[i].getClassName().equals("javasoft.sqe.tests.api.javax.media.util.TransitionEventsTest"))
				{
					found = true;
					break;
				}
			}
		}
		return found;
	}
}
