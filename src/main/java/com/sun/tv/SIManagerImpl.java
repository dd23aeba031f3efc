package com.sun.tv;

import com.syrafen.bluray.ti.TitleImpl;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.SIManager;
import javax.tv.service.Service;

import org.bluray.net.BDLocator;

// The services of a disc are its titles.
public class SIManagerImpl extends SIManager {

    // the title of a bd:// title, play list or play item locator (the current title when it names none)
    public Service getService( Locator locator ) throws InvalidLocatorException, SecurityException {
        BDLocator bdLocator = (BDLocator)locator;

        if ( bdLocator.isJarFileItem() || bdLocator.isSoundItem() ) {
            throw new InvalidLocatorException( locator, "Not a title locator" );
        }
        TitleImpl title = new TitleImpl( bdLocator );
        if ( title.getServiceType() == null ) {
            throw new InvalidLocatorException( locator, "No such title on the disc" );
        }
        return title;
    }
}
