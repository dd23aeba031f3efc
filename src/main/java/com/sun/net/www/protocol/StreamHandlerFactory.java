package com.sun.net.www.protocol;

import com.sun.net.www.protocol.bd.Handler;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 *
 * StreamHandlerFactory creates the URL stream handlers for the "bd",
 * "http", "https" and "file" protocols.
 *
 */

public class StreamHandlerFactory implements URLStreamHandlerFactory {

    private static final boolean DEBUG = false;

    public URLStreamHandler createURLStreamHandler(String protocol) {
        if ( protocol.equalsIgnoreCase( "bd" ) ) {
            return new Handler();
        } else if ( protocol.equalsIgnoreCase( "http" ) ) {
            return new com.sun.net.www.protocol.http.Handler();
        } else if ( protocol.equalsIgnoreCase( "https" ) ) {
            return new sun.net.www.protocol.https.Handler();
        } else if ( protocol.equalsIgnoreCase( "file" ) ) {
            return new sun.net.www.protocol.file.Handler();
        } else {
            System.out.println("bdStreamHandlerFactory.createURLStreamHandler(): ERROR: Failed to create handler for protocol = " + protocol );
            return null;
        }
    }
}
