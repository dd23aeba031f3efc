/*
 * Base checked exception of this package, with no-argument and message constructors.
 */
package org.dvb.dsmcc;

public class DSMCCException extends Exception
{
    public DSMCCException()
    {
        super();
    }

    public DSMCCException(String reason)
    {
        super(reason);
    }
}
