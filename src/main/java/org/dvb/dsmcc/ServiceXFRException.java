/*
 * DSMCCException wrapping a new ServiceXFRReference built from its constructor arguments, either a
 * locator, carousel id and path or an NSAP address and path; getServiceXFR returns that reference.
 */
package org.dvb.dsmcc;

import org.davic.net.Locator;

public class ServiceXFRException extends DSMCCException
{
    public ServiceXFRException(Locator aService, int carouselId, String pathName)
    {
       mServiceXFR = new ServiceXFRReference(aService, carouselId, pathName);
    }

    public ServiceXFRException(byte[] NSAPAddress, String pathName)
    {
       mServiceXFR = new ServiceXFRReference(NSAPAddress, pathName);
    }

   /**
    * Returns the ServiceXFRReference associated with the error.
    * @return The ServiceXFRReference on which the ServiceDomain was being
    * mounted.
    */
    public ServiceXFRReference getServiceXFR() 
    {
       return mServiceXFR;
    }

	private ServiceXFRReference mServiceXFR;
}
