/*
 * Holds a service domain reference in one of two forms, a locator with a carousel id or an NSAP
 * address, each with a path name. Fields the chosen constructor does not set keep their defaults,
 * null or -1, which is how callers tell the forms apart. There are no setters, so the values stay
 * as constructed.
 */
package org.dvb.dsmcc;

import org.davic.net.Locator;

/**
 * A ServiceXFRReference corresponds to the SelectServiceDomain & SelectObject
 * operations in DSMCC
 */
public class ServiceXFRReference
{
    /**
    * Constructor for a locator-based reference
    * @param aService The locator of the service
    * @param carouselId The carousel ID
    * @param pathName The pathName for the directory in the service
    */
    public ServiceXFRReference(Locator aService, int carouselId, String pathName)
    {
       mServiceLocator = aService;
       mCarouselId = carouselId;
       mPathName = pathName;
    }

    /**
    * Constructor for an NSAP-based reference
    * @param nsapAddress The service domain address as a NSAP Address
    * @param pathName The pathName for the directory in the service
    */
   public ServiceXFRReference(byte[] nsapAddress, String pathName) 
   {
      // The NSAP array is stored as given, so later changes by the caller show through
      // getNSAPAddress.
      mNSAPAddress = nsapAddress;
      mPathName = pathName;
   }

    /**
    * Gets the locator of the service.
    * Meaningful only when the reference was constructed with it
    * @return The service locator, or null
    */
    public Locator getLocator()
    {
       return mServiceLocator;
    }

    /**
     * Gets the carousel ID.
     * Meaningful only when the reference was constructed with it.
    * @return The carousel ID, or -1
    */ 
    public int getCarouselId()
    {
	// Returns -1 for a reference built from an NSAP address, since only the locator constructor
	// sets this field.
	return mCarouselId;
    }

    /**
	 * Return the pathName to the DSMCC ServiceDomain object or directory
	 * @return The path name given at construction
	 */   	 
	public String getPathName() 
    {
		return mPathName;
    }

	/**
	 * Return the NSAP address of the service Domain.
	 * @return The NSAP address, or null
	 */
	public byte[] getNSAPAddress() 
    {
		return mNSAPAddress;
    }

    private Locator mServiceLocator = null;
    /**
     * -1 marks a reference made without a carousel id.
     */
    private int mCarouselId = -1;
    private String mPathName = null;
	private byte[] mNSAPAddress = null;
}
