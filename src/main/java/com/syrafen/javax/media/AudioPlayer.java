/*
 * Player that plays a whole sound from memory: setSource keeps a byte-array or file data source,
 * and playRealize connects it and copies its full content into mData before native code realizes
 * playback. playStart, playStop and close hand off to native methods. Media time is not read from
 * native code; it is wall-clock time since playStart, held in mStartTimeMillis and cleared on stop
 * and close. notifyCloseSoundEvent posts a close event, releases the source and resets buffer
 * state.
 */
package com.syrafen.javax.media;

import com.syrafen.bluray.media.PanningControlImpl;
import com.syrafen.davic.media.AudioPlayerMediaTimePositionControlImpl;
import com.syrafen.davic.media.MediaTimeEventControlImpl;

import java.io.IOException;

import javax.media.Clock;
import javax.media.Control;
import javax.media.Duration;
import javax.media.IncompatibleSourceException;
import javax.media.MediaTimeSetEvent;
import javax.media.NotRealizedError;
import javax.media.ResourceUnavailableEvent;
import javax.media.Time;
import javax.media.protocol.DataSource;

public class AudioPlayer extends PlayerImpl
{
	private ByteArrayDataSource mByteArrayDataSource = null;
	private FileDataSource mFileDataSource = null;
	private int mSoundBufferId = 0xFFFF;
	private byte[] mData = null;
	private long mElems = 0L;
	private int mFileReadChunk = 0;
	private static final boolean DEBUG = false;
	private static final boolean DEBUG_FILE_READ = false;
	private static final int mFileReadSize = 64*1024*1024;
	private static final int mFileReadChunkSleep = 1000; // milliseconds
	private static final int mFileReadChunkSize = 64*1024;
	private static final int mFileReadChunkThreshold = 256*1024;
	/**
	 * While this is false, no sleep happens between file reads.
	 */
	private static final boolean mFileReadChunkEnable = false;
	private static String mProtocol = "";
	private long mStartTimeMillis = 0L;

	public AudioPlayer()
	{
		reset();

		// getControl looks these up by interface name; each control is given this player.
		mControls.put("javax.media.GainControl", new GainControlImpl(this));
		mControls.put("org.davic.media.MediaTimeEventControl", new MediaTimeEventControlImpl(this));
		mControls.put("org.davic.media.MediaTimePositionControl", new AudioPlayerMediaTimePositionControlImpl(this));
		mControls.put("org.bluray.media.PanningControl", new PanningControlImpl(this));
	}

	/**
	 * Puts the buffer id back to its initial value and drops the loaded bytes.
	 */
	private void reset()
	{
		mSoundBufferId = 0xFFFF;
		mData = null;
		mElems = 0L;
	}

	public int getSoundBufferId()
	{
		return mSoundBufferId;
	}

	public void setSource(DataSource source) throws IOException, IncompatibleSourceException
	{
		try
		{
			// Any source that is not a ByteArrayDataSource is cast to FileDataSource, and a failed
			// cast becomes IncompatibleSourceException. A later call with the other kind of source
			// leaves the earlier field set.
			if (source instanceof ByteArrayDataSource)
			{
				mByteArrayDataSource = (ByteArrayDataSource)source;
			}
			else
			{
				mFileDataSource = (FileDataSource)source;
			}
		}
		catch (Exception e)
		{
			throw new IncompatibleSourceException();
		}
	}

	public Control getControl(String forName)
	{
		return (Control)mControls.get(forName);
	}

	public void setMediaTime(Time now)
	{
        	if ( getState() == Unrealized )
		{
                	throw new NotRealizedError("javax.media.Player setMediaTime does not apply to Unrealized player.");
		}
		// Only an event is posted; the playback position and mStartTimeMillis are not changed
		// here.
		controllerUpdate(new MediaTimeSetEvent(this, now));
        }

        public Time getMediaTime()
	{
        	long mediaTimeMillis = 0L;
        	if (getState() < Started)
		{
                	mediaTimeMillis = 0L;
		}
   		else
   		{
        		// Example: a player started 2500 ms ago gives Time(2.5) seconds.
        		mediaTimeMillis = System.currentTimeMillis() - mStartTimeMillis;
   		}
        	return new Time(mediaTimeMillis/1000.0);
        }

        public long getMediaNanoseconds()
	{
        	return getMediaTime().getNanoseconds();
        }

        public void setStopTime(Time stopTime)
	{
        	// The requested stop time is not stored; getStopTime always answers Clock.RESET.
        	if ( getState() == Unrealized )
		{
                	throw new NotRealizedError("javax.media.Player setStopTime does not apply to Unrealized player.");
		}
	}

        public Time getStopTime()
        {
	        return Clock.RESET;
	}

