/*
 * Holds six independent read and write flags for three scopes: world, organisation and
 * application. All start false, and the constructor and setPermissions each overwrite all six at
 * once, so no single flag can be changed on its own. FileAttributes turns these flags into a bit
 * mask running from world read 0x20 down to application write 0x01, and rebuilds an instance from
 * such a mask when it reads attributes back.
 */
package org.dvb.io.persistent;

public class FileAccessPermissions {

	private boolean mReadWorldAccessRight = false;
	private boolean mWriteWorldAccessRight = false;
	private boolean mReadOrganisationAccessRight = false;
	private boolean mWriteOrganisationAccessRight = false;
	private boolean mReadApplicationAccessRight = false;
	private boolean mWriteApplicationAccessRight = false;
	
	public FileAccessPermissions(boolean ReadWorldAccessRight,
					boolean WriteWorldAccessRight,
					boolean ReadOrganisationAccessRight,
					boolean WriteOrganisationAccessRight,
					boolean ReadApplicationAccessRight,
					boolean WriteApplicationAccessRight)
	{
		mReadWorldAccessRight = ReadWorldAccessRight;
		mWriteWorldAccessRight = WriteWorldAccessRight;
		mReadOrganisationAccessRight = ReadOrganisationAccessRight;
		mWriteOrganisationAccessRight = WriteOrganisationAccessRight;
		mReadApplicationAccessRight = ReadApplicationAccessRight;
		mWriteApplicationAccessRight = WriteApplicationAccessRight;
	}
	
	public boolean hasReadWorldAccessRight() {
			return mReadWorldAccessRight;
	}

	public boolean hasWriteWorldAccessRight() {
			return mWriteWorldAccessRight;
	}

	public boolean hasReadOrganisationAccessRight() {
			return mReadOrganisationAccessRight;
	}

	public boolean hasWriteOrganisationAccessRight() {
			return mWriteOrganisationAccessRight;
	}

	public boolean hasReadApplicationAccessRight() {
			return mReadApplicationAccessRight;
	}

	public boolean hasWriteApplicationAccessRight() {
			return mWriteApplicationAccessRight;
	}

	/**
	 * Replaces every flag; to keep some of them, pass their current values from the getters.
	 */
	public void setPermissions(boolean ReadWorldAccessRight,
					boolean WriteWorldAccessRight,
					boolean ReadOrganisationAccessRight,
					boolean WriteOrganisationAccessRight,
					boolean ReadApplicationAccessRight,
					boolean WriteApplicationAccessRight)
	{
		mReadWorldAccessRight = ReadWorldAccessRight;
		mWriteWorldAccessRight = WriteWorldAccessRight;
		mReadOrganisationAccessRight = ReadOrganisationAccessRight;
		mWriteOrganisationAccessRight = WriteOrganisationAccessRight;
		mReadApplicationAccessRight = ReadApplicationAccessRight;
		mWriteApplicationAccessRight = WriteApplicationAccessRight;
	}
	
}
