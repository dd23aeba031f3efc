package com.sun.tv;

import javax.tv.locator.Locator;
import javax.tv.locator.LocatorFactory;
import javax.tv.locator.MalformedLocatorException;
import javax.tv.service.SIManager;

import org.bluray.net.BDLocator;
import org.davic.net.InvalidLocatorException;

/**
 * This is the implementation for LocatorFactory.
 */
public class LocatorFactoryImpl extends LocatorFactory {

    /**
     * creates and returns a new Locator pointed to the supplied String
     * 
     * @throws MalformedLocatorException
     *                 if the locator is malformed
     */
    public Locator createLocator( String locatorString ) throws MalformedLocatorException {
        Locator locator = null;

        if ( locatorString == null ) {
            throw new NullPointerException();
        }

        // try a BDLocator first, falling back to a LocatorImpl
        try {
            locator = new BDLocator( locatorString );
        } catch ( InvalidLocatorException e ) {
            locator = null;
        }
        if ( locator == null || locator.toExternalForm() == null ) {
            locator = new LocatorImpl( locatorString );
        }
        if ( locator == null || locator.toExternalForm() == null ) {
            throw new MalformedLocatorException();
        } else {
            // Force the SIManager to be created
            SIManager.createInstance();

            return locator;
        }
    }

    /**
     * See Also: LocatorFactory.transformLocator( Locator )
     */
    public Locator[] transformLocator( Locator source ) 
    throws javax.tv.locator.InvalidLocatorException {
        Locator locator = null;
        if ( source == null ) {
            throw new NullPointerException();
        } else {
            try {
                locator = new BDLocator( source.toExternalForm() );
            } catch ( InvalidLocatorException e ) {
                locator = null;
            }
            if ( locator == null || locator.toExternalForm() == null ) {
                locator = new LocatorImpl( source.toExternalForm() );
            }
            if ( locator == null || locator.toExternalForm() == null ) {
                throw new javax.tv.locator.InvalidLocatorException( source, source.toExternalForm() );
            } else {
                return new Locator[] { locator };
            }
        }
    }
}
