package org.dvb.dsmcc;

public class NotEntitledException extends DSMCCException
{
    public NotEntitledException()
    {
        super();
    }

    public NotEntitledException(String reason)
    {
        super(reason);
    }
}
