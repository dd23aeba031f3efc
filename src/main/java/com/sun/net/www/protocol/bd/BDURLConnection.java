package com.sun.net.www.protocol.bd;

import com.syrafen.javax.media.BDDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.media.MediaLocator;

import java.net.URLConnection;

/**
 * URLConnection for the "bd" protocol, acting as a bridge to the
 * BDDataSource.
 *
 */

public class BDURLConnection extends URLConnection {

    private BDDataSource bdDataSource = null;

    /**
     * Creates a BDDataSource for the content referenced by the URL.
     */
    public BDURLConnection( URL url ) {
        super( url );

        bdDataSource = new BDDataSource( new MediaLocator( url ) );
    }

    public void connect() throws IOException {
        bdDataSource.connect();
    }

    public String getContentType() {
        return bdDataSource.getContentType();
    }

    public InputStream getInputStream() throws IOException {
        if (!connected) {
            connect();
            connected = true;
        }
        return bdDataSource.getInputStream();
    }

}
