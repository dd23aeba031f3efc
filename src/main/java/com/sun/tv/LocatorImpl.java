package com.sun.tv;

// A locator that is not a BDLocator; its external form is null (malformed) without a "scheme:" prefix.
public class LocatorImpl extends org.davic.net.Locator {

    public LocatorImpl( String url ) {
        super( url );
    }

    protected String normalize( String locator ) {
        if ( locator == null ) {
            return null;
        }
        int colon = locator.indexOf( ':' );
        if ( colon < 1 || !Character.isLetter( locator.charAt( 0 ) ) ) {
            return null;
        }
        for ( int i = 1; i < colon; i++ ) {
            char c = locator.charAt( i );
            if ( !Character.isLetterOrDigit( c ) && c != '+' && c != '-' && c != '.' ) {
                return null;
            }
        }
        return locator;
    }
}
