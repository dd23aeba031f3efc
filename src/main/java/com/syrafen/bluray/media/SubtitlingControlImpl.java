/*
 * Passes subtitle control calls to native code and turns the native subtitle type code into a
 * CodingType. Subtitle listeners are registered with the owning player rather than stored in this
 * control. Apart from the type mapping and the listener delegation, every member is a native
 * declaration, so stream, language, style, picture-in-picture mode and on/off state all live on
 * the native side.
 */
package com.syrafen.bluray.media;

import com.syrafen.javax.media.PlayerImpl;

import java.awt.Component;

import org.bluray.media.StreamNotAvailableException;
import org.bluray.media.SubtitleStyleNotAvailableException;
import org.bluray.media.SubtitlingControl;
import org.bluray.media.TextSubtitleNotAvailableException;
import org.bluray.ti.CodingType;
import org.dvb.media.SubtitleListener;

public class SubtitlingControlImpl implements SubtitlingControl {
    
    private PlayerImpl mPlayerImpl;
	
	public SubtitlingControlImpl(PlayerImpl playerImpl) {
		mPlayerImpl = playerImpl;
	}

	public Component getControlComponent() {
		return null;
	}
	
	/**
	 * The player keeps the registration, so adding and removing must go through the same player
	 * instance this control was built with.
	 */
	public void addSubtitleListener(SubtitleListener listener) {
		mPlayerImpl.addSubtitleListener(listener);
	}

	public void removeSubtitleListener(SubtitleListener listener) {
		mPlayerImpl.removeSubtitleListener(listener);
	}

	public native boolean setPipSubtitleMode(boolean pipMode);
	public native String getCurrentLanguage();
	
	/**
	 * The native code is read once and mapped. For example, 1 gives PRESENTATION_GRAPHICS and 2
	 * gives TEXT_SUBTITLE, while 0 or any other code yields null. Callers must therefore handle a
	 * null type.
	 */
	public CodingType getCurrentSubtitleType() {
        int subtitleType = currentSubtitleType();
    
        // Native type codes: 1 = presentation graphics, 2 = text subtitle
        if (subtitleType == 1) {
            return CodingType.PRESENTATION_GRAPHICS;
        } else if (subtitleType == 2) {
            return CodingType.TEXT_SUBTITLE;
        } else
            return null;
        
	}
	
	private native int currentSubtitleType();
	private native boolean isSubtitleTypeAvailable(int subtitleType);

	public native int getSubtitleStyle() throws TextSubtitleNotAvailableException, SubtitleStyleNotAvailableException ;
	public native boolean isPipSubtitleMode();
	public native String [] listAvailableLanguages();
	public native String selectDefaultLanguage();
	public native void selectLanguage(String language);
	public native void selectStreamNumber(int streamNumber) throws StreamNotAvailableException;
	public native void selectSubtitle(int subtitlingid) throws StreamNotAvailableException;
	public native void setSubtitleStyle(int styleid) throws TextSubtitleNotAvailableException, SubtitleStyleNotAvailableException ;
	
	public native boolean isSubtitlingOn();
	public native boolean setSubtitling(boolean subtitlingOn);
	
	public native int[] listAvailableStreamNumbers();
	public native int getCurrentStreamNumber();
	 
}