	public Time getDuration()
	{
		return Duration.DURATION_UNKNOWN;
        }

	public native long getDurationNative();

	protected void playRealize()
	{
		int elems = 0;

		if (mFileDataSource != null)
		{
			if (!mFileDataSource.isConnected())
			{
				try
				{
					mFileDataSource.connect();
				}
				catch (IOException ie)
				{
					realizeComplete(new ResourceUnavailableEvent(this, ie.getMessage()));
					return;
				}
			}

			// The content length is cast to int and sizes mData, so the whole file is held in
			// memory.
			elems = (int)mFileDataSource.getContentLength();
			System.gc();

			int read = 0;
        		mData = new byte[elems];

			int remaining = elems;
			int chunk = 0;
			boolean playListPlayerStarted = false;
			mFileReadChunk = mFileReadSize;

			// The loop ends on end of stream, a negative read count or an IOException, leaving
			// mData only partly filled; realize still completes.
			while (remaining > 0)
			{
				// bail early if there's an early stop
				if (mFileDataSource.endOfStream())
				{
					break;
				}
				try
				{
					// Example: 100,000 bytes remaining is below the 64 MiB chunk, so 100000 /
					// 67108864 is 0 and chunk is 100000 % 67108864 = 100000. With 70,000,000
					// remaining, a full 67,108,864-byte chunk is requested.
					chunk = ((remaining / mFileReadChunk) == 0) ? (remaining % mFileReadChunk) : mFileReadChunk;

					int length = mFileDataSource.read(mData, read, chunk);

					if (length < 0)
					{
						break;
					}

					read += length;
					remaining -= length;

					// pause between chunks while more data is left, when chunked reading is enabled
					try
					{
						if (mFileReadChunkEnable && remaining > 0)
						{
							Thread.currentThread().sleep(mFileReadChunkSleep);
						}
					}
					catch(InterruptedException ie)
					{
					}
				}
				catch (IOException ie)
				{
					break;
				}
			}
		}
		else if (mByteArrayDataSource != null)
		{
			if (!mByteArrayDataSource.isConnected())
			{
				// A connect failure here is ignored, unlike the file path, which reports
				// ResourceUnavailableEvent.
				try
				{
					mByteArrayDataSource.connect();
				}
				catch (IOException ie)
				{
				}
			}

			elems = (int)mByteArrayDataSource.getContentLength();
			int read = 0;
			int remaining = elems;
			int chunk = 0;
        		mData = new byte[elems];

			while (remaining > 0)
			{
				// bail early if there's an early stop
				if (mByteArrayDataSource.endOfStream())
				{
					break;
				}
				try
				{
					// The whole remainder is requested on each pass.
					chunk = remaining;
					int length = mByteArrayDataSource.read(mData, read, chunk);
					if (length < 0)
					{
						break;
					}
					read += length;
					remaining -= length;
				}
				catch (IOException ie)
				{
					break;
				}
			}
		}

		// Runs even when neither source is set, in which case nothing is copied.
		playRealizing();
		realizeComplete(null);
	}

	/**
	 * Closes the native player and disconnects the data source.
	 */
	protected void playClose()
	{
		close0(false);
		// If both sources were set, only the file source is disconnected and cleared.
		if (mFileDataSource != null)
		{
			mFileDataSource.disconnect();
			mFileDataSource = null;
		}
		else if (mByteArrayDataSource != null)
		{
			mByteArrayDataSource.disconnect();
			mByteArrayDataSource = null;
		}
		mStartTimeMillis = 0L;
	}


	/**
	 * Implementation of method from PlayerImpl
	 */
	protected void playStart(boolean waitForMediaTime)
	{
		// Recorded before the native start so getMediaTime counts from this point.
		mStartTimeMillis = System.currentTimeMillis();
		playStart0();

	}

	/**
	 * Implementation of method from PlayerImpl
	 */
	protected void playStop()
	{
		// stop media player
		playStop0();
		mStartTimeMillis = 0L;
	}

	protected native void playStart0();
	protected native void playRealizing();
	protected native void playStop0();
	protected native void close0(boolean eos);

	protected void finalize()
	{
		close0(false);
	}

	public void notifyEndOfSoundEvent()
	{
		// getDuration is always DURATION_UNKNOWN here, so that value's seconds are reported.
		notifyEndOfMediaEvent(getDuration().getSeconds());
	}

	public void notifyCloseSoundEvent()
	{
		notifyCloseEvent();
		// Unlike playClose, the source fields stay set after disconnect; reset then clears the
		// buffer id and data.
		close0(true);
        	if (mFileDataSource != null)
			mFileDataSource.disconnect();
		else if (mByteArrayDataSource != null)
			mByteArrayDataSource.disconnect();
		reset();
	}
}
