/*
 * Models a screen device that one client at a time can reserve, and that scores candidate
 * configurations against templates. Ownership is a single activeClient guarded by the device's
 * monitor. reserveDevice takes a free device at once, or asks the current owner through
 * requestRelease and restores it if refused. releaseDevice gives the device up, with a per-thread
 * counter stopping nested calls. Configuration and resource-status listeners are kept as
 * HEventMulticaster chains and reached through the protected notify methods. getMatchStrength
 * turns each template preference into either rejection (-1) or added strength, and the
 * getBestConfig overloads keep the strongest result.
 */
package org.havi.ui;

import com.renvira.havi.ui.ExtendedScreen;
import com.renvira.havi.ui.HaviToolkit;

import java.awt.Dimension;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;
import org.davic.resources.ResourceServer;
import org.davic.resources.ResourceStatusEvent;
import org.davic.resources.ResourceStatusListener;
import org.havi.ui.event.HScreenConfigurationEvent;
import org.havi.ui.event.HScreenConfigurationListener;
import org.havi.ui.event.HScreenDeviceReleasedEvent;
import org.havi.ui.event.HScreenDeviceReservedEvent;

/**
 * A configurable screen device is represented by an instance of the abstract 
 * class <code>HScreenDevice</code>. and can be configured using 
 * <code>HScreenConfigurations</code>. Any <code>HScreenConfiguration</code> 
 * must correspond to a particular <code>HScreenDevice</code>, however, an 
 * <code>HScreenDevice</code>may allow a choice of configurations.
 * 
 */
public class HScreenDevice implements ResourceProxy, ResourceServer {

    // ReSourceListener stuff -------------------
    private ResourceStatusListener rsListeners = null;

    // HScreenConfigurationListener stuff -------------------
    private HScreenConfigurationListener scListeners = null;

    /**
     * The current owner, or null when the device is free. It is written only inside synchronized
     * (this) in reserveDevice and releaseDevice, while getClient reads it without locking.
     */
    private ResourceClient activeClient = null;
    private boolean alreadyRequestedReleaseActiveClient = false;
    /**
     * When true, reserveDevice prints each step to standard output; those messages call
     * client.getClass(), so a null client throws only while tracing is on.
     */
    private boolean DEBUG = false;

    HScreenDevice() {
    }

    /**
     * Retrieves the <code>HScreenDevice</code> unique identification string 
     * associated with this screen device.
     * @return <code>null</code> always
     */
    public String getIDstring() {
        return null;
    }

    /**
     * Adds an <code>HScreenConfigurationListener</code> to receive events 
     * when the current screen configuration is changed or made invalid.
     */
    public void addScreenConfigurationListener(HScreenConfigurationListener hscl) {
        // HEventMulticaster.add returns the new chain head, which has to be stored back; the field
        // stays null until the first listener is added.
        scListeners = HEventMulticaster.add(scListeners, hscl);
    }

    /**
     * Adds an <code>HScreenConfigurationListener</code> to receive events 
     * when the current screen configuration is changed to one that doesn't
     * satisfy the particular template provided. Generation of an 
     * <code>HScreenConfigurationEvent</code> occurs even when the current
     * configuration can't be set to reflect the provided template because 
     * current resources are allocated to an application running at a higher 
     * or equal priority.
     */
    public void addScreenConfigurationListener(HScreenConfigurationListener hscl, HScreenConfigTemplate hsct) {
        // The template travels with the listener into the multicaster chain.
        scListeners = HEventMulticaster.add(scListeners, hscl, hsct);
    }

    /**
     * Removes <code>HScreenConfigurationListener</code> from receiving 
     * events.
     */
    public void removeScreenConfigurationListener(HScreenConfigurationListener hscl) {
        scListeners = HEventMulticaster.remove(scListeners, hscl);
    }


    /**
     * This is a convenience method which returns the aspect ratio of the 
     * <code>HScreenDevice</code>. This information is also be included in the 
     * configurations for the <code>HScreenDevices</code> (graphics, video 
     * and background). However, some Applications may not want to use an 
     * <code>HScreenConfiguration</code> but simply query for an aspect ratio.
     * @return <code>null</code> always
     */
    public Dimension getScreenAspectRatio() {
        return null;
    }

