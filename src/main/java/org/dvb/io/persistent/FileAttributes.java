package org.dvb.io.persistent;

import com.syrafen.java.io.nvs.FileSystem;
import com.syrafen.java.lang.SonicSecurityManager;
import com.syrafen.java.lang.XletClassLoader;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class FileAttributes {
	private static final boolean DEBUG = false;
	
	/**
	 * Priority value corresponding to a low priority for the file to be saved.
	 */
	public static final int PRIORITY_LOW = 1;
	/**
	 * Priority value corresponding to a medium priority for the file to be saved.
	 */
	public static final int PRIORITY_MEDIUM = 2;
	/**
	 * Priority value corresponding to a high priority for the file to be saved.
	 */
	public static final int PRIORITY_HIGH = 3;
	/**
	 * Constructs a FileAttributes instance initially assigned with given
	 * application permissions no world or organisation level permissions (i.e.
	 * <code>(false,false,false,false,PermissionIsRead,PermissionIsWrite)</code>),
	 * priority <code>PRIORITY_LOW</code> and no expiration date.
	 * @param PermissionIsRead open for read for the application
	 * @param PermissionIsWrite open for write for the application
	 */
	private FileAttributes(
		boolean PermissionIsRead,	// for this application
		boolean PermissionIsWrite	// for this application
	)
	{
		mFileAccessPermissions = new FileAccessPermissions(false, false, false, false, PermissionIsRead, PermissionIsWrite);
		mPriority = PRIORITY_LOW;
		mExpirationDate = null;
	}
	/**
	* Gets the date beyond which the file will be deleted. It might not be set, and thus contain an invalid date.
	* @return the created Date
	*/
	public Date getExpirationDate() {
		return mExpirationDate;
	}
	/**
	 * Sets the date beyond of which the file will be deleted. It might contain an invalid date to indicate that no
	 * expiration date has been set.
	 * @param ExpirationDate a Date indicating when the file will be deleted.
	 */
	public void setExpirationDate(Date ExpirationDate) {
		mExpirationDate = ExpirationDate;
	}
	/**
	* Gets the access permissions set on this file.
	* @return the permissions set.
	*/
	public FileAccessPermissions getPermissions() {
		return mFileAccessPermissions;
	}
	/**
	* Sets the access permissions to this file.
	* @param Permissions the new permissions for this file.
	*/
	public void setPermissions(FileAccessPermissions Permissions) {
		mFileAccessPermissions = Permissions;
	}
	/**
	* Returns the priority of deletion for this file. The priority is a user defined number based on predefined values.
	* PRIORITY_LOW for a low priority file. This file will be selected first if unloaded resources are needed,
	* PRIORITY_MEDIUM for a medium priority file. This is a value between PRIORITY_LOW and PRIORITY_HIGH.
	* PRIORITY_HIGH for a high priority file. This file will be selected last if unloaded resources are needed.
	*  @return the priority set for this file.
	*/
	public int getPriority() {
		return mPriority;
	}
	/**
	* Sets the priority of deletion for this file. The priority is a user defined number based on predefined values.
	* PRIORITY_LOW for a low priority file. This file will be selected first if unloaded resources are needed,
	* PRIORITY_MEDIUM for a medium priority file. This is a value between PRIORITY_LOW and PRIORITY_HIGH.
	* PRIORITY_HIGH for a high priority file. This file will be selected last if unloaded resources are needed.
	* @param Priority the priority to set for this file.
	*/
	public void setPriority(int Priority) {
		mPriority = Priority;
	}
	/**
	 * Sets the specified file attributes to a given existing or non existing file.
	 * The file need not exist.
	 * @param fileAttributes the attributes to apply.
	 * @param file file to which the given attributes will be applied.
	 * @throws SecurityException if the function tries to access attributes of
	 * files without correct rights.
	 * @throws IOException if an error occurs while accessing the underlying
	 * persistent storage.
	 */
	public static void setFileAttributes (
		FileAttributes fileAttributes, File file
	)
		throws IOException,
			SecurityException
	{

		
		int OID = 0;
		short AID = 0;		
		XletClassLoader xcl = XletClassLoader.getLoader();
		if (xcl != null)
		{
			SecurityManager sm = xcl.getSecurityManager();
			if (sm instanceof SonicSecurityManager)
			{
				SonicSecurityManager ssm = (SonicSecurityManager)sm;
				OID = ssm.getOID();
				AID = ssm.getAID();					
			} 
		}
		
		FileAccessPermissions p = fileAttributes.getPermissions();
		int flags = (p.hasReadWorldAccessRight() ? 0x20 : 0 ) |
					(p.hasWriteWorldAccessRight() ? 0x10 : 0 ) |
					(p.hasReadOrganisationAccessRight() ? 0x08 : 0 ) |
					(p.hasWriteOrganisationAccessRight() ? 0x04 : 0 ) |
					(p.hasReadApplicationAccessRight() ? 0x02 : 0 ) |
					(p.hasWriteApplicationAccessRight() ? 0x01 : 0 ) ;
				
		switch(	FileSystem.setAttributes(
						file.getAbsolutePath(),
						OID,
						AID,
						flags	))
		{
			case 1:
				throw new IOException("setFileAttributes(\"" + file.getName() + "\")");
			case 2:
				throw new SecurityException("setFileAttributes(\"" + file.getName() + "\")");
		} 
	}

	/**
	 * Gets the file attributes of a given existing or non existing file.
	 * The attributes of the root directory cannot be read.
	 * @param file file whose attributes have to be given back, or null.
	 * @return the attributes of the file, or null if file is null.
	 * @throws SecurityException if the function tries to access attributes of files without correct rights.
	 * @throws IOException if an error occurs while accessing the underlying persistent storage
	 */
	public static FileAttributes getFileAttributes (
		File file
	)
		throws SecurityException,
			IOException
	{
		
		if (file == null) {
			return null;
		}

		if(		file.getName().equalsIgnoreCase("\\") || 
				file.getName().equalsIgnoreCase("/") || 
				file.getName().equalsIgnoreCase("")) {
			throw new SecurityException("FileAttributes.getFileAttributes Exception: Attempt to access root directory failed.");
		}

		
		int OID = 0;
		short AID = 0;		
		XletClassLoader xcl = XletClassLoader.getLoader();
		if (xcl != null)
		{
			SecurityManager sm = xcl.getSecurityManager();
			if (sm instanceof SonicSecurityManager)
			{
				SonicSecurityManager ssm = (SonicSecurityManager)sm;
				OID = ssm.getOID();
				AID = ssm.getAID();					
			} 
		}		
		int flag = FileSystem.getAttributes(file.getAbsolutePath(), OID, AID);
		if (flag == -1) {
			throw new IOException("getFileAttributes(\"" + file.getName() + "\")");
		}
		// requires at least one read bit (0x2A)
		if ((flag & 0x2A) == 0) {
			throw new SecurityException();
		}
		
		// instantiate our FileAttributes and set the access rights.
		boolean PermissionIsRead = file.canRead();
		boolean PermissionIsWrite = file.canWrite();
		
		FileAttributes attributes = new FileAttributes(PermissionIsRead, PermissionIsWrite);
		// the permissions stored for the file are those given back
		attributes.setPermissions(new FileAccessPermissions((flag & 0x20) != 0, (flag & 0x10) != 0,
			(flag & 0x08) != 0, (flag & 0x04) != 0, (flag & 0x02) != 0, (flag & 0x01) != 0));
		
		// returns a new FileAttributes instance with values set.
		return attributes;
	}
	


	private FileAccessPermissions mFileAccessPermissions;
	private int mPriority;
	private Date mExpirationDate;
}
