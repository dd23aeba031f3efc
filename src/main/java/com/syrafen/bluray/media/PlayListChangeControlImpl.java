package com.syrafen.bluray.media;

import com.syrafen.bluray.ti.TitleImpl;
import com.syrafen.javax.media.BDPlayer;
import com.syrafen.javax.media.PlayerImpl;

import java.awt.Component;

import javax.media.ClockStartedError;
import javax.media.Controller;
import javax.tv.locator.InvalidLocatorException;

import org.bluray.media.InvalidPlayListException;
import org.bluray.media.PlayListChangeControl;
import org.bluray.net.BDLocator;
import org.bluray.ti.PlayList;

/**
 * <p>
 * An implementation of the PlayListChangeControl interface from BD-J.
 * </p>
 * <p>
 * Selecting a playlist updates the locator of the owning BDPlayer; the
 * current playlist is read back from that locator.
 * </p>
 */

public class PlayListChangeControlImpl implements PlayListChangeControl {

    private static final boolean DEBUG = false;
    private static final boolean DEBUG_STACK = false;

    /**
     * <p>
     * Creates the control for the given player. The player is only kept if
     * it is a BDPlayer.
     * </p>
     * 
     * @param mp
     *            the owning player.
     */
    public PlayListChangeControlImpl(PlayerImpl mp) {
        if (mp instanceof BDPlayer)
            mPlayerImpl = (BDPlayer) mp;
    }

    /**
     * <p>
     * Releases the locator and player references.
     * </p>
     * 
     * @throws java.lang.Throwable
     */
    @Override
    protected void finalize() throws Throwable {
    	super.finalize();
        mLocator = null;
        mPlayerImpl = null;
    }

    /**
     * <p>
     * Returns the component of this control.
     * </p>
     * 
     * @return null
     */
    public Component getControlComponent() {
        return null;
    }

    /**
     * <p>
     * Selects the playlist named by the locator. The playlist must be one
     * of the accessible playlists of the locator's title.
     * </p>
     * 
     * @throws java.lang.ClockStartedError if the player is started.
     * @throws org.bluray.media.InvalidPlayListException if the playlist is
     *         not accessible in the locator's title.
     * @throws javax.tv.locator.InvalidLocatorException if locator does not 
     *		   contain a playlist ID.
     */
    public void selectPlayList(BDLocator locator)
        throws InvalidPlayListException, InvalidLocatorException {
        if (Controller.Started == mPlayerImpl.getState()) {
            throw new ClockStartedError("PlayListChangeControlImpl "
                + "selectPlaylist when PlayerImpl.getState() == "
                + "Controller.Started");
        }
        int playlistNum = locator.getPlayListId();

        if (-1 != playlistNum) // locator names a playlist
        {
            int titleNumber = locator.getTitleNumber();
            TitleImpl title = new TitleImpl(titleNumber);
            int[] playListIds = title.getAccessiblePlayListIds();
            boolean validPlayList = false;
            for (int j = 0; j < playListIds.length; j++) {
                if (playListIds[j] == playlistNum)
                    validPlayList = true;
            }
            if (!validPlayList) {
                throw new InvalidPlayListException("PlayListChangeControlImpl "
                    + "selectPlaylist locator does not contain a valid "
                    + "playlist");
            }
        }
        if (playlistNum == -1) {
            throw new InvalidLocatorException(locator);
        }
        mPlayList = playlistNum;
        mLocator = locator;
        mPlayerImpl.mBDLocator = mLocator;
        mPlayerImpl.resetRate();
    }

    /**
     * <p>
     * Selects the given playlist by building a "bd://PLAYLIST:" locator
     * for it.
     * </p>
     */
    public void selectPlayList(PlayList playList) throws InvalidPlayListException {
        if (Controller.Started == mPlayerImpl.getState()) {
            throw new ClockStartedError("PlayListChangeControlImpl "
                + "selectPlaylist when PlayerImpl.getState() == "
                + "Controller.Started");
        }
        int playlistNum = playList.getId();
        if (playlistNum == -1)
            throw new InvalidPlayListException("PlayListChangeControlImpl "
                    + "selectPlaylist locator does not contain a valid "
                    + "playlist");
        
        mLocator = null;
        try {
            String PlaylistString = Integer.toString(playlistNum);
            if (PlaylistString.length() < 5) {
                PlaylistString = "00000".substring(0, 5 - PlaylistString.length())
                    + PlaylistString;
            }
            mLocator = new BDLocator("bd://PLAYLIST:" + PlaylistString);
        } catch (Exception e) {
            throw new InvalidPlayListException("PlayListChangeControlImpl "
                + "selectPlaylist locator does not contain a valid playlist");
        }
        
        mPlayList = playlistNum;
        mPlayerImpl.mBDLocator = mLocator;
    }

    /**
     * <p>
     * Builds a locator for the playlist currently set on the player.
     * </p>
     * 
     * @return current playList.
     */

    public BDLocator getCurrentPlayList() {
        mLocator = null;
        int iPlaylist = -1;
        if (null != mPlayerImpl.mBDLocator)
            iPlaylist = mPlayerImpl.mBDLocator.getPlayListId();
        String PlaylistString = Integer.toString(iPlaylist);
        if (PlaylistString.length() < 5) {
            PlaylistString = "00000".substring(0, 5 - PlaylistString.length())
                + PlaylistString;
        }
        try {
            mLocator = new BDLocator("bd://PLAYLIST:" + PlaylistString);
        } catch (Exception e) {
            System.out.println("PlayListChangeControlImpl.getCurrentPlayList "
                + "Warning: Exception " + e + " getting new BDLocator "
                + "for current location, " + e.getMessage() + ".");
        }
        return mLocator;
    }

    private int mPlayList;

    private BDLocator mLocator;

    private BDPlayer mPlayerImpl;
    
    
}
