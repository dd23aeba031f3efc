package com.syrafen.javax.media;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.media.Duration;
import javax.media.MediaLocator;
import javax.media.Time;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;
import javax.media.protocol.PullSourceStream;

/**
 * The Class FileDataSource.
 */
public class FileDataSource extends DataSource implements PullSourceStream {

	/**
	 * Instantiates a new file data source.
	 */
	public FileDataSource() {
	}

	/**
	 * Instantiates a new file data source.
	 *
	 * @param source the source
	 */
	public FileDataSource(MediaLocator source) {
		super(source);
	}

	/**
	 * Gets the extension.
	 *
	 * @param file the file
	 * @return the extension
	 */
	private static String getExtension(String file) {
		int dot = file.lastIndexOf('.');
		int slash = file.lastIndexOf('/');
		String ext = "";
		if (dot > slash)
			ext = file.substring(dot+1);
		return ext;
	}

	/**
	 * Lookup content type.
	 *
	 * @param file the file
	 * @return the string
	 */
	protected static String lookupContentType(String file) {
		String[] exts = new String[] {"mp2", "lpcm", "mpg", "bdmv", "pcm"};
		String[] ctypes = new String[] {
					"audio/mpeg", "audio/lpcm", "video/mpeg", "audio/lpcm", "audio/pcm"
		};
		String ext = getExtension(file);
		for (int i = 0; i < exts.length; i++) {
			if (exts[i].equals(ext))
				return ctypes[i];
		}
		return null;
	}

    /**
     * Gets the BDMV directory of this DataSource.
     * @return the directory path of BDMV folder
     */
    public native String getBDMVDir();

	/**
	 * Gets the content type.
	 *
	 * @return the content type
	 */
	public String getContentType() {
		return mContentType;
	}

	/**
	 * Checks if is connected.
	 *
	 * @return true, if is connected
	 */
	public boolean isConnected() {
		return mConnected;
	}

	/**
	 * Connect.
	 *
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public void connect() throws IOException {
		try {
			File f = new File(getLocator().getURL().getPath());
			mStream = new FileInputStream(f);
			mContentType = lookupContentType(f.getName());
			mContentLength = (int) f.length();
			mEndOfStream = false;
			mConnected = true;
		} catch (Exception e) {
			throw new IOException();
		}
	}

	/**
	 * Disconnect.
	 */
	public void disconnect() {
		if (mStream != null)
			try {
				mStream.close();
			} catch (Exception e) {
			}
		mStream = null;
		mContentType = "";
		mContentLength = 0;
		mEndOfStream = true;
		mConnected = false;
	}

    /**
     * Starts the DataSource.
     */
    public void start() throws IOException {
    }

    /**
     * Stops the DataSource, if it is started.
     */
    public void stop() throws IOException {
    }

    /* (non-Javadoc)
     * @see javax.media.protocol.DataSource#getControl(java.lang.String)
     */
    public Object getControl(String controlType) {
    	return null;
    }

    /* (non-Javadoc)
     * @see javax.media.protocol.DataSource#getControls()
     */
    public Object[] getControls() {
    	return new Object[0];
    }

    /* (non-Javadoc)
     * @see javax.media.protocol.DataSource#getDuration()
     */
    public Time getDuration() {
    	return Duration.DURATION_UNKNOWN;
    }

    /* (non-Javadoc)
     * @see javax.media.protocol.SourceStream#read(byte[], int, int)
     */
    public int read(byte[] buffer, int offset, int length) throws IOException {
    	int ret = (mStream == null) ? 0 : mStream.read(buffer, offset, length);
    	mEndOfStream = (ret == -1);
    	return ret;
    }

    /* (non-Javadoc)
     * @see javax.media.protocol.PullSourceStream#willReadBlock()
     */
    public boolean willReadBlock() {
    	try {
    		return mStream.available() == 0;
    	} catch (Exception e) {
    		return false;
    	}
    }

    /* (non-Javadoc)
     * @see javax.media.protocol.SourceStream#endOfStream()
     */
    public boolean endOfStream() {
    	return mEndOfStream;
    }

    /* (non-Javadoc)
     * @see javax.media.protocol.SourceStream#getContentDescriptor()
     */
    public ContentDescriptor getContentDescriptor() {
    	return null;
    }

    /* (non-Javadoc)
     * @see javax.media.protocol.SourceStream#getContentLength()
     */
    public long getContentLength() {
    	return mContentLength;
    }

	/** The underlying file stream. */
	protected InputStream mStream = null;

	/** If true, then end of stream has been encountered. */
	protected boolean mEndOfStream = true;

	/** The m content type. */
	protected String mContentType;

	/** The m content length. */
	protected int mContentLength = 0;

	/** The m connected. */
	protected boolean mConnected = false;

	/** If true debug messages will be printed. */
    private static final boolean DEBUG = false;

}
