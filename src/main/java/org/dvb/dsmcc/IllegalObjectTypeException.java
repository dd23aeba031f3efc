package org.dvb.dsmcc;

public class IllegalObjectTypeException extends DSMCCException
{
    public IllegalObjectTypeException()
    {
        super();
    }

    public IllegalObjectTypeException(String reason)
    {
        super(reason);
    }
}
