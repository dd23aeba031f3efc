/*
 * Mounts a JAR from the application cache as a service domain and exposes its directory. Each
 * attach overload keeps the BDLocator in mLocator and checks it. It then calls
 * attachServiceDomain, which asks native code whether the five-digit JAR name is listed and has
 * XletClassLoader attach the JAR, storing the returned mount point and the JAR id. detach reverses
 * this through detachServiceDomain. The static getURL relies on the static mAtteached flag, which
 * attach, detach and isAttached update.
 */
package org.dvb.dsmcc;

import com.syrafen.java.lang.XletClassLoader;

import java.io.FileNotFoundException;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.bluray.net.BDLocator;
import org.davic.net.InvalidLocatorException;
import org.davic.net.Locator;

/**
 * A ServiceDomain corresponds to 1 virtual file system and can be seen by a Java programmer as a single directory.
 * Attaching a ServiceDomain mounts the contents of a JAR file; the mount point
 * is available as a DSMCCObject.
 */
public class ServiceDomain
{
   public void attach(Locator aDVBService, int aCarouselId)
      throws InterruptedIOException, MPEGDeliveryException, DSMCCException
   {
      // Currently, only BDLocator is supported.
      if (aDVBService instanceof BDLocator) {
         // A non-BDLocator argument leaves mLocator as it was, so the checks below use the locator
         // from any earlier attach.
         mLocator = (BDLocator)aDVBService;
      }

      // If the title number indicated by the locator is valid(!= -1) and
      // the title number is not equal to the current running title,
      // DSMCCException() should be thrown.
      int titleNum = mLocator.getTitleNumber();
      // A title number of -1 skips the title check; any other value must be the running title,
      // tested natively.
      if(-1 != titleNum){
          if(!isCurrentRunningTitle(titleNum)){
              throw new DSMCCException("The locator does not refer the current running title.\n");
          }
      }

      // Locators naming a JAR file, playlist or sound item are refused here; the carousel id, not
      // the locator, selects the JAR.
      if (mLocator.isJarFileItem() || mLocator.isPlayListItem() || mLocator.isSoundItem()) {
          throw new DSMCCException();
      }

      // The mount point is set here.
      if (!attachServiceDomain(aCarouselId)) {
         throw new DSMCCException("There's no corresponding JAR file in AppCacheInfo.\n");
      }
   }

    //check whether title number is the same as current running title number
    private native boolean isCurrentRunningTitle(int titleNumber);

   private native boolean doesJARFileExistInAppCacheInfo(String jarFileName);

   private boolean attachServiceDomain(int jarFileId) {
       //make jarFile name by jarFileId
      String strJARFile = "00000" + jarFileId;
      // Pads the id to five digits by keeping the last five characters: 7 gives 000007 and then
      // 00007; 123456 gives 00000123456 and then 23456.
      strJARFile = strJARFile.substring(strJARFile.length() - 5);

      // If the specified JAR does not exist in AppCacheInfo ...
      if(!doesJARFileExistInAppCacheInfo(strJARFile)) {
          return false;
      }

      XletClassLoader xcl = XletClassLoader.getLoader();
      if (xcl != null) {
         // With no loader, mMountPoint keeps its earlier value and decides the result; otherwise
         // the loader's return value, null included, replaces it.
         mMountPoint = xcl.attachJar(jarFileId);
      }
      mJarFileId = jarFileId;

      return isAttached();
   }

   private boolean detachServiceDomain(int jarFileId) {
       //make jar file name by jarFileId
      String strJARFile = "00000" + jarFileId;
      strJARFile = strJARFile.substring(strJARFile.length() - 5);

      // If the specified JAR does not exist in AppCacheInfo ...
      if(!doesJARFileExistInAppCacheInfo(strJARFile)) {
          return false;
      }

      XletClassLoader xcl = XletClassLoader.getLoader();
      if (xcl != null) {
         // The mount point is cleared only when the loader reports a successful detach; the result
         // is true exactly when no mount point remains.
         if(xcl.detachJar(jarFileId)){
             mMountPoint = null;
         }
      }

      return !isAttached();
   }

   public void attach(Locator aLocator)
      throws InterruptedIOException, MPEGDeliveryException, DSMCCException 
   {
        if (aLocator instanceof BDLocator) {
           mLocator = (BDLocator)aLocator;
        }

       // A valid JAR file id is required.
       if(-1 == mLocator.getJarFileId()){
            throw new DSMCCException();
       }

	  // No title number is checked on this path; after requiring a JAR id other than -1, only
	  // playlist and sound items are refused, then the locator's own JAR id is attached.
	  if (mLocator.isPlayListItem() || mLocator.isSoundItem()) {
          throw new DSMCCException();
       }

      // The mount point is set here.
      if (!attachServiceDomain(mLocator.getJarFileId())) {
         throw new DSMCCException("There's no corresponding JAR file in AppCacheInfo.\n");
      }
   }

