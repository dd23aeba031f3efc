package org.dvb.dsmcc;

public class NotLoadedException extends DSMCCException
{
    public NotLoadedException()
    {
        super();
    }

    public NotLoadedException(String reason)
    {
        super(reason);
    }
}
