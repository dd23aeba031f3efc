/*
 * Event pairing a changed DSMCCObject with its new version number, both returned exactly as passed
 * to the constructor.
 */
package org.dvb.dsmcc;

import java.util.EventObject;

public class ObjectChangeEvent extends EventObject
{
    private int mVersionNumber;

    public ObjectChangeEvent(DSMCCObject source, int aVersionNumber)
    {
       super(source);
       mVersionNumber = aVersionNumber;
    }

    public int getNewVersionNumber() {
       return mVersionNumber;
    }

    public Object getSource() {
       return source;
    }
}
