/*
 * Status event recording an NPT jump on a DSMCCStream: it stores the last value before the jump
 * and the first after it, and the getters return them unchanged.
 */
package org.dvb.dsmcc;

/**
* An event generated when there are discontinuities in the NPT values of a stream.
*/
public class NPTDiscontinuityEvent extends NPTStatusEvent
{
    public NPTDiscontinuityEvent(DSMCCStream source, long before, long after)
    {
       super(source);

       // Arguments arrive before then after; swapping them swaps what getLastNPT and getFirstNPT
       // report.
       mLast = before;
       mFirst = after;
    }

    /**
    * Returns the last NPT value before the discontinuity
    * @return A long value of the NPT in ms
    */
    public long getLastNPT()
    {
       return mLast;
    }


    /**
    * Returns the first NPT value after the discontinuity
    * @return A long value of the NPT in ms
    */
    public long getFirstNPT()
    {
       return mFirst;
    }

    private long mLast;
    private long mFirst;

}
