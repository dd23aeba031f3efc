/*
 * Event carrying a new NPTRate for a DSMCCStream source; the rate is kept exactly as given, null
 * included, and returned by getRate, while getSource returns the stream.
 */
package org.dvb.dsmcc;

import java.util.EventObject;

/**
 * NPTRateChange Event is sent when the stream play rate changes.
 * It holds the new playback rate of a stream.
 */
public class NPTRateChangeEvent extends EventObject
{
    public NPTRateChangeEvent(DSMCCStream source, NPTRate rate)
    {
       super(source);
       mRate = rate;
    }

    /**
    * Gets the object that this event relates to.
    * @return The object that this event relates.
    */
    public Object getSource()
    {
       return source;
    }


    /**
    * Gets the new stream play rate.
    * @return The new stream play rate that this event 
    * corresponds to.
    */
    public NPTRate getRate()
    {
       return mRate;
    }

    private NPTRate mRate;
}
