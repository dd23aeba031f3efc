package com.sun.net.www.protocol;

import com.sun.net.www.protocol.bd.Handler;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 *
 * StreamHandlerFactory creates the URL stream handler for the "bd"
 * protocol; "http", "https" and "file" are left to the JDK's own handlers.
 *
 */

public class StreamHandlerFactory implements URLStreamHandlerFactory {

    private static final boolean DEBUG = false;

    public URLStreamHandler createURLStreamHandler(String protocol) {
        if ( protocol.equalsIgnoreCase( "bd" ) ) {
            return new Handler();
        } else if ( protocol.equalsIgnoreCase( "http" ) ) {
            return null;
        } else if ( protocol.equalsIgnoreCase( "https" ) ) {
            return null;
        } else if ( protocol.equalsIgnoreCase( "file" ) ) {
            return null;
        } else {
            System.out.println("bdStreamHandlerFactory.createURLStreamHandler(): ERROR: Failed to create handler for protocol = " + protocol );
            return null;
        }
    }
}
