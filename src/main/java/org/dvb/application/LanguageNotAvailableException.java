/*
 * Checked exception with a no-argument constructor, declared by AppAttributes.getName(String).
 */
package org.dvb.application;

public class LanguageNotAvailableException extends Exception
{
	public LanguageNotAvailableException()
	{
		super();
	}
}
