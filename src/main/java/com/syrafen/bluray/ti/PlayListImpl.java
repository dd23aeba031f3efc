/*
 * Represents one play list of a title on a disc, keyed by disc id, title number and play list id.
 * getPlayItems asks native code how many items the list holds and builds a PlayItemImpl for each
 * index. getFileName, getLocator, equals and hashCode all derive from the same three keys, and
 * several descriptive getters return null.
 */
package com.syrafen.bluray.ti;

import java.util.Date;

import javax.tv.locator.Locator;
import javax.tv.service.Service;
import javax.tv.service.ServiceInformationType;
import javax.tv.service.navigation.StreamType;

import org.bluray.net.BDLocator;
import org.bluray.ti.PlayItem;
import org.bluray.ti.PlayList;
import org.davic.net.InvalidLocatorException;

public class PlayListImpl implements PlayList {
    private static final boolean DEBUG = false;
    private String mDiscId;
    private int mTitleNumber;
    private int mPlayListId;
    private PlayItem[] mPlayItems;
    private Date mDate;

    public PlayListImpl(String discId, int titleNum, int playListId) {
        super();
        mDiscId = discId;
        mTitleNumber = titleNum;
        mPlayListId = playListId;
        // Creation time of this object, returned by getUpdateTime.
        mDate = new Date(System.currentTimeMillis());
    }

    private native int getPlayListId(int i);
    private native int getNumOfPlayItems(int i);

    public int getId() {
        return mPlayListId;
    }

    public int hashCode() {
        // Shifts the title number 16 bits so it seldom overlaps the play list id; e.g. a null
        // disc, title 1 and list 5 give 0x10005. This stays consistent with equals, which compares
        // the same three keys.
        return (mDiscId == null ? 0 : mDiscId.hashCode()) ^ (mTitleNumber << 16) ^ mPlayListId;
    }

    public boolean equals(Object obj)  {
        if (obj==null) return false;
        if (this==obj) return true;
        if (!(obj instanceof PlayListImpl)) return false;
        PlayListImpl pListImpl = (PlayListImpl)obj;
        if ((mDiscId == null ? pListImpl.mDiscId == null : mDiscId.equals(pListImpl.mDiscId)) && mTitleNumber == pListImpl.mTitleNumber
            && mPlayListId == pListImpl.mPlayListId) return true;
        return false;
    }

    // Javadoc inherited
    public String getFileName() {
        int PlayListId = 0;
        PlayListId = getId();
        // Example: id 42 gives "42", which is padded to "00042"; an id of five or more digits is
        // returned unchanged.
        String fileName = Integer.toString(PlayListId);
        if (fileName.length() < 5) {
            // pad with leading zeros to five digits
            return "00000".substring(0, 5 - Math.min(fileName.length(), 5)) + fileName;
        }
        return fileName;
    }

    // Javadoc inherited
    public PlayItem[] getPlayItems() {
        int numPlayItems =0;
        // The count is asked from native code on every call; a negative count makes the array
        // allocation throw NegativeArraySizeException.
        numPlayItems = getNumOfPlayItems(mPlayListId);

        mPlayItems = new PlayItemImpl[numPlayItems];

        for (int i = 0; i < numPlayItems; i++) {
            // Play item ids are the array indexes 0 to n-1, and each call replaces mPlayItems with
            // new objects.
            mPlayItems[i] = new PlayItemImpl(mDiscId,  mTitleNumber, mPlayListId, i);
        }
        return mPlayItems;
    }

    public Service getService() {
        return null;
    }

    // Javadoc inherited
    public StreamType getStreamType() {
        return null;
    }

    public String getAssociatedLanguage() {
        return null;
    }
    // Javadoc inherited
    public String getName() {
        return null;
    }


    // Javadoc inherited
    public ServiceInformationType getServiceInformationType() {
        return null;
    }


    // Javadoc inherited
    public Locator getLocator() {
        BDLocator locator = null;

        try {
            locator = new BDLocator(mDiscId,  mTitleNumber, mPlayListId);
        } catch (InvalidLocatorException e) {
            // an invalid locator yields null
        }

        return locator;
    }


    // Javadoc inherited
    public Date getUpdateTime() {
        return mDate;
    }

}
