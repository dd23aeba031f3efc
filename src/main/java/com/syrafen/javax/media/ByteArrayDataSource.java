package com.syrafen.javax.media;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.media.Duration;
import javax.media.Time;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;
import javax.media.protocol.PullSourceStream;

/**
 * ByteArrayDataSource is a convenience class that creates a simple DataSource
 * for reading byte array content, and mapping it to a SourceStream that can be
 * used in a Player in the BD-J environment. Get and set commands provide access
 * to the content and ContentType. Note that all other DataSource methods are
 * not implemented with this convenience class.
 */
public class ByteArrayDataSource extends DataSource implements PullSourceStream
{
  private static final boolean DEBUG = false;

  private String                  mContentType = "audio/lpcm";
  private byte[]                  mByteArray;
  private InputStream             mStream = null;
  private boolean                 mEndOfStream = true;
  private int                     mContentLength = 0;
  private boolean                 mConnected = false;

  public native String getBDMVDir();

  /**
   * A simple DataSource & PullSourceStream which takes a byte array that will be
   * read into a player as sound data.  getContent/setContent should be used to
   * read/write the byte array.
   **/
  public ByteArrayDataSource(final byte[] byteArray)
  {
    mByteArray = byteArray;
  }


  /**
   * Get the byte array that this data source is managing.
   **/
  public byte[] getContent()
  {
    return mByteArray;
  }


  /**
   * Set the byte array that this data source is managing.
   **/
  public void setContent(final byte[] byteArray)
  {
    mByteArray = byteArray;
  }

  // ---------------------------------------------------------
  // ByteArrayDataSource's javax.media.Source Interface
  // ---------------------------------------------------------
  public boolean isConnected()
  {
    return mConnected;
  }

  public void connect() throws IOException
  {
    if(mByteArray == null)
    {
      throw new IOException("ByteArrayDataSource.connect Error: byte[] content must be set via constructor or setContent before connect can be called.");
    }
    mStream = new ByteArrayInputStream(mByteArray);
    mContentLength = mStream.available();
    mEndOfStream = false;
    mConnected = true;
  }

  public void disconnect()
  {
    if(DEBUG) System.out.println("ByteArrayDataSource.disconnect()");
    if(mStream != null)
    {
      try { mStream.close(); } catch(Exception e) {}
    }
    mStream = null;
    mContentLength = 0;
    mEndOfStream = true;
    mConnected = false;
  }

  public String getContentType()
  {
    return mContentType;
  }

  public Object getControl(final String controlName)
  {
    return null;
  }

  public Object[] getControls()
  {
    return new Object[0];
  }

  public Time getDuration()
  {
    return Duration.DURATION_UNKNOWN;
  }

  public void start() throws IOException {}

  public void stop() throws IOException {}

  // ---------------------------------------------------------
  // ByteArrayDataSource's javax.media.PullSourceStream Interface
  // ---------------------------------------------------------
  public int read(final byte buffer[], int offset, final int in_length)
  throws IOException
  {
    int length = 0;
    if(mStream == null)  // If the BDPlayer calls this before connect, then return no data
    {
      length = 0;
    }
    else
    {
      length = mStream.read(buffer, offset, in_length);
    }
    if(DEBUG) System.out.println("ByteArrayDataSource.read(offset["+offset+"],length["+in_length+"]): Returning "+length+" bytes");
    if(length == -1)
    {
      if(DEBUG) System.out.println("                       Returning -1 means set mEndOfStream = true;");
      mEndOfStream = true;
    }
    else
    {
      mEndOfStream = false;
    }
    return length;
  }

  public boolean willReadBlock()
  {
    boolean blockRead   = false;

    try
    {
      int available = mStream.available();
      blockRead = (available == 0);
    } catch(Exception e) {}

    if(DEBUG) System.out.println("ByteArrayDataSource.willReadBlock ["+blockRead+"]");

    return blockRead;
  }

  public boolean endOfStream()
  {
    if(DEBUG) System.out.println("ByteArrayDataSource.endOfStream mEndOfStream: "+mEndOfStream);
    return mEndOfStream;
  }

  // ---------------------------------------------------------
  // ByteArrayDataSource's javax.media.protocol.SourceStream Interface
  // ---------------------------------------------------------
  public ContentDescriptor getContentDescriptor()
  {
    return null;
  }

  public long getContentLength()
  {
    return mContentLength;
  }
}
