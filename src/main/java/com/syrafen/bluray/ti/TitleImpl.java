/*
 * Represents a disc title as a Service whose type is read from native code at construction. Its
 * play lists are fetched lazily: native tables of play list ids, returned as strings, are parsed
 * to ints and wrapped in PlayListImpl objects. Each result is cached in a field on first use, so
 * later calls return the same arrays. The disc id for those play lists comes from the title's
 * locator, which is either supplied by the caller or built from the current disc.
 */
package com.syrafen.bluray.ti;

import com.sun.tv.si.ServiceImpl;

import java.util.Date;

import javax.tv.locator.Locator;
import javax.tv.service.ServiceType;

import org.bluray.net.BDLocator;
import org.bluray.ti.PlayList;
import org.bluray.ti.Title;
import org.bluray.ti.TitleInformationType;
import org.bluray.ti.TitleType;
import org.davic.net.InvalidLocatorException;

public class TitleImpl extends ServiceImpl implements Title {
    private static final boolean DEBUG = false;

    /**
     * Special title numbers, all of which lie outside the MIN..MAX range (1 to 999) of regular
     * titles.
     */
    public static final int TITLE_NUMBER_TOP_MENU = 0x0000;
    public static final int TITLE_NUMBER_FIRST_PLAY  = 0xffff;
    public static final int TITLE_NUMBER_RESUME = 0xfffe;
    public static final int TITLE_NUMBER_MIN = 1;
    public static final int TITLE_NUMBER_MAX = 999;

    private int mTitleNumber;
    /**
     * Play list id taken from the locator, or -1 when the title is built from a title number.
     */
    private int mPlayList;
    private PlayList[] mAccessiblePlayLists;
    private PlayList[] mAllPlayLists;
    private int[] mAccessiblePlayListIds;
    private BDLocator mLocator;

    public TitleImpl(BDLocator locator) {
        // The service type is computed through a static helper because it must be available as an
        // argument before super() runs.
        super("Title " + Integer.toString(locator.getTitleNumber()), false, getServiceType(locator.getTitleNumber()),TitleInformationType.BD_ROM, locator.getTitleNumber(), 0, new Date(System.currentTimeMillis()));
        mLocator = locator;
        mTitleNumber = mLocator.getTitleNumber();
        mPlayList = mLocator.getPlayListId();
    }

    public TitleImpl(int titleNumber) {
        super("Title " + Integer.toString(titleNumber), false, getServiceType(titleNumber),TitleInformationType.BD_ROM, titleNumber, 0, new Date(System.currentTimeMillis()));

        try {
            DiscImpl disc = new DiscImpl();
            // Passes -1 as the play list id; if the locator is rejected, mLocator is left null.
            mLocator = new BDLocator(disc.getId(), titleNumber, -1);
        } catch (InvalidLocatorException e) {
            mLocator = null;
        }

        mTitleNumber = titleNumber;
        mPlayList = -1;
    }

    public PlayList[] getAllPlayLists() {
        if (mAllPlayLists == null) {
            // Cached after the first call; each string entry must parse as an int, and the native
            // table is expected to be non-null.
            String[] playLists = getTableOfAllPlayLists(mTitleNumber);
            mAllPlayLists = new PlayListImpl[playLists.length];
            for (int i = 0; i < playLists.length; i++) {
                // getLocator() must be non-null here, so a title whose locator failed in the
                // constructor throws at this point.
                mAllPlayLists[i] = new PlayListImpl((((BDLocator)getLocator()).getDiscId()), mTitleNumber, Integer.parseInt(playLists[i]));
            }
        }
        return mAllPlayLists;
    }

    public PlayList[] getPlayLists() {
        if (mAccessiblePlayLists == null) {
            int[] PlayListIds ;
            // Built from the cached accessible ids, so repeated calls list the same play lists in
            // the same order.
            PlayListIds = getAccessiblePlayListIds();

            mAccessiblePlayLists = new PlayListImpl[PlayListIds.length];

            for (int i = 0; i < PlayListIds.length; i++) {
                mAccessiblePlayLists[i] = new PlayListImpl((((BDLocator)getLocator()).getDiscId()),
                                mTitleNumber, PlayListIds[i]);
            }
        }
        return mAccessiblePlayLists;
    }

    /*
     * Return a Table of AccessiblePlayListId's based on titleNumber
     */
    private native String[] getTableOfAccessiblePlayLists(int titleNumber);

    /*
     * Return a Table of All Play List Id's based on titleNumber
     */
    private native String[] getTableOfAllPlayLists(int titleNumber);

    public int[] getAccessiblePlayListIds() {

        if (mAccessiblePlayListIds == null) {
            int length = 0;

            String[] strPlayLists = getTableOfAccessiblePlayLists(mTitleNumber);

            // A null native table is treated as having no accessible play lists, which gives an
            // empty array.
            if (strPlayLists != null) {
                length = strPlayLists.length;
            }

            mAccessiblePlayListIds = new int[length];
            for (int i = 0; i < length; i++) {
                // For example, entry "10" becomes 10; a non-numeric entry throws
                // NumberFormatException.
                mAccessiblePlayListIds[i] = Integer.parseInt(strPlayLists[i]);
            }
        }

        return mAccessiblePlayListIds;
    }

    public boolean hasAutoPlayList() {
        return hasAutoStartFirstPlayList(mTitleNumber);
    }

    /*
     * Returns whether the title has an auto-start first play list
     */
    private native boolean hasAutoStartFirstPlayList(int titleNum);

    // Javadoc inherited
    public Locator getLocator() {
        return mLocator;
    }

    private static native int getServiceTypeNative(int titleNum);
    private static ServiceType getServiceType(int titleNum) {
        int titleType = 0;
        titleType = getServiceTypeNative(titleNum);
        // Native codes 0 to 3 map to HDMV_MOVIE, HDMV_INTERACTIVE, BDJ_MOVIE and BDJ_INTERACTIVE;
        // any other value gives a null type.
        switch (titleType) {
            case 0:
                return TitleType.HDMV_MOVIE;
            case 1:
                return TitleType.HDMV_INTERACTIVE;
            case 2:
                return TitleType.BDJ_MOVIE;
            case 3:
                return TitleType.BDJ_INTERACTIVE;
            default:
                return null;
        }
    }
}
