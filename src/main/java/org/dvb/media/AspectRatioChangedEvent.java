/*
 * Video format event carrying the new aspect ratio value, stored exactly as passed.
 */
package org.dvb.media;

public class AspectRatioChangedEvent extends VideoFormatEvent {
    private int mNewRatio;

    public AspectRatioChangedEvent(Object source, int newRatio) {
        super(source);
		mNewRatio = newRatio;
    }

	public int getNewRatio() {
		return mNewRatio;
	}

}
