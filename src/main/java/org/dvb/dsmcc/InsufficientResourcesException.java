package org.dvb.dsmcc;

public class InsufficientResourcesException extends DSMCCException
{
    public InsufficientResourcesException()
    {
        super();
    }

    public InsufficientResourcesException(String reason)
    {
        super(reason);
    }
}
