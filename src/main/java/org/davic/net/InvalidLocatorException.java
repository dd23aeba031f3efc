/*
 * Checked exception with no-argument and message constructors, distinct from javax.tv.locator's
 * class of the same name.
 */
package org.davic.net;

public class InvalidLocatorException extends Exception
{
    public InvalidLocatorException()
    {
        super();
    }

    public InvalidLocatorException(String reason)
    {
        super(reason);
    }
}
