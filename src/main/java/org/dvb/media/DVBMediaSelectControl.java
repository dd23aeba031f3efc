/*
 * Media select control that adds selection of service media components by Locator.
 */
package org.dvb.media;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.media.MediaSelectControl;
import javax.tv.service.selection.InsufficientResourcesException;
import javax.tv.service.selection.InvalidServiceComponentException;

public interface DVBMediaSelectControl extends MediaSelectControl {

    /**
     * InsufficientResourcesException is imported from javax.tv.service.selection, not the
     * org.dvb.dsmcc class of the same name.
     */
    public void selectServiceMediaComponents(Locator l)
        throws InvalidLocatorException, InvalidServiceComponentException,
        InsufficientResourcesException;

}
