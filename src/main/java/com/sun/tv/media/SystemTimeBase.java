/*
 * Gives nanoseconds since class loading, taken from the wall clock, so values step by 1,000,000
 * and jump if the system clock is reset.
 */
package com.sun.tv.media;

import javax.media.Time;
import javax.media.TimeBase;

// The system clock as a time base.
public class SystemTimeBase implements TimeBase {
    private static final long mOffset = System.currentTimeMillis();

    public Time getTime() {
        return new Time(getNanoseconds());
    }

    public long getNanoseconds() {
        return (System.currentTimeMillis() - mOffset) * 1000000L;
    }
}