    /**
     * This method must be called by the application in order for that 
     * application to reserve the screen device resource - that is, for that 
     * application to be able to set a configuration on the screen device. 
     * When an application no longer requires the access provided by 
     * successfully reserving the <code>HscreenDevice</code>, it should ensure 
     * that application calls <code>releaseDevice()</code>. If ownership of 
     * the screen device cannot be obtained then this method will return 
     * <code>false</code>. If the requesting application already owns the 
     * device then the method will return <code>true</code>. For more 
     * information, please see the Resource Control section of the MHP 
     * Specification.
     * @param client A resource client representing the resource owner.
     * @return <code>true</code> if the call succeeds.  <code>true</code> if 
     * the application already owns the device.  <code>false</code> if 
     * ownership of the screen device cannot be obtained.
     */
    public boolean reserveDevice(ResourceClient client) {
        // if they are already the owner then reserve them
        // else ask the current owner to relinquish (requestRelease(...)) control
        // if that is OK then let the new client reserve the device

        synchronized (this) {
            if (DEBUG) {
                System.out.println("Request to reserve device (" + this.getClass().getName() + ") for client (" + client.getClass().getName() + ")");
            }

            // There is no current active client so just reserve for the new one
            if (activeClient == null) {
                if (DEBUG) {
                    System.out.println("activeClient is null - notifying listeners");
                }
                // A free device is taken at once, and the reserved event goes out while this
                // thread still holds the device lock.
                activeClient = client;

                notifyResourceReserved();

                return true;
            }
            // the new client is already the active one, so they can have it
            else if (activeClient.equals(client)) {
                if (DEBUG) {
                    System.out.println("activeClient is requested client");
                }

                return true;
            }
            // Some other client has control already
            else {
                if (DEBUG) {
                    System.out.println("Asking activeClient (" + activeClient.getClass().getName() + ") to release device...");
                }

                // ask for release
                ResourceClient originalactiveClient = activeClient;
                // Cleared during the negotiation, so getClient, which does not lock, sees null
                // while requestRelease runs.
                activeClient = null;

                // check if release is OK
                if (originalactiveClient.requestRelease(this, client)) {
                    if (DEBUG) {
                        System.out.println("activeClient released device");
                    }

                    originalactiveClient.release(this);
                    originalactiveClient.notifyRelease(this);
                    // give to the new guy
                    if (DEBUG) {
                        System.out.println("New client reserved device - notifying listeners");
                    }

                    activeClient = client;
                    // Reserved-event listeners run only after activeClient already names the new
                    // owner.
                    notifyResourceReserved();
                    return true;
                }

                // The owner wont release so dont actually reserve for the client
                if (DEBUG) {
                    System.out.println("activeClient (" + originalactiveClient.getClass().getName() + ") won't release device");
                }
                // On refusal the original owner is restored, leaving the state as it was before
                // the call, and no event is sent.
                activeClient = originalactiveClient;
                return false;
            }
        } // sync
    }

    /**
     * This method should be called by the application when it no longer 
     * requires the access provided by reserving the device. Failure to 
     * release the resource may prevent other applications from obtaining 
     * access to it. Releasing the device allows another application to 
     * configure and use the device. For more information, please see the 
     * Resource Contol Section of this specification.
     */
    public void releaseDevice() {
        synchronized (this) {
            // The per-thread counter makes a releaseDevice call on this thread, made while an
            // outer one is still running, such as from a client callback it triggers, return
            // without doing anything.
            if (getRecursion() == 0) {
                increaseRecursion();
                try {
                if (null != activeClient) {
                    // Here the owner itself is passed as the second argument of requestRelease,
                    // whereas reserveDevice passes the requesting client there.
                    if (activeClient.requestRelease(this, activeClient)) {
                        activeClient.release(this);
                        activeClient.notifyRelease(this);
                        activeClient = null;
                        notifyResourceReleased();
                    } else {
                        // If the owner refuses, the device is still released when the owner's
                        // class was loaded by the calling thread's context class loader; otherwise
                        // the owner keeps the device and no event is sent.
                        ClassLoader activeClientClassLoader = activeClient.getClass().getClassLoader();
                        // if activeClient wants to keep the device, see if we belong to it
                        if (activeClientClassLoader == Thread.currentThread().getContextClassLoader()) {
                            // the caller belongs to the owning client, so release anyway
                            activeClient.release(this);
                            activeClient.notifyRelease(this);
                            activeClient = null;
                            notifyResourceReleased();
                        }
                    }
                }
                } finally {
                // Reached on every normal path, including when there is no owner, so the counter
                // returns to zero for this thread's next call.
                decreaseRecursion();
                }
            }
        }
    }
    /**
     * One counter per thread, starting at 0; it is stored as an Integer because this ThreadLocal
     * is untyped.
     */
    private static ThreadLocal recursion = new ThreadLocal() {
        protected synchronized Object initialValue() {
            return new Integer(0);
        }
    };
    /**
     * Weight added for each satisfied preference. At 0x10000 (65536) it outweighs the impact bonus
     * 127 - impact, which is at most 255 per preference and 765 for all three. So a configuration
     * satisfying more preferences always outranks one satisfying fewer, and impacts only break
     * ties.
     */
    static final int STRENGTH_INCREMENT = 0x10000;

