/*
 * Base for this package's format-change events; holds only the source.
 */
package org.dvb.media;

import java.util.EventObject;

public class VideoFormatEvent extends EventObject {

    public VideoFormatEvent(Object source) {
        super(source);
    }

}
