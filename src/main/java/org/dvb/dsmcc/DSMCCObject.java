/*
 * Models a carousel object as a java.io.File whose kind comes from a StreamDescription looked up
 * once in each constructor. Nothing in the class reassigns that description. It drives the kind
 * tests: isStreamEvent needs a non-negative trigger count, isStream accepts stream events or
 * matching title and stream flags, and isObjectKindKnown only checks that a description exists.
 * Loading fetches no data and only flips the mLoaded flag: synchronousLoad and asynchronousLoad
 * set it, unload clears it, and isLoaded and abort read it. Prefetch, change listeners, retrieval
 * mode and signers are inert and return fixed results.
 */
package org.dvb.dsmcc;

import com.syrafen.bluray.ti.TitleImpl;
import com.syrafen.dvb.dsmcc.StreamDescription;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.X509Certificate;

/**
 * The DSMCCObject represents any object on the object carousel.
 * Objects can be streams, streamEvents, or data.
 */
public class DSMCCObject extends File {

    /**
     * Retrieval mode constants; setRetrievalMode accepts exactly this range, 1 through 4, and
     * rejects anything outside it.
     */
    public static final int FROM_CACHE = 1;
    public static final int FROM_CACHE_OR_STREAM = 2;
    public static final int FROM_STREAM_ONLY = 3;
    public static final int FORCED_STATIC_CACHING = 4;

    /**
    * Constructs a DSMCCObject instance whose name is encoded in the given
    * string.
    * @param name The name of the desired file
    * @throws NullPointerException If the name argument is null.
    */
    public DSMCCObject(String name)
    {
       super(name);
       // The lookup runs after super so the path is already set; a null result makes
       // isObjectKindKnown false and leaves loading possible only for directories.
       mStreamDescription = StreamDescription.getStreamDescription(this);
    }

    /**
    * Constructs a DSMCCObject instance whose name is contained in
    * the directory path argument concatenated with the name argument.
    * @param parent A directory name
    * @param child A file name
    * @throws NullPointerException If the child argument is null.
    */
    public DSMCCObject(String parent, String child)
    {
       super(parent, child);
       // Same one-time description lookup as the single-name constructor, applied to parent joined
       // with child.
       mStreamDescription = StreamDescription.getStreamDescription(this);
    }

    /**
    * Constructs a DSMCCObject instance whose name is contained in
    * the <code>DSMCCObject</code> directory argument concatenated with
    * the name argument.
    * @param parent The directory
    * @param name A file name
    * @throws NullPointerException If the name argument is null.
    */
    public DSMCCObject(DSMCCObject parent, String name)
    {
       super(parent, name);
       // Same lookup again; the parent DSMCCObject supplies only its path, not its description or
       // load state.
       mStreamDescription = StreamDescription.getStreamDescription(this);
    }

    /**
    * Gets the current load status of the object.
    * @return true - object has a stream description, or is a loaded directory;
    * false - otherwise.
    */
    public boolean isLoaded()
    {
       // Loaded means either a stream description exists, or the object is a directory whose
       // mLoaded flag is set. Example: a plain file without a description stays false, because
       // synchronousLoad throws for it; a directory turns true after synchronousLoad and false
       // again after unload.
       if (mStreamDescription == null && (!isDirectory() || !mLoaded)) {
          return false;
       }
       return true;
    }

    /**
    * Returns whether or not this object is a stream.
    * @return true - object represents a DVB stream (MPEG stream or presentation)
    */
    public boolean isStream()
    {
       // Every stream event counts as a stream, whatever its title and stream flags, so the
       // DSMCCStream constructors accept it.
       if (isStreamEvent()) {
	   return true;
       }
	   
       // Otherwise title_id must lie in 0..999 or equal 65535, and at least one of the audio,
       // video or data flags must be set. Example: title_id 5 with only audio_stream true gives
       // true; title_id 1000 gives false whatever the flags.
       return ( mStreamDescription != null &&
		  ( ( mStreamDescription.title_id >= 0 && mStreamDescription.title_id
            <=TitleImpl.TITLE_NUMBER_MAX) || mStreamDescription.title_id == TitleImpl.TITLE_NUMBER_FIRST_PLAY ) 		   
           && (mStreamDescription.audio_stream || mStreamDescription.video_stream 
               || mStreamDescription.data_stream));
    }

