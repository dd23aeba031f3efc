package com.sun.net.www.protocol.bd;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

 /**
  *
  * URL stream handler for the "bd" protocol; opens a BDURLConnection
  * to the object referenced by the URL.
  */

public class Handler extends URLStreamHandler {

    private static final boolean DEBUG = false;

    protected URLConnection openConnection( URL url ) throws IOException {
        return new BDURLConnection( url );
    }

    // A bd: locator's ":" marks no port (bd://1.PLAYLIST:00001.ITEM:2): all of it is kept as the path.
    protected void parseURL( URL url, String spec, int start, int limit ) {
        setURL( url, url.getProtocol(), "", -1, null, null, spec.substring( start, limit ), null, null );
    }

}
