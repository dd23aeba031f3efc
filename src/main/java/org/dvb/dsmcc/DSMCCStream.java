/*
 * Wraps a carousel stream by validating a DSMCCObject and keeping its StreamDescription, from
 * which isMPEGProgram, isAudio, isVideo and isData answer. The constructor that takes an object
 * demands that it is loaded. The path-based constructors build their own DSMCCObject and demand
 * only that the file exists. Timing, locator and NPT members return fixed values and keep no
 * listeners.
 */
package org.dvb.dsmcc;

import com.syrafen.dvb.dsmcc.StreamDescription;

import java.io.IOException;

import org.davic.net.Locator;

/**
 * A DSMCCStream represents an audio, video, or data stream (/presentation)
 * on an object carousel.
 */
public class DSMCCStream
{
    /**
    * Constructs a DSMCCStream instance.
    * The source must be a DSMCCObject specifying a valid stream
    * @param streamFile The source object for the new DSMCCStream.
    * @throws IllegalObjectTypeException if streamFile does not represent valid stream
    * @throws NotLoadedException if streamFile is not loaded into the cache
    */
    public DSMCCStream(DSMCCObject streamFile)
	throws NotLoadedException, IllegalObjectTypeException
    {
       // DSMCCStream Constructor should be throw NotLoadedException if streamFile is not loaded
       // into the cache.

       if (!streamFile.isLoaded()) {
          // Checked before the kind, so an object that is neither loaded nor a stream reports
          // NotLoadedException.
          throw new NotLoadedException();
       }

       // DSMCCStream Constructor should be throw IllegalObjectTypeException if streamFile is not stream.
       if (!streamFile.isStreamEvent() && !streamFile.isStream()) {
          // Since isStream already returns true for stream events, this test reduces to isStream
          // being false.
          throw new IllegalObjectTypeException();
       }

       // The description is looked up again for streamFile; DSMCCStreamEvent reads its triggers
       // through this protected field.
       mStreamDescription = StreamDescription.getStreamDescription(streamFile);
    }

    /**
    * Constructs a DSMCCStream instance.
    * @param name The pathname of a stream on the Carousel
    * @throws IOException if there's an I/O error
    * @throws IllegalObjectTypeException if streamFile does not represent valid stream
    */
    public DSMCCStream(String name)
	throws IOException, IllegalObjectTypeException
    {
       // Construct an object by using DSMCCObject.
       DSMCCObject obj = new DSMCCObject(name);

       // DSMCCStream Constructor should be throw IOException if the file is not Exist.
       if (obj == null || !obj.exists()) {
          // Existence is tested with File.exists on the newly built object; load state is not
          // checked on this path.
          throw new IOException();
       }

       // DSMCCStream Constructor should be throw IllegalObjectTypeException if the file is not Stream.
       if (!obj.isStreamEvent() && !obj.isStream()) {
          // Same kind rule as the object constructor, checked only after the file is known to
          // exist.
          throw new IllegalObjectTypeException();
       }

       mStreamDescription = StreamDescription.getStreamDescription(obj);
    }

    /**
    * Constructs a DSMCCStream instance.
    * @param parent A directory name
    * @param child A file name
    * @throws NullPointerException if the <code>child</code> argument is <code>null</code>
    * @throws IOException if there's an I/O error
    * @throws IllegalObjectTypeException if streamFile does not represent valid stream
    */
    public DSMCCStream(String parent, String child)
	throws IOException, IllegalObjectTypeException
    {
       // Construct an object by using DSMCCObject.
       DSMCCObject obj = new DSMCCObject(parent, child);

       // DSMCCStream Constructor should be throw IOException if the file is not Exist.
       if (obj == null || !obj.exists()) {
          // Same existence check on parent joined with child; a null child already fails in the
          // File constructor with NullPointerException.
          throw new IOException();
       }

       // DSMCCStream Constructor should be throw IllegalObjectTypeException if the file is not Stream.
       if (!obj.isStreamEvent() && !obj.isStream()) {
          throw new IllegalObjectTypeException();
       }

       mStreamDescription = StreamDescription.getStreamDescription(obj);
    }

    /**
    * Returns the duration of this stream.
    * @return always 0
    */
    public long getDuration()
    {
       // Fixed value; no stream timing is kept, and getNPT likewise returns 0 without ever
       // throwing MPEGDeliveryException.
       return 0;
    }

    /**
    * Return in ms the Normal Play Time of this stream.
    * @exception MPEGDeliveryException if the stream is not running
    * or some other error with delivering the Stream occurs.
    * @return always 0
    */
    public long getNPT()
	throws MPEGDeliveryException
    {
       return 0;
    }

    /**
    * Gets the locator of the stream.
    * @return always null
    */
    public Locator getStreamLocator()
    {
       // getStreamLocator() returns always null.
       return null;
    }

    /**
    * returns whether or not this object is an MPEG program
    * @return true if this DSMCCStream represent an
    * MPEGProgram
    */
    public boolean isMPEGProgram()
    {
       // Each kind query is false when no description was found, so none of them can fail on a
       // missing description.
       return mStreamDescription != null && mStreamDescription.is_mpeg_program;
    }

    /**
    * returns whether or not this object is an audio stream
    * @return true if this DSMCCStream is an audio stream
    */
    public boolean isAudio()
    {
       return mStreamDescription != null && mStreamDescription.audio_stream;
    }

    /**
    * Returns whether or not this object is a video stream
    * @return true if this DSMCCStream is a video stream
    */
    public boolean isVideo()
    {
       return mStreamDescription != null &&
	  mStreamDescription.video_stream;
    }

    /**
    * Returns whether or not this object is a data stream
    * @return true if this DSMCCStream is a data stream
    */
    public boolean isData()
    {
       return mStreamDescription != null &&
	  mStreamDescription.data_stream;
    }

    /**
    * Returns the Current Play Rate of this stream.
    * (ie. the Normal Play Time Rate)
    * @exception MPEGDeliveryException if the stream is not running or some
    *  some other error with delivering the Stream occurs.
    * @return always null
    */
    public NPTRate getNPTRate()
	throws MPEGDeliveryException
    {
       // Returns null rather than an NPTRate, so callers must check before calling getNumerator or
       // getDenominator.
       return null;
    }

    /**
    * Adds listener to this DSMCCStream so it will receive NPT events
    * when this DSMCCStream is delivered.
    * @param aListener An object which to listen for NPT updates from this stream.
    */
    public void addNPTListener(NPTListener aListener)
    {
    }

    /**
    * Removes listener from this DSMCCStream.
    * @param aListener An object previously registered via addNPTListener
    */
    public void removeNPTListener(NPTListener aListener)
    {
    }


    /**
     * Set once by a constructor; null makes every kind query false and leaves DSMCCStreamEvent
     * with no triggers.
     */
    protected StreamDescription mStreamDescription = null;
}