    private static int getRecursion() {
        return ((Integer) recursion.get()).intValue();
    }

    private void increaseRecursion() {
        int current = getRecursion();
        recursion.set(new Integer(current + 1));
    }

    private void decreaseRecursion() {
        int current = getRecursion();
        // Guards against going below zero when a decrease has no matching increase.
        if (current > 0) {
            recursion.set(new Integer(current - 1));
        }
    }

    /**
     * This method (where ResourceClient is always an 
     * <code>HScreenDevice</code>) gets the reference of the owner of the 
     * <code>HScreenDevice</code> (if there is one.) The reference is returned 
     * in a variable of type <code>ResourceClient</code>. This may provide 
     * more information about the owning client (e.g. via the 
     * <code>HresourceClient</code> interface). If there is currently no owner 
     * of the device then <code>null</code> is returned.
     * @return The <code>ResourceClient</code> which owns the resource, or 
     * 	<code>null</code> if there currently is no owner.
     */
    public ResourceClient getClient() {
        return activeClient;
    }

    /**
     * Add a listener for <code>ResourceStatusEvents</code>.
     * @param listener the listener to be added
     */
    public void addResourceStatusEventListener(ResourceStatusListener listener) {
        rsListeners = HEventMulticaster.add(rsListeners, listener);
    }

    /**
     * Remove a listener for <code>ResourceStatusEvents</code>
     * @param listener the listener to be removed.
     */
    public void removeResourceStatusEventListener(ResourceStatusListener listener) {
        rsListeners = HEventMulticaster.remove(rsListeners, listener);
    }

    /**
     * Scores every configuration against one template and keeps the highest non-negative score.
     * Ties keep the earliest configuration, since only a strictly greater score replaces it. An
     * empty array, or one where every configuration is rejected, gives null.
     */
    HScreenConfiguration getBestConfig(HScreenConfiguration[] hsca, HScreenConfigTemplate  hsct) {
        HScreenConfiguration bestConfiguration = null;
        int bestMatch = -1;

        for (int c = 0; c < hsca.length; c++) {
            int s = getMatchStrength(hsca[c], hsct);
            if(s != -1) {
                if (bestConfiguration == null || s > bestMatch) {
                    bestConfiguration = hsca[c];
                    bestMatch = s;
                }
            }
        }
        return bestConfiguration;
    }

    /**
     * Templates are tried in array order and the first one that selects anything wins, so later
     * templates serve only as fallbacks, never as tie-breakers.
     */
    HScreenConfiguration getBestConfig(HScreenConfiguration[] hsca, HScreenConfigTemplate[] hscta) {
        for (int t = 0; t < hscta.length; t++) {
            HScreenConfiguration hsc = getBestConfig(hsca, hscta[t]);
            if(hsc != null) {
                return hsc;
            }
        }
        return null;
    }

