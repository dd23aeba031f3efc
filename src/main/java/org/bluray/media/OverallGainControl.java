/*
 * JMF GainControl subtype that adds no methods and exists only as a distinct overall-gain type.
 */
package org.bluray.media;

import javax.media.GainControl;

public interface OverallGainControl extends GainControl {
}
