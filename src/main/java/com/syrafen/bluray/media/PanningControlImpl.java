package com.syrafen.bluray.media;

import com.syrafen.javax.media.PlayerImpl;

import java.awt.Component;

import org.bluray.media.PanningChangeEvent;
import org.bluray.media.PanningChangeListener;
import org.bluray.media.PanningControl;

 /**
 * <p>
 * An implementation of the PanningControl interface from BD-J.
 * </p><p>
 * Panning values are read and written through native methods. Every
 * change is reported to the player through notifyPanningChangeEvent.
 * </p>
 */

public class PanningControlImpl implements PanningControl {


    /**
     * The reference to the owning player.
     */
    private PlayerImpl mPlayerImpl;


    /**
     * <p>
     * Creates the control for the given player.
     * </p>
     * @param mp the player that receives the panning change events.
     */
    public PanningControlImpl(PlayerImpl mp)
    {
        mPlayerImpl = mp;
    }


    /**
     * <p> 
     * Returns the component of this control.
     * </p>
     *
     * @return null
     */
    public Component getControlComponent()
    {
        return null;
    }


    /**
     * <p>Registers for changes in panning.</p>
     *
     * @param listener PanningChangeListener to register

     */
    public void addPanningChangeListener(PanningChangeListener listener)
    {
        mPlayerImpl.addPanningChangeListener(listener);
        
    }


	/**
     * <p>Un-registers from changes in panning.</p>
     * 
     * @param listener PanningChangeListener to unregister
    */
    public void removePanningChangeListener(PanningChangeListener listener){
        mPlayerImpl.removePanningChangeListener(listener);
        
    }



    
    /**
     * <p>Sets left/right panning.
     * -1 (100% left) to 1 (100% right).</p>
     * 
     * @param b 
     */
    public void setLeftRight(float b)
    {
        if(b != getLeftRight())
        {
            nativeSetLeftRight(b); 
            mPlayerImpl.notifyPanningChangeEvent( new PanningChangeEvent(
                    this, getLeftRight(), getFrontRear()));
        }
    }
    public native void nativeSetLeftRight(float b);


    /**
     * <p>Sets front/rear panning.
     * -1 (100% front) to 1 (100% rear).</p>
     * 
     * @param f 
     */
    public void setFrontRear(float f)
    {
        if(f != getFrontRear())
        {
            nativeSetFrontRear(f); 
            mPlayerImpl.notifyPanningChangeEvent( new PanningChangeEvent(this, getLeftRight(), getFrontRear()));
        }
    }
    public native void nativeSetFrontRear(float f);


    /**
     * <p>Sets current left/right and front/rear panning positions.</p>
     *
     * @param x -1 (100% left) to 1 (100% right).
	 * @param y -1 (100% front) to 1 (100% rear).
     * 
     */
    public void setPosition(float x, float y)
    {
        if(x != getLeftRight() || y != getFrontRear())
        {
            nativeSetPosition(x, y); 
            mPlayerImpl.notifyPanningChangeEvent(
                    new PanningChangeEvent(this, getLeftRight(), getFrontRear()));
        }
    }
    public native void nativeSetPosition(float x, float y);


    /**
     * <p>
     * Get current front/rear panning.
     * -1 (100% front) to 1 (100% rear).
     * </p>
     *
     * @return b 
     */
    public native float getFrontRear();


    /**
     * <p>
     * Get current left/right panning.
     * -1 (100% left) to 1 (100% right).
     * </p>
     *
     * @return b 
     */
    public native float getLeftRight();

}