	/**
	 * Attach a service domain by NSAP address. Not supported; does nothing.
	 * 
	 * @param NSAPAddress The address of the service domain
	 * @exception DSMCCException if the address cannot be understood
	 * @exception MPEGDeliveryException on a delivery error
	 * @exception InvalidAddressException if the NSAPAddress is in an invalid
	 * form.
	 */
	public void attach(byte [] NSAPAddress)
		throws DSMCCException, InterruptedIOException, MPEGDeliveryException, InvalidAddressException
	{
	}

    /**
     * Detaches the Service Domain, so that its contents are no longer available.
     * @throws NotLoadedException if doesn't have mount point
     */
    public void detach()
        throws NotLoadedException
    {
        if (mMountPoint == null) {
            throw new NotLoadedException();
         }

       if (mLocator != null) {
           // The JAR id is the attached one, and the boolean result is ignored, so detach throws
           // nothing when detaching fails.
           detachServiceDomain(mJarFileId);
       }
    }

	/**
	 * Return the NSAP address of the service Domain.
	 * 
	 * @return always null
	 * @exception NotLoadedException is thrown if no DSM-CC service domain is
	 * attached to the ServiceDomain
	 */
	public byte [] getNSAPAddress()
		throws NotLoadedException
	{
		return null;
	}

    /**
     * Returns the URL of a file identified by a supplied locator.
     *
     * @param aLocator A BDLocator that identifies a file in the Service domain
     * @throws NotLoadedException If the ServiceDomain has not been attached
     * @throws InvalidLocatorException if the locator cannot be understood
     * @throws FileNotFoundException if the file indicated by the locator
     * does not exist
     */
    public static URL getURL(Locator aLocator)
	throws NotLoadedException, InvalidLocatorException, FileNotFoundException
    {
       BDLocator locator = null;
       // Anything that is not a BDLocator, null included, is rejected.
       if (aLocator instanceof BDLocator) {
          locator = (BDLocator)aLocator;
       } else {
          throw new InvalidLocatorException();
       }

       // This static flag is written by attach, detach and isAttached, so it reflects the last
       // instance on which one of them was called.
       if (!mAtteached) {
          // should be thrown NotLoadedException
          throw new NotLoadedException();
       }

       String path = locator.getPathSegments();

       if (path == null) {
          throw new InvalidLocatorException();
       } else {
          int jarId = locator.getJarFileId();
          String mJarId = Integer.toString(jarId);

          // The id is not padded here: JAR id 7 gives /JAR/7.jar.
          String mJarPath = "/JAR/" + mJarId + ".jar";

          //get an instance of xletClassLoader
          XletClassLoader xcl = XletClassLoader.getLoader();
          if (xcl != null) {
              // The entry lookup runs only when a loader exists; without one, no
              // FileNotFoundException is raised.
              Object mObj = xcl.findJarEntry(3, "/JAR/" + mJarId, mJarPath, path);
              if(mObj == null){
                  throw new FileNotFoundException();
              }
          }

          URL url = null;
          try {
              // The locator itself is the URL (a bd: URL); if it is not a valid URL the stack trace
              // is printed and null is returned.
              url = new URL(locator.toExternalForm());
          } catch (MalformedURLException e) {
              e.printStackTrace();
          }
          return url;
       }
    }

    /**
     * Indicates the mounted directory of the service domain, once it has been attached to.
     *
     * @return The DSMCCObject representing the mountpoint.
	 * null - service domain not currently mounted.
     */
     public DSMCCObject getMountPoint()
     {
         if(mMountPoint == null){
             return null;
         }

       // A new DSMCCObject is built on every call, so repeated calls return distinct instances for
       // the same mount point.
       return new DSMCCObject(mMountPoint);
     }

 /**
     * Indicates if a network is connected or not.
     * @return always true.
     */
    public boolean isNetworkConnectionAvailable()
    {
       return true;
    }

    /**
     * Checks if the service domain has a mount point (is attached).
     * @return Whether it has a mounted point.
     */
    public boolean isAttached()
    {
       // Besides answering, the call refreshes the static mAtteached flag that getURL reads.
       if (mMountPoint != null) {
          mAtteached = true;
       } else {
          mAtteached = false;
       }

       return (mMountPoint != null);
    }

    /**
    * Gets the Locator for the current ServiceDomain.
	* @return the locator of the currently mounted service domain
	*/
    public Locator getLocator()
    {
       return mLocator;
    }

    private BDLocator mLocator;
    /**
     * Path returned by XletClassLoader.attachJar; non-null means attached.
     */
    private String mMountPoint = null;
    /**
     * The id of the JAR attached last.
     */
    private int mJarFileId = -1;
    /**
     * Static and public, so every instance and outside code share one value.
     */
    public static boolean mAtteached = false;
}
