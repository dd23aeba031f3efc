/*
 * DSMCCException subclass with only a no-argument constructor, so it carries no message.
 */
package org.dvb.dsmcc;

public class NothingToAbortException extends DSMCCException
{
    public NothingToAbortException()
    {
        super();
    }
}
