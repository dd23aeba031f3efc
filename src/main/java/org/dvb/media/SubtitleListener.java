/*
 * Declares a listener whose one callback takes a plain EventObject.
 */
package org.dvb.media;

import java.util.EventListener;
import java.util.EventObject;

public interface SubtitleListener extends EventListener {

    public void subtitleStatusChanged(EventObject event);

}
