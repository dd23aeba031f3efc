/*
 * DSMCCException subclass with only the implicit no-argument constructor.
 */
package org.dvb.dsmcc;

public class InvalidFormatException extends DSMCCException
{
}