    /**
     * Each preference not set to DONT_CARE either rejects the configuration with -1 or, when
     * satisfied at PREFERRED, or PREFERRED_NOT for the non-impact preferences, adds
     * STRENGTH_INCREMENT. Example: INTERLACED_DISPLAY PREFERRED plus PIXEL_RESOLUTION PREFERRED,
     * scored against an interlaced configuration with a different resolution, gives 0x10000.
     */
    protected int getMatchStrength(HScreenConfiguration hsc, HScreenConfigTemplate hsct) {
        int strength = 0;
        // The owning screen supplies the impact and alignment figures, so hsc must belong to an
        // ExtendedScreenDevice; getScreenDevice throws for configurations of any other kind.
        ExtendedScreen screen = hsc.getScreenDevice().getScreen();

        int p;

        p = hsct.getPreferencePriority(HScreenConfigTemplate.ZERO_GRAPHICS_IMPACT);
        if (p != HScreenConfigTemplate.DONT_CARE) {
            // For impact preferences only REQUIRED, which demands an impact of 0, and PREFERRED,
            // which adds the increment plus 127 - impact, have any effect; lower impact scores
            // higher. Example: impact 0 adds 0x10000 + 127, and impact 10 adds 0x10000 + 117.
            byte impact = screen.getGraphicsImpact(hsc);
            if (p == HScreenConfigTemplate.REQUIRED && impact != 0) {
                return -1;
            }
            if (p == HScreenConfigTemplate.PREFERRED) {
                strength += STRENGTH_INCREMENT + (127 - impact);
            }
        }
        p = hsct.getPreferencePriority(HScreenConfigTemplate.ZERO_VIDEO_IMPACT);
        if (p != HScreenConfigTemplate.DONT_CARE) {
            byte impact = screen.getVideoImpact(hsc);
            if (p == HScreenConfigTemplate.REQUIRED && impact != 0) {
                return -1;
            }
            if (p == HScreenConfigTemplate.PREFERRED) {
                if(hsc instanceof HStillImageBackgroundConfiguration && HVideoDevice.NOT_CONTRIBUTING != null) {
                    return -1;
                }
                strength +=  STRENGTH_INCREMENT + (127 - impact);
            }
        }
        p = hsct.getPreferencePriority(HScreenConfigTemplate.ZERO_BACKGROUND_IMPACT);
        if (p != HScreenConfigTemplate.DONT_CARE) {
            byte impact = screen.getBackgroundImpact(hsc);
            if (p == HScreenConfigTemplate.REQUIRED && impact != 0) {
                return -1;
            }
            if (p == HScreenConfigTemplate.PREFERRED) {
                strength += STRENGTH_INCREMENT + (127 - impact);
            }
        }
        p = hsct.getPreferencePriority(HScreenConfigTemplate.INTERLACED_DISPLAY);
        if (p != HScreenConfigTemplate.DONT_CARE) {
            // REQUIRED and REQUIRED_NOT reject on a mismatch, while PREFERRED and PREFERRED_NOT
            // add exactly one increment on agreement, with no partial bonus.
            boolean present = hsc.getInterlaced();
            if((p == HScreenConfigTemplate.REQUIRED && !present) ||
            (p == HScreenConfigTemplate.REQUIRED_NOT && present)) {
                return -1;
            }
            if((p == HScreenConfigTemplate.PREFERRED && present)  ||
            (p == HScreenConfigTemplate.PREFERRED_NOT && !present)) {
                strength += STRENGTH_INCREMENT;
            }
        }
        p = hsct.getPreferencePriority(HScreenConfigTemplate.FLICKER_FILTERING);
        if (p != HScreenConfigTemplate.DONT_CARE) {
            boolean present = hsc.getFlickerFilter();
            if((p == HScreenConfigTemplate.REQUIRED && !present) ||
            (p == HScreenConfigTemplate.REQUIRED_NOT && present)) {
                return -1;
            }
            if((p == HScreenConfigTemplate.PREFERRED && present) ||
            (p == HScreenConfigTemplate.PREFERRED_NOT && !present)) {
                strength += STRENGTH_INCREMENT;
            }
        }
        p = hsct.getPreferencePriority(HScreenConfigTemplate.VIDEO_GRAPHICS_PIXEL_ALIGNED);
        if (p != HScreenConfigTemplate.DONT_CARE) {
            // The preference object is taken to be the other configuration to align with, cast to
            // HScreenConfiguration; a null object is passed on to isPixelAligned unchanged.
            HScreenConfiguration hscObject = (HScreenConfiguration)
	    hsct.getPreferenceObject(HScreenConfigTemplate.VIDEO_GRAPHICS_PIXEL_ALIGNED)
	    ;
            boolean aligned = screen.isPixelAligned(hsc, hscObject);
            if((p == HScreenConfigTemplate.REQUIRED && !aligned) ||
            (p == HScreenConfigTemplate.REQUIRED_NOT && aligned)) {
                return -1;
            }
            if((p == HScreenConfigTemplate.PREFERRED && aligned) ||
            (p == HScreenConfigTemplate.PREFERRED_NOT && !aligned)) {
                strength += STRENGTH_INCREMENT;
            }
        }
        p = hsct.getPreferencePriority(HScreenConfigTemplate.PIXEL_ASPECT_RATIO);
        if (p != HScreenConfigTemplate.DONT_CARE) {
            Dimension aspectRatio = (Dimension)
	    hsct.getPreferenceObject(HScreenConfigTemplate.PIXEL_ASPECT_RATIO)
	    ;
            // equals is called on the configuration's own value, so a configuration returning null
            // throws NullPointerException, while a null preference object simply fails to match.
            boolean match = hsc.getPixelAspectRatio().equals(aspectRatio);
            if((p == HScreenConfigTemplate.REQUIRED && !match) ||
            (p == HScreenConfigTemplate.REQUIRED_NOT && match)) {
                return -1;
            }
            if((p == HScreenConfigTemplate.PREFERRED && match) ||
            (p == HScreenConfigTemplate.PREFERRED_NOT && !match)) {
                strength += STRENGTH_INCREMENT;
            }
        }
        p = hsct.getPreferencePriority(HScreenConfigTemplate.PIXEL_RESOLUTION);
        if (p != HScreenConfigTemplate.DONT_CARE) {
            Dimension pixelResolution = (Dimension)
	    hsct.getPreferenceObject(HScreenConfigTemplate.PIXEL_RESOLUTION)
	    ;
            boolean match = hsc.getPixelResolution().equals(pixelResolution);
            if(	(p == HScreenConfigTemplate.REQUIRED && !match) ||
            (p == HScreenConfigTemplate.REQUIRED_NOT && match)) {
                return -1;
            }
            if((p == HScreenConfigTemplate.PREFERRED && match) ||
            (p == HScreenConfigTemplate.PREFERRED_NOT && !match)) {
                strength += STRENGTH_INCREMENT;
            }
        }
        p = hsct.getPreferencePriority(HScreenConfigTemplate.SCREEN_RECTANGLE);
        if (p != HScreenConfigTemplate.DONT_CARE) {
            HScreenRectangle screenRectangle = (HScreenRectangle)
	    hsct.getPreferenceObject(HScreenConfigTemplate.SCREEN_RECTANGLE)
	    ;
	    // Rectangles are compared through the toolkit's isEqual, the same test isConfigSupported
	    // uses.
	    boolean match =
		HaviToolkit.getToolkit().isEqual(
		    hsc.getScreenArea(), screenRectangle);
            if ((p == HScreenConfigTemplate.REQUIRED && !match) ||
            (p == HScreenConfigTemplate.REQUIRED_NOT && match)) {
                return -1;
            }
            if ((p == HScreenConfigTemplate.PREFERRED && match) ||
            (p == HScreenConfigTemplate.PREFERRED_NOT && !match)) {
                strength += STRENGTH_INCREMENT;
            }
        }
        return strength;
    }

