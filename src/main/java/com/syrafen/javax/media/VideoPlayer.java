/*
 * Wraps a native video player. The constructor builds the player's control objects and registers
 * them in the inherited mControls map under the interface names callers look up, and several names
 * map to one shared object. setSource accepts only a DripFeedDataSource, and only when the native
 * canPlayDripFeed check allows it, and keeps it in mSourceStream. Prefetch, start, stop and
 * finalization are handled natively.
 */
package com.syrafen.javax.media;

import com.syrafen.bluray.media.AngleControlImpl;
import com.syrafen.bluray.media.AsynchronousPiPControlImpl;
import com.syrafen.bluray.media.AudioMetadataControlImpl;
import com.syrafen.bluray.media.OverallGainControlImpl;
import com.syrafen.bluray.media.PanningControlImpl;
import com.syrafen.bluray.media.PiPControlImpl;
import com.syrafen.bluray.media.PlayListChangeControlImpl;
import com.syrafen.bluray.media.PlaybackControlImpl;
import com.syrafen.bluray.media.PrimaryAudioControlImpl;
import com.syrafen.bluray.media.PrimaryGainControlImpl;
import com.syrafen.bluray.media.SecondaryAudioControlImpl;
import com.syrafen.bluray.media.SecondaryGainControlImpl;
import com.syrafen.bluray.media.SubtitlingControlImpl;
import com.syrafen.bluray.media.UOMaskTableControlImpl;
import com.syrafen.davic.media.MediaTimeEventControlImpl;
import com.syrafen.dvb.media.BackgroundVideoPresentationControlImpl;
import com.syrafen.dvb.media.DVBMediaSelectControlImpl;
import com.syrafen.dvb.media.VideoFormatControlImpl;
import com.syrafen.util.BDJ_Trace;
import com.sun.tv.media.AWTVideoSizeControlImpl;

import java.io.IOException;

import javax.media.Control;
import javax.media.IncompatibleSourceException;
import javax.media.protocol.DataSource;

import org.dvb.media.DripFeedDataSource;

/**
 * A Java Wrapper for VideoPlayer native object.
 */
public class VideoPlayer extends PlayerImpl {

	/**
     * Registers VideoPlayer-specific controls.
     * These controls will be available through the Controls property.
	 */
	public VideoPlayer() {

		// create controls
        OverallGainControlImpl gainControlImpl = new OverallGainControlImpl(this);
        // This one object is registered under four names (AudioLanguageControl, LanguageControl,
        // AudioControl and PrimaryAudioControl), so a change made through any of those keys is
        // seen through the others.
        Control audioLanguageControlImpl = new PrimaryAudioControlImpl();
        // Registered under both the javax.tv MediaSelectControl and the org.dvb
        // DVBMediaSelectControl names.
        DVBMediaSelectControlImpl dvbMediaSelectControlImpl = new DVBMediaSelectControlImpl(this);
        // Shared by three keys: SubtitlingLanguageControl, SubtitlingEventControl and
        // SubtitlingControl.
        Control subtitlingControlImpl = new SubtitlingControlImpl(this);
        // Serves both BackgroundVideoPresentationControl and VideoPresentationControl.
        Control bvpcImpl = new BackgroundVideoPresentationControlImpl();

        // register controls
        mControls.put("javax.media.GainControl", gainControlImpl);
        // Keys are fully qualified interface names. gainControlImpl is also stored below as
        // OverallGainControl, so both keys return the same object.
        mControls.put("javax.tv.media.AWTVideoSizeControl", new AWTVideoSizeControlImpl());
        mControls.put("javax.tv.media.MediaSelectControl", dvbMediaSelectControlImpl);
        mControls.put("org.davic.media.AudioLanguageControl", audioLanguageControlImpl);
        mControls.put("org.davic.media.LanguageControl", audioLanguageControlImpl);
        mControls.put("org.davic.media.MediaTimeEventControl", new MediaTimeEventControlImpl());
        mControls.put("org.davic.media.SubtitlingLanguageControl", subtitlingControlImpl);
        mControls.put("org.dvb.media.BackgroundVideoPresentationControl", bvpcImpl);
        mControls.put("org.dvb.media.DVBMediaSelectControl", dvbMediaSelectControlImpl);
        mControls.put("org.dvb.media.SubtitlingEventControl", subtitlingControlImpl);
        mControls.put("org.dvb.media.VideoFormatControl", new VideoFormatControlImpl(this));
        mControls.put("org.dvb.media.VideoPresentationControl", bvpcImpl);
        mControls.put("org.bluray.media.AngleControl", new AngleControlImpl(this));
        mControls.put("org.bluray.media.AudioControl", audioLanguageControlImpl);
        mControls.put("org.bluray.media.PrimaryAudioControl", audioLanguageControlImpl);
        mControls.put("org.bluray.media.SecondaryAudioControl", new SecondaryAudioControlImpl());
        mControls.put("org.bluray.media.AudioMetadataControl", new AudioMetadataControlImpl());
        mControls.put("org.bluray.media.PrimaryGainControl", new PrimaryGainControlImpl(this));
        mControls.put("org.bluray.media.SecondaryGainControl", new SecondaryGainControlImpl(this));
        mControls.put("org.bluray.media.OverallGainControl", gainControlImpl);
        mControls.put("org.bluray.media.PanningControl", new PanningControlImpl(this));
        // This is a separate PanningControlImpl instance from the one under PanningControl, so
        // primary and secondary panning do not share an object.
        mControls.put("org.bluray.media.SecondaryPanningControl", new PanningControlImpl(this));
        mControls.put("org.bluray.media.PlaybackControl", new PlaybackControlImpl(this));
        mControls.put("org.bluray.media.PlayListChangeControl", new PlayListChangeControlImpl(this));
        mControls.put("org.bluray.media.SubtitlingControl", subtitlingControlImpl);
        mControls.put("org.bluray.media.UOMaskTableControl", new UOMaskTableControlImpl(this));
        mControls.put("org.bluray.media.PiPControl", new PiPControlImpl(this));
        mControls.put("org.bluray.media.AsynchronousPiPControl", new AsynchronousPiPControlImpl(this));
	}

