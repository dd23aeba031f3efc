/*
 * Handles DVB media component selection for one player. It acts only when the player is a BDPlayer
 * whose own locator is a playlist item and the argument is a BDLocator; other cases return
 * silently. select reads "P:" component tags from the locator and selects those subtitle stream
 * numbers through a new SubtitlingControlImpl. add, remove and replace maintain a local Vector of
 * locators. add accepts a locator only if it names the current disc, title, playlist and play
 * item. Listener registration and getCurrentSelection are delegated to PlayerImpl, so the reported
 * selection comes from the player, not from the local Vector.
 */
package com.syrafen.dvb.media;

import com.syrafen.bluray.media.SubtitlingControlImpl;
import com.syrafen.bluray.ti.TitleImpl;
import com.syrafen.bluray.ti.selection.TitleContextImpl;
import com.syrafen.bluray.ti.selection.TitleManager;
import com.syrafen.javax.media.BDPlayer;
import com.syrafen.javax.media.PlayerImpl;

import java.util.Vector;

import org.bluray.ti.DiscManager;

public class DVBMediaSelectControlImpl implements
        org.dvb.media.DVBMediaSelectControl
{
    /**
     * Filled by add and emptied by remove. getCurrentSelection does not consult it.
     */
    private Vector mLocators = new Vector();
    private PlayerImpl mPlayerImpl;

    public DVBMediaSelectControlImpl(PlayerImpl playerImpl)
    {
        mPlayerImpl = playerImpl;
    }

    public void selectServiceMediaComponents(javax.tv.locator.Locator l)
            throws javax.tv.locator.InvalidLocatorException,
            javax.tv.service.selection.InvalidServiceComponentException,
            javax.tv.service.selection.InsufficientResourcesException
    {
        if (false == (mPlayerImpl instanceof BDPlayer))
            return;

        if (false == (l instanceof org.bluray.net.BDLocator))
            return;

        org.bluray.net.BDLocator bdLocator = (org.bluray.net.BDLocator) l;
        TitleContextImpl titleContext;
        BDPlayer bdPlayer = (BDPlayer) mPlayerImpl;

        // Checks the player's own locator, not the argument.
        if (false == bdPlayer.mBDLocator.isPlayListItem())
            return;

        // The cast requires the factory to be this implementation. A null factory or missing title
        // context makes the call a silent no-op.
        com.sun.tv.ServiceContextFactoryImpl scf = (com.sun.tv.ServiceContextFactoryImpl) javax.tv.service.selection.ServiceContextFactory
                .getInstance();

        if (null == scf)
            return;

        titleContext = scf.getTitleContextImpl();
        if (null == titleContext)
            return;

        // Components can only be selected while the player is started
        int state = bdPlayer.getState();
        // Unlike add and replace, which return silently when the player is not started, this
        // method throws.
        if (state != javax.media.Controller.Started)
        {
            throw new javax.tv.service.selection.InsufficientResourcesException();
        }

        // A "P:" tag selects a subtitle stream number
        String[] tags = bdLocator.getComponentTags();
        if (null != tags)
            for (int index = 0; index < tags.length; ++index)
            {
                String tag = tags[index];
                System.out
                        .println("DBBMediaSelectControlImpl.selectServiceMediaComponents "
                                + tag);
                // The stream number is whatever follows "P:" anywhere in the tag. For example,
                // "P:3" selects 3 and "xP:12" selects 12. Tags without "P:" are ignored, and
                // non-numeric text throws NumberFormatException.
                int i = tag.indexOf("P:");
                if (i >= 0)
                {
                    int stream = Integer.parseInt(tag.substring(i + 2));
                    // A fresh subtitling control is created for each matching tag.
                    SubtitlingControlImpl subtitlingControl = new SubtitlingControlImpl(
                            mPlayerImpl);
                    try
                    {
                        subtitlingControl.selectStreamNumber(stream);
                    }
                    catch (org.bluray.media.StreamNotAvailableException e)
                    {
                        // The error carries the whole locator. Streams selected by earlier tags in
                        // the loop stay selected.
                        throw new javax.tv.service.selection.InvalidServiceComponentException(
                                bdLocator);
                    }
                }
            }
    }

    public void select(javax.tv.locator.Locator component)
            throws javax.tv.locator.InvalidLocatorException,
            javax.tv.service.selection.InvalidServiceComponentException,
            javax.tv.service.selection.InsufficientResourcesException,
            java.lang.SecurityException
    {
        selectServiceMediaComponents(component);
    }

    public void select(javax.tv.locator.Locator[] components)
            throws javax.tv.locator.InvalidLocatorException,
            javax.tv.service.selection.InvalidServiceComponentException,
            javax.tv.service.selection.InsufficientResourcesException,
            java.lang.SecurityException
    {
        // Each locator of the array is applied in turn.
        if (null == components)
            return;

        for (int i = 0; i < components.length; ++i)
            selectServiceMediaComponents(components[i]);
    }

    public void add(javax.tv.locator.Locator component)
            throws javax.tv.locator.InvalidLocatorException,
            javax.tv.service.selection.InvalidServiceComponentException,
            javax.tv.service.selection.InsufficientResourcesException,
            java.lang.SecurityException
    {
        if (false == (mPlayerImpl instanceof BDPlayer))
            return;

        if (false == (component instanceof org.bluray.net.BDLocator))
            return;

        org.bluray.net.BDLocator bdLocator = (org.bluray.net.BDLocator) component;

        // Can't be a Video Clip
        if ((-1 == bdLocator.getTitleNumber())
                || (TitleImpl.TITLE_NUMBER_FIRST_PLAY == bdLocator.getTitleNumber()))
            throw new javax.tv.locator.InvalidLocatorException(bdLocator);

        BDPlayer bdPlayer = (BDPlayer) mPlayerImpl;

        if (false == bdPlayer.mBDLocator.isPlayListItem())
            return;

        int state = bdPlayer.getState();
        // When the player is not started, the locator is silently not recorded.
        if (state != javax.media.Controller.Started)
        {
            return;
        }

        // The locator must refer to the currently playing play item
        if (DiscManager.getDiscManager().getCurrentDisc().getId().equals(bdLocator
                .getDiscId())
                && TitleManager.getCurrentTitle() == bdLocator.getTitleNumber()
                && TitleManager.getCurrentPlayList() == bdLocator
                        .getPlayListId()
                && TitleManager.getCurrentPlayItem() == bdLocator
                        .getPlayItemId())
            mLocators.add(component);
        else
            throw new javax.tv.service.selection.InvalidServiceComponentException(
                    bdLocator);

    }

    public void remove(javax.tv.locator.Locator component)
            throws javax.tv.locator.InvalidLocatorException,
            javax.tv.service.selection.InvalidServiceComponentException,
            java.lang.SecurityException
    {
        if (false == (mPlayerImpl instanceof BDPlayer))
            return;

        if (false == (component instanceof org.bluray.net.BDLocator))
            return;

        org.bluray.net.BDLocator bdLocator = (org.bluray.net.BDLocator) component;

        // Can't be a Video Clip
        if ((-1 == bdLocator.getTitleNumber())
                || (TitleImpl.TITLE_NUMBER_FIRST_PLAY == bdLocator.getTitleNumber()))
            throw new javax.tv.locator.InvalidLocatorException(bdLocator);

        TitleContextImpl titleContext;
        BDPlayer bdPlayer = (BDPlayer) mPlayerImpl;

        if (false == bdPlayer.mBDLocator.isPlayListItem())
            return;

        com.sun.tv.ServiceContextFactoryImpl scf = (com.sun.tv.ServiceContextFactoryImpl) javax.tv.service.selection.ServiceContextFactory
                .getInstance();

        if (null == scf)
            return;

        titleContext = scf.getTitleContextImpl();
        if (null == titleContext)
            return;

        // Removes only the first equal entry. A locator that was never added leaves the Vector
        // unchanged.
        mLocators.remove(component);
    }

    public void replace(javax.tv.locator.Locator fromComponent,
            javax.tv.locator.Locator toComponent)
            throws javax.tv.locator.InvalidLocatorException,
            javax.tv.service.selection.InvalidServiceComponentException,
            javax.tv.service.selection.InsufficientResourcesException,
            java.lang.SecurityException
    {
        if (false == (mPlayerImpl instanceof BDPlayer))
            return;

        // Both locators are validated before the player state is checked. A non-BDLocator in
        // either position returns silently.
        if (false == (fromComponent instanceof org.bluray.net.BDLocator))
            return;

        org.bluray.net.BDLocator bdLocator = (org.bluray.net.BDLocator) fromComponent;

        // Can't be a Video Clip
        if ((-1 == bdLocator.getTitleNumber())
                || (TitleImpl.TITLE_NUMBER_FIRST_PLAY == bdLocator.getTitleNumber()))
            throw new javax.tv.locator.InvalidLocatorException(bdLocator);

        if (false == (toComponent instanceof org.bluray.net.BDLocator))
            return;

        bdLocator = (org.bluray.net.BDLocator) toComponent;

        // Can't be a Video Clip
        if ((-1 == bdLocator.getTitleNumber())
                || (TitleImpl.TITLE_NUMBER_FIRST_PLAY == bdLocator.getTitleNumber()))
            throw new javax.tv.locator.InvalidLocatorException(bdLocator);

        BDPlayer bdPlayer = (BDPlayer) mPlayerImpl;

        int state = bdPlayer.getState();
        if (state != javax.media.Controller.Started)
        {
            return;
        }

        // remove runs first, so if add rejects toComponent, fromComponent stays removed.
        remove(fromComponent);
        add(toComponent);
    }

    public void addMediaSelectListener(
            javax.tv.media.MediaSelectListener listener)
    {
        mPlayerImpl.addMediaSelectListener(listener);
    }

    public void removeMediaSelectListener(
            javax.tv.media.MediaSelectListener listener)
    {
        mPlayerImpl.removeMediaSelectListener(listener);
    }

    public javax.tv.locator.Locator[] getCurrentSelection()
    {
        return mPlayerImpl.getServiceContentLocators();
    }

    public java.awt.Component getControlComponent()
    {
        return null;
    }
}
