/*
 * Names a user preference permission; names match under BasicPermission rules, including trailing
 * wildcards.
 */
package org.dvb.user;

import java.security.BasicPermission;

public final class UserPreferencePermission extends BasicPermission
{
	public UserPreferencePermission(String name)
	{
		super(name);
	}
}
