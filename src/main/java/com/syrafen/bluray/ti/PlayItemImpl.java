/*
 * Represents one play item, identified by disc id, title number, play list id and play item id,
 * all of which are fixed at construction. Native code fetches its stream components afresh on each
 * getComponents call. Equality and hashing use those four identifiers, and a BD locator is built
 * from them on demand.
 */
package com.syrafen.bluray.ti;

import java.util.Date;

import javax.tv.locator.Locator;
import javax.tv.service.ServiceInformationType;
import javax.tv.service.navigation.ServiceComponent;

import org.bluray.net.BDLocator;
import org.bluray.ti.PlayItem;
import org.bluray.ti.TitleInformationType;
import org.davic.net.InvalidLocatorException;

public class PlayItemImpl implements PlayItem {
    private String mDiscId;
    private int mTitleNum;
    private int mPlayListID;
    private int mPlayItemId;
    /**
     * Creation time of this object, reported by getUpdateTime.
     */
    private Date mDate;
     
    public PlayItemImpl(String discId, int titleNum, int playListId, int playItemId) {
        super();
        mDiscId = discId;
        mTitleNum = titleNum;
        mPlayItemId = playItemId;
        mPlayListID = playListId;
        mDate = new Date(System.currentTimeMillis());
    }

    public ServiceComponent[] getComponents() {
        return getServiceComponent(mDiscId, mTitleNum, mPlayListID, mPlayItemId);
    }
    
    private native ServiceComponent[] getServiceComponent(String dicId, int titleNum, int playListID, int playItemID);

    public int hashCode() {
        // Shifts the ids into separate bit ranges before the XOR; e.g. a null disc, title 1, play
        // list 2 and item 3 give 0x100000 ^ 0x800 ^ 3 = 0x100803. Equal objects share all four
        // ids, so they hash alike.
        return (mDiscId == null ? 0 : mDiscId.hashCode()) ^ (mTitleNum << 20) ^ (mPlayListID << 10) ^ mPlayItemId;
    }

    public boolean equals(Object obj)  {
        if (obj==null) return false;
        if (this==obj) return true;
        if (!(obj instanceof PlayItemImpl)) return false;
        PlayItemImpl pItemImpl = (PlayItemImpl)obj;
        if ((mDiscId == null ? pItemImpl.mDiscId == null : mDiscId.equals(pItemImpl.mDiscId)) && mTitleNum == pItemImpl.mTitleNum
            && mPlayListID == pItemImpl.mPlayListID && mPlayItemId == pItemImpl.mPlayItemId) return true;
        return false;
    }

    // Javadoc inherited
    public Locator getLocator() {
        BDLocator locator = null;
        try {
            // Passes -1 and no component tags; if the locator is rejected, the stack trace is
            // printed and null is returned.
            locator = new BDLocator(mDiscId, mTitleNum, mPlayListID, mPlayItemId, -1, null);
        } catch (InvalidLocatorException e) {
            e.printStackTrace();
        }
       
        return locator;
    }


    // Javadoc inherited
    public ServiceInformationType getServiceInformationType() {
        return TitleInformationType.BD_ROM;
    }


    // Javadoc inherited
    public Date getUpdateTime() {
        return mDate;
    }
}