    /**
     * Dispatches on the concrete device type; any other HScreenDevice gets null, which
     * HScreen.getBestConfig would then dereference.
     */
    HScreenConfiguration[] getScreenConfigurations() {
	if(this instanceof HGraphicsDevice) { 
	    return ((HGraphicsDevice)this).getConfigurations();
	}
	if(this instanceof HVideoDevice) {
	    return ((HVideoDevice)this).getConfigurations();
	}
	if(this instanceof HBackgroundDevice) {
	    return ((HBackgroundDevice)this).getConfigurations();
	}
	return null;
    }

    /**
     * Same dispatch as getScreenConfigurations, and it likewise returns null for a device of none
     * of the three kinds.
     */
    private HScreenConfiguration getCurrentScreenConfiguration() {
	if(this instanceof HGraphicsDevice) { 
	    return ((HGraphicsDevice)this).getCurrentConfiguration();
	}
	if(this instanceof HVideoDevice) {
	    return ((HVideoDevice)this).getCurrentConfiguration();
	}
	if(this instanceof HBackgroundDevice) {
	    return ((HBackgroundDevice)this).getCurrentConfiguration();
	}
	return null;
    }

    /**
     * The event carries the current configuration read at the moment of notification; nothing is
     * built when no listener is registered.
     */
    protected void notifyScreenConfigListeners() {
        if (scListeners != null) {
            scListeners.report(
		new HScreenConfigurationEvent(getCurrentScreenConfiguration()));
        }
    }


    /**
     * Called from reserveDevice and releaseDevice while the device lock is held, so listeners run
     * inside that lock.
     */
    protected void notifyResourceReleased() {
        notifyResourceListener(new HScreenDeviceReleasedEvent(this));
    }

    protected void notifyResourceListener(ResourceStatusEvent e) {
        // Copied to a local first, so an add or remove that replaces rsListeners between the null
        // test and the call cannot turn the call into a null dereference.
        ResourceStatusListener copy = rsListeners;

        if (copy != null) {
            copy.statusChanged(e);
        }
    }

    protected void notifyResourceReserved() {
        notifyResourceListener(new HScreenDeviceReservedEvent(this));
    }
}
