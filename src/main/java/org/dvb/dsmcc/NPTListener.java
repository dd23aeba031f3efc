/*
 * Marker listener interface that declares no methods of its own.
 */
package org.dvb.dsmcc;

import java.util.EventListener;

public interface NPTListener extends EventListener
{
}
