/*
 * Checked exception with a no-argument constructor, declared by AppAttributes.getVersions.
 */
package org.dvb.application;

public class IllegalProfileParameterException extends Exception
{
	public IllegalProfileParameterException()
	{
		super();
	}
}
