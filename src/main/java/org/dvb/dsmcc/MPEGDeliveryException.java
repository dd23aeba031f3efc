package org.dvb.dsmcc;

public class MPEGDeliveryException extends DSMCCException
{
    public MPEGDeliveryException()
    {
        super();
    }

    public MPEGDeliveryException(String reason)
    {
        super(reason);
    }
}