	/* (non-Javadoc)
	 * @see com.syrafen.javax.media.PlayerImpl#setSource(javax.media.protocol.DataSource)
	 */
    public void setSource(DataSource source) throws IOException, IncompatibleSourceException {

        // The tracer is disposed on each exit path below: before both throws and before the normal
        // return.
        BDJ_Trace traceInfo = new BDJ_Trace("com.syrafen.javax.media.VideoPlayer.setSource");
        if(source instanceof DripFeedDataSource) {
            traceInfo.DumpInfo("DataSource is DripFeedDataSource\n");
            // Only drip-feed sources reach this native check. If it refuses, the player is removed
            // from the TitleManager before the exception is thrown.
            if(!canPlayDripFeed()){
                traceInfo.DumpInfo("Dripfeed playback not allowed right now\n");
                traceInfo.dispose();
                // JMF drops this player: it leaves the TitleManager that its constructor joined
                mTitleManager.removePlayer(this);
                throw new IncompatibleSourceException();
            }
        }

        // The cast is what rejects every other source type. Its ClassCastException is caught and
        // rethrown as IncompatibleSourceException. A null source passes the cast and leaves
        // mSourceStream null.
        try {
            mSourceStream = (DripFeedDataSource)source;

        }
        catch(Exception e) {
            traceInfo.dispose();
            throw new IncompatibleSourceException();
        }

        // Reached only for a DripFeedDataSource that passed canPlayDripFeed, or for a null source.
        traceInfo.DumpInfo("DataSource is okay for playback\n");
        traceInfo.dispose();
    }

    /**
     * Can play drip feed.
     *
     * @return true, if successful
     */
    protected native boolean canPlayDripFeed();

    /* (non-Javadoc)
     * @see com.syrafen.javax.media.PlayerImpl#playPrefetch()
     */
    protected native void playPrefetch();

    /* (non-Javadoc)
     * @see com.syrafen.javax.media.PlayerImpl#playStart(boolean)
     */
    protected native void playStart(boolean isReadyThread);

    /* (non-Javadoc)
     * @see com.syrafen.javax.media.PlayerImpl#playStop()
     */
    protected native void playStop();

    /* (non-Javadoc)
     * @see java.lang.Object#finalize()
     */
    protected native void finalize();

    /**
     * Set only by setSource, and only after the drip-feed checks above have passed.
     */
    private DripFeedDataSource mSourceStream = null;

    /** The video sprite id. */
    private int mVideoSpriteId = 0;
}