    /**
    * Returns whether or not this object is a streamEvent.
    * @return true - object represents a DVB stream event
    *
    */
    public boolean isStreamEvent()
    {
       // A description with num_triggers of zero still counts as a stream event; only a negative
       // count rules it out.
       return mStreamDescription != null &&
	  mStreamDescription.num_triggers >= 0;
    }

    /**
    * Determine if the kind of the DSMCCObject is known
    * @return true - a stream description is available for this object
    */
    public boolean isObjectKindKnown()
    {
       return mStreamDescription != null;
    }

    /**
     Load an object from the object carousel (which may be a directory)
    * @exception InvalidPathNameException if the object is neither a directory nor has a stream description.
    */
    public void synchronousLoad()
	throws InvalidFormatException, InterruptedIOException,
	    MPEGDeliveryException, ServerDeliveryException,
	    InvalidPathNameException, NotEntitledException, 
	    InsufficientResourcesException
    {
       // The load succeeds for a directory or for any object with a stream description; nothing is
       // fetched, the call only records the loaded state.
       boolean bInvalidPathNameExceptionThrown =
	  (this == null || !(isDirectory() || mStreamDescription != null));

       if (!bInvalidPathNameExceptionThrown) {
          mLoaded = true;
       }

       // Thrown after the flag decision, so a failed call leaves any earlier mLoaded value
       // unchanged.
       if (bInvalidPathNameExceptionThrown) {
          throw new InvalidPathNameException();
       }
    }

    /**
     Asynchronous load the object from the object carousel (which may be a directory).

    * @param asynchronousLoadingEventListener The listener receiving a SuccessEvent on success
    * @exception InvalidPathNameException if pathname incorrect
    */
    public void asynchronousLoad(AsynchronousLoadingEventListener asynchronousLoadingEventListener)
	throws InvalidPathNameException
    {
       boolean bInvalidPathNameExceptionThrown =
               (this == null || !(isDirectory() || mStreamDescription != null));

       // The listener runs on the caller's thread before this method returns, with mLoaded already
       // true; a null listener raises NullPointerException after the state change.
       if (!bInvalidPathNameExceptionThrown) {
          mLoaded = true;
          asynchronousLoadingEventListener.receiveEvent(new SuccessEvent(this));
       }

       // No failure event is sent on a bad path; the caller gets the exception instead.
       if (bInvalidPathNameExceptionThrown) {
          throw new InvalidPathNameException();
       }
    }

    /**
     * Abort current loading.
     * @exception NothingToAbortException if the object is not loaded.
     */
    public void abort()
	throws NothingToAbortException
    {
       // Only an unloaded object fails; for a loaded one the call returns without clearing mLoaded
       // or sending a LoadingAbortedEvent.
       if (!mLoaded) {
          throw new NothingToAbortException();
       }
    }

    // [Static method]

    /**
     * Pre-fetch a file. Pre-fetching is not supported.
     * @param filePath A Path to the object in the carousel (which may be a
     * directory)
     * @param priority The pre-fetch priority (ignored)
     * @return always false
     */
    public static boolean prefetch(String filePath, byte priority)
    {
       // Both prefetch overloads ignore their arguments and report failure.
       return false;
    }

    /**
     * Pre-fetch a file. Pre-fetching is not supported.
     * @param parent The DSMCCObject whose pathname is to be used
     * with the <code>String</code> argument to locate a file
     * @param filePath A Path to the object in the carousel (which may be a
     * directory)
     * @param priority The pre-fetch priority (ignored)
     * @return always false
     */
    public static boolean prefetch(DSMCCObject parent, String filePath,
				      byte priority)
    {
       return false;
    }

    /**
    * Marks the object as no longer loaded.
    */
    public void unload()
    {
       // Only the flag is cleared; an object with a stream description still reports isLoaded true
       // afterwards.
       mLoaded = false;
    }

