package org.dvb.media;

import java.security.BasicPermission;
import java.security.Permission;

public class DripFeedPermission extends BasicPermission {
	private static final long serialVersionUID = 1L;

	public DripFeedPermission (String name) {
		super(name.equals("") ? "DripFeedPermission" : name);
	}

	public DripFeedPermission (String name, String actions) {
		super(name.equals("") ? "DripFeedPermission" : name);
	}

	public boolean implies (Permission permission) {
		if (permission == null)
			throw new NullPointerException();
		if (!(permission instanceof DripFeedPermission))
			return false;
		// Both permissions are DripFeedPermission type, and DripFeedPermission has no
		// concept of sensitive resources, so we return true.
		return true;
	}
}
