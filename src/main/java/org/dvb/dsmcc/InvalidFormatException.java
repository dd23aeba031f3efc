package org.dvb.dsmcc;

public class InvalidFormatException extends DSMCCException
{
    public InvalidFormatException()
    {
        super();
    }

    public InvalidFormatException(String reason)
    {
        super(reason);
    }
}
