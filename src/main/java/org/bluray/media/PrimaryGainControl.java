/*
 * JMF GainControl subtype that adds no methods and exists only as a distinct primary-gain type.
 */
package org.bluray.media;

import javax.media.GainControl;

public interface PrimaryGainControl extends GainControl {
}
