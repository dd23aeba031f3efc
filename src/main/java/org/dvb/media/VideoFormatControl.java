/*
 * Marker control interface that declares nothing beyond JMF Control.
 */
package org.dvb.media;

import javax.media.Control;

public interface VideoFormatControl extends Control {

}
