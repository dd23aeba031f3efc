package org.dvb.dsmcc;

public class InvalidAddressException extends DSMCCException
{
    public InvalidAddressException()
    {
        super();
    }

    public InvalidAddressException(String reason)
    {
        super(reason);
    }
}