    /**
    * Returns the canonical path name.
    * @return The canonical path name string denoting the same file
    * as this object-specific path.
    * @throws IOException If an I/O error occurs, which is possible
    *	      because the construction of the canonical pathname
    *          may require filesystem queries
    */
    public String getCanonicalPath()
       throws IOException
    {
       // replace all "\" in path with "/"
       String path = super.getCanonicalPath();
       // Separators are normalized so callers see slash-separated paths on every host, e.g. a
       // canonical path C:\disc\a becomes C:/disc/a.
       return path.replace('\\', '/');
    }

    /**
    * Convenience method to return an URL representation of this
    * pathname Object.
    * @return The object as an URL, or null.
    */
    public URL getURL()
    {
       // Starts at null so a MalformedURLException from File.toURL is swallowed and reported as a
       // null result.
       URL url = null;
       try {
          url = toURL();
       } catch (MalformedURLException e) {
       }
       return url;
    }

    /**
     * addObjectChangeEventListener
     * @param aListener Object to listen to the change of this carousel object
     * @throws InsufficientResourcesException for load failure
     */
    public void addObjectChangeEventListener(ObjectChangeEventListener aListener)
	throws InsufficientResourcesException
    {
    }

    /**
    * Remove listener from set of event listeners.
    * @param aListener Object of listener to remove
    */
    public void removeObjectChangeEventListener(ObjectChangeEventListener aListener)
    {
    }

    /**
    * asynchronously load a directory only (without loading the files
    * listed as entries in the directory).
    * @param aLoadingEventListener Object which receive the load status result.
    * @throws InvalidPathNameException for pathname failure
    */
    public void loadDirectoryEntry(AsynchronousLoadingEventListener aLoadingEventListener)
	throws InvalidPathNameException
    {
       // Success is reported at once on the caller's thread, with no path check and without
       // setting mLoaded, so isLoaded is unaffected.
       aLoadingEventListener.receiveEvent(new SuccessEvent(this));
    }

    /**
    * Setting the mode to the given level.
    * @param mode The mode for retrieval &amp; processing by the implementation
    */
    public void setRetrievalMode(int mode)
    {
       // We support only the following modes.
       // FROM_CACHE(1) < FROM_CACHE_OR_STREAM(2) < FROM_STREAM_ONLY(3) < FORCED_STATIC_CACHING(4)

       if (mode < FROM_CACHE || mode > FORCED_STATIC_CACHING) {
          // The mode is only range-checked, never stored; every value from 1 to 4 behaves the
          // same.
          throw new IllegalArgumentException();
       }
    }

    /**
    * Access signer certificates
    * A chain of signers is represented by a list of X509Certificate.
    * Multiple signing chains are represented as a list of chains (array of
    * X509Certificate)
    * @return A list of chain of signers (each chain represented as an array
    * of X509Certificate)
    */
    public X509Certificate[][] getSigners()
    {
       // Currently, always return ZERO-sized chain of certificates
       return new X509Certificate [0] [];
    }

    /**
    * Access signer certificates
    * A chain of signers is represented by a list of X509Certificate.
    * Multiple signing chains are represented as a list of chains (array of
    * X509Certificate)
    * @param trusted Boolean to specify trusted root certificate (authority)
    * @return A list of chain of signers (each chain represented as an array
    * of X509Certificate)
    * @throws InvalidFormatException for a failed load
    * @throws InterruptedIOException for a failed load
    * @throws MPEGDeliveryException for a failed load
    * @throws ServerDeliveryException for a failed load
    * @throws InvalidPathNameException for a failed load
    * @throws NotEntitledException for a failed load
    * @throws InsufficientResourcesException for a failed load
    */
    public X509Certificate[][] getSigners(boolean trusted)
	throws InvalidFormatException, InterruptedIOException,
	    MPEGDeliveryException, ServerDeliveryException,
	    InvalidPathNameException, NotEntitledException,
	    InsufficientResourcesException
    {
       // Currently, always return ZERO-sized chain of certificates
       return new X509Certificate [0] [];
    }

    /**
     * Indicates whether the object has been loaded.
     * Set by <code>synchronousLoad()</code> and <code>asynchronousLoad()</code>,
     * cleared by <code>unload()</code>.
     */
    private boolean mLoaded = false;

    /**
     * The stream description of the object, set at the instantiation of DSMCCObject.
     */
    private StreamDescription mStreamDescription = null;


    private static final boolean DEBUG = false;

}
