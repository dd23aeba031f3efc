/*
 * Push-fed byte stream that is also its own DataSource. feed queues a private copy of each chunk
 * and wakes a waiting reader, and read drains the queue from the head. The queue list is both lock
 * and wait condition, and mHeadPos records how far into the head chunk earlier reads got. A
 * six-byte abort marker passed to feed empties the queue and makes the next read return -6.
 */
package org.dvb.media;

import java.io.IOException;
import java.security.Permission;
import java.util.ArrayList;

import javax.media.Duration;
import javax.media.MediaLocator;
import javax.media.Time;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;
import javax.media.protocol.PullSourceStream;

public class DripFeedDataSource extends DataSource implements PullSourceStream {
	/**
	 * When a security manager is installed, the DripFeedPermission check must pass before the
	 * locator is set; a failed check throws out of the constructor.
	 */
	public DripFeedDataSource() {
		SecurityManager sm = System.getSecurityManager();
        if (sm != null)
        {
        	Permission perm = new DripFeedPermission("");
        	if (perm != null) {
                sm.checkPermission(perm);
                setLocator (new MediaLocator("dripfeed://"));
        	}
            else {
            	throw new SecurityException("Could not create DripFeedPermission");
            }
        }
        else {
        	setLocator (new MediaLocator("dripfeed://"));
        }
	}

	public void connect() throws IOException {
	}

	public void disconnect() {
	}

	/**
	 * After the clear, the abort marker itself is still queued, so it is the next data a reader
	 * receives.
	 */
	public void feed(byte[] clip_part) {
		synchronized (mByteQueue) {
			// abort marker: FF FF FE 00 FE 00
			if ((clip_part.length == 6) &&
			(clip_part[0] == -1) &&
			(clip_part[1] == -1) &&
			(clip_part[2] == -2) &&
			(clip_part[3] == 0) &&
			(clip_part[4] == -2) &&
			(clip_part[5] == 0)) {
				mByteQueue.clear();
				mHeadPos = 0;
				mAbort = true;
			}
			//new bytearray each time!
			mByteQueue.add(clip_part.clone ());
			
			mByteQueue.notify();
		}
	}

	public String getContentType() {
		return "video/dvb.mpeg.drip";
	}

	public Object getControl (String controlType) {
		return null;
	}

	public Object[] getControls () {
		return new Object[]{};
	}

	public Time getDuration () {
		return Duration.DURATION_UNKNOWN;
	}

	public void start() throws IOException {
	}

	public void stop() throws IOException {
	}

	private ArrayList mByteQueue = new ArrayList ();
	private volatile boolean mAbort = false;
	private int mHeadPos = 0;
	private int totalRead = 0;

	/**
	 * Waits for at least one chunk, then copies until length bytes are done or the queue runs
	 * empty, so it can return fewer bytes. Example: length 10 with chunks of 4 and 8 takes all 4,
	 * then 6 of the 8, leaving mHeadPos at 6. Any exception, including an interrupt, becomes an
	 * IOException.
	 */
	public int read (byte[] buffer, int offset, int length) throws IOException {
		int stillWantToTransfer = length;
		int alreadyTransferred = 0;

		try {
			do {
				if (stillWantToTransfer <= 0) break;

				synchronized (mByteQueue) {
					while (mByteQueue.isEmpty ()) {
						mByteQueue.wait ();
					}

					byte[] head = (byte[])mByteQueue.get (0);
					int bytesToTransfer = Math.min (stillWantToTransfer, head.length - mHeadPos);
					System.arraycopy (head, mHeadPos, buffer, offset + alreadyTransferred, bytesToTransfer);
					stillWantToTransfer -= bytesToTransfer;
					alreadyTransferred += bytesToTransfer;
					mHeadPos += bytesToTransfer;
					if (mHeadPos >= head.length) {
						mByteQueue.remove (0);
						mHeadPos = 0;
					}
				}
			} while (!willReadBlock ()); // Return to user app only if our queue is empty
		} catch (Exception e) {
			throw new IOException ();
		}

		totalRead += alreadyTransferred;

		if (mAbort) {
			mAbort = false;
			return -6;
		}
		else {
			return alreadyTransferred;
		}
	}

	public boolean willReadBlock () {
		boolean empty;
		synchronized (mByteQueue) {
			empty = mByteQueue.isEmpty();
		}
		return empty;
	}

	public boolean endOfStream() {
		return false;
	}
	
	public ContentDescriptor getContentDescriptor() {
		return null;
	}

	public long getContentLength() {
		return -1L;
	}

}
