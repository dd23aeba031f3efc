/*
 * DSMCCException subclass with only a no-argument constructor, so it carries no message.
 */
package org.dvb.dsmcc;

public class NotLoadedException extends DSMCCException
{
    public NotLoadedException()
    {
        super();
    }
}
