/*
 * Exposes secondary audio stream and language selection through SecondaryAudioControl, with every
 * query and selection done by native code and no state kept in Java. No user-interface component
 * is offered, so getControlComponent returns null.
 */
package com.syrafen.bluray.media;

import java.awt.Component;

import org.bluray.media.SecondaryAudioControl;
import org.bluray.media.StreamNotAvailableException;

public class SecondaryAudioControlImpl implements SecondaryAudioControl {

    public Component getControlComponent() {
        return null;
    }

    public native void selectLanguage(String language);
    public native String[] listAvailableLanguages();
    public native String getCurrentLanguage();
	public native String selectDefaultLanguage();
	public native int getCurrentStreamNumber();
	public native int[] listAvailableStreamNumbers();
	public native void selectStreamNumber(int streamNumber) throws StreamNotAvailableException;
	
}
