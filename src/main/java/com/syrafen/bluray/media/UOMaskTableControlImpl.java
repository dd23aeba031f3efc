/*
 * Reports which user operations are masked by reading the mask table from native code as a boolean
 * array. Mask-table listener registration is handed to the owning player, and this control offers
 * no user-interface component.
 */
package com.syrafen.bluray.media;

import com.syrafen.javax.media.PlayerImpl;

import java.awt.Component;

import org.bluray.media.UOMaskTableControl;
import org.bluray.media.UOMaskTableListener;

public class UOMaskTableControlImpl implements UOMaskTableControl {
	
	private PlayerImpl mPlayerImpl;
	
	public UOMaskTableControlImpl(PlayerImpl playerImpl) {
		mPlayerImpl = playerImpl;
	}

	public Component getControlComponent() {
		return null;
	}
	
	public void addUOMaskTableEventListener(UOMaskTableListener listener)
	{
		mPlayerImpl.addUOMaskTableEventListener(listener);
	}
    
    public void removeUOMaskTableEventListener(UOMaskTableListener listener)
    {
    	mPlayerImpl.removeUOMaskTableEventListener(listener);
    }
    
    public native boolean[] getMaskedUOTable();

}
