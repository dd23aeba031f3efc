/*
 * Video format event carrying the new DFC value, stored exactly as passed.
 */
package org.dvb.media;

public class DFCChangedEvent extends VideoFormatEvent {
    private int mNewDFC;

    public DFCChangedEvent(Object source, int newDFC) {
        super(source);
		mNewDFC = newDFC;
    }

	public int getNewDFC() {
		return mNewDFC;
	}

}
