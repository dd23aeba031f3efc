/*
 * Immutable event that pairs a source with a media time and a numeric id, both fixed at
 * construction and returned as given.
 */
package org.davic.media;

import java.util.EventObject;

public class MediaTimeEvent extends EventObject
{
    private long mEventTime;
    private int mID;

    public MediaTimeEvent(Object source, long eventTime, int ID)
    {
        super(source);
        mEventTime = eventTime;
        mID = ID;
    }

    public int getEventId()
    {
        return mID;
    }

    public long getEventTime()
    {
        return mEventTime;
    }
}
