/*
 * Video format event carrying the new active format value given at construction, stored unchecked.
 */
package org.dvb.media;

public class ActiveFormatDescriptionChangedEvent extends VideoFormatEvent {
    private int mNewFormat;

    public ActiveFormatDescriptionChangedEvent(Object source, int newFormat) {
        super(source);
		mNewFormat = newFormat;
    }

	public int getNewFormat() {
		return mNewFormat;
	}

}
