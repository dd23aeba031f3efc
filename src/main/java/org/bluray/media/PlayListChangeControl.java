/*
 * Control that selects a play list by BDLocator or by PlayList and reports the current one as a
 * BDLocator.
 */
package org.bluray.media;

import javax.media.Control;
import javax.tv.locator.InvalidLocatorException;

import org.bluray.net.BDLocator;
import org.bluray.ti.PlayList;

public interface PlayListChangeControl extends Control {
    /**
     * The InvalidLocatorException here is the javax.tv.locator class, not org.davic.net's class of
     * the same name.
     */
    public void selectPlayList(BDLocator locator)
        throws InvalidPlayListException, InvalidLocatorException;

    public void selectPlayList(PlayList playList) throws InvalidPlayListException;

    public BDLocator getCurrentPlayList();
}
