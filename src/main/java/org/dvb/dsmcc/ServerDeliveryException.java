package org.dvb.dsmcc;

public class ServerDeliveryException extends DSMCCException
{
    public ServerDeliveryException()
    {
        super();
    }

    public ServerDeliveryException(String reason)
    {
        super(reason);
    }
}
