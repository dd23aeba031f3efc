/*
 * Provides the single graphics plane of the emulated screen. It owns an HContainer added to the
 * shared root container, a fixed table of seven screen modes, and a display mediator built over
 * the frame, the root and that container. The constructor makes the mode whose pixel resolution
 * equals the given screen size both the default and the current mode. getDefaultConfiguration
 * later re-aligns the default with the emulator's initial graphics resolution.
 * setGraphicsConfiguration needs the device reserved and asks native code to change the
 * resolution; only on success does it update the current mode, resize the container and notify
 * screen configuration listeners such as Screen.
 */
package com.renvira.havi.ui.port.generic;

import com.syrafen.blurayemulator.BDJEmulator;
import com.syrafen.util.BDJ_Trace;
import com.renvira.havi.ui.DisplayMediator;
import com.renvira.havi.ui.ExtendedGraphicsDevice;
import com.renvira.havi.ui.ExtendedScreen;
import com.renvira.havi.ui.HaviToolkit;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;

import org.havi.ui.HConfigurationException;
import org.havi.ui.HContainer;
import org.havi.ui.HGraphicsConfigTemplate;
import org.havi.ui.HGraphicsConfiguration;
import org.havi.ui.HGraphicsDevice;
import org.havi.ui.HPermissionDeniedException;
import org.havi.ui.HScreen;
import org.havi.ui.HScreenConfiguration;

public class GraphicsDevice extends HGraphicsDevice implements ExtendedGraphicsDevice
{

	/**
	 * Fixed table of modes built once in the constructor; every lookup scans it in index order, so
	 * the first matching entry wins.
	 */
	private HGraphicsConfiguration[] configurations 				= null;
	/**
	 * Mode the plane is in now; it changes only after switchResolution succeeds, and
	 * getScreenAspectRatio is derived from it.
	 */
	private HGraphicsConfiguration currentConfiguration 			= null;
	/**
	 * Mode reported as default; each call to getDefaultConfiguration may replace it.
	 */
	private HGraphicsConfiguration defaultConfiguration 	 		= null;
	private DisplayMediator mediator 								= null;
	private HContainer container									= null;

	private final static boolean DEBUG 								= false;

	GraphicsDevice(Dimension screenSize, Frame frame, Container root)
	{

		BDJ_Trace trc = new BDJ_Trace("com.renvira.havi.ui.port.generic.GraphicsDevice.<init>");
		// The container starts at the full screen size and is resized to each new mode's
		// resolution in setGraphicsConfiguration.
		container = new HContainer();
		container.setBounds(0, 0, screenSize.width, screenSize.height);
		container.setFont(HaviToolkit.getToolkit().getDefaultFont());
		root.add(container);


		// Entries 3 and 4, and entries 5 and 6, share a pixel resolution and differ only in pixel
		// aspect ratio, which is why setGraphicsConfiguration compares both.
		configurations = new HGraphicsConfiguration[7];

		configurations[0] = new GraphicsConfiguration(this, new Dimension(1, 1), new Dimension(1920,1080));
		configurations[1] = new GraphicsConfiguration(this, new Dimension(1, 1), new Dimension(1280,720));
		configurations[2] = new GraphicsConfiguration(this, new Dimension(1, 1), new Dimension(960,540));

		//NTSC 720x480
		configurations[3] = new GraphicsConfiguration(this, new Dimension(8,9), new Dimension(720,480));
		configurations[4] = new GraphicsConfiguration(this, new Dimension(32,27), new Dimension(720,480));

		//PAL 720x576
		configurations[5] = new GraphicsConfiguration(this, new Dimension(16,15), new Dimension(720,576));
		configurations[6] = new GraphicsConfiguration(this, new Dimension(64,45), new Dimension(720,576));

		// Fallback when no mode matches the screen size: a 2560x1440 desktop, for example, keeps
		// 1920x1080.
		defaultConfiguration =  configurations[0];
		currentConfiguration = configurations[0];


		trc.DumpInfo("Initializing currentConfiguration to " + currentConfiguration.getPixelResolution().toString() + "\n");

		// Dimension.equals compares width and height only, so for 720x480 the loop stops at entry
		// 3, the 8:9 pixel mode, and never reaches entry 4.
		for(int i=0; i<configurations.length; i++)
		{
			if(configurations[i].getPixelResolution().equals(screenSize))
			{
				defaultConfiguration = configurations[i];
				currentConfiguration = configurations[i];
				trc.DumpInfo("Updating currentConfiguration to " + currentConfiguration.getPixelResolution().toString() + "\n");
				break;
			}
		}

  		mediator = new DisplayMediatorImpl(frame, root, container);

		trc.dispose();
	}




	public String getIDstring()
	{
		return "Generic Graphics Device";
	}




	public Dimension getScreenAspectRatio()
	{
		return screenAspectRatio(currentConfiguration);
	}

	// Each mode shows a 16:9 or a 4:3 picture: width times pixel width against height times pixel height
	static Dimension screenAspectRatio(HScreenConfiguration c)
	{
		Dimension r = c.getPixelResolution();
		Dimension p = c.getPixelAspectRatio();
		// For example, 720x480 with 32:27 pixels gives 720*32*9 = 207360 and 480*27*16 = 207360,
		// so 16:9; with 8:9 pixels it gives 51840 against 69120, so 4:3.
		return r.width * p.width * 9 == r.height * p.height * 16 ? new Dimension(16, 9) : new Dimension(4, 3);
	}


	public ExtendedScreen getScreen()
	{
		return (ExtendedScreen) HScreen.getDefaultHScreen();
	}

	public HGraphicsConfiguration[] getConfigurations()
	{
		// Callers receive the internal array itself, so writes to it change what this device
		// matches against.
		return configurations;
	}

	public HGraphicsConfiguration getDefaultConfiguration()
	{
		BDJ_Trace trc = new BDJ_Trace("com.renvira.havi.ui.port.generic.GraphicsDevice.getDefaultConfiguration");

		// Re-checked on every call, so a change in the initial resolution moves the default; if no
		// mode matches it, the previous default is kept.
		Dimension dim = BDJEmulator.getInitialGraphicsResolution();

		if(!defaultConfiguration.getPixelResolution().equals(dim))
		{
			for(int i=0; i<configurations.length; i++)
			{
				if(configurations[i].getPixelResolution().equals(dim))
				{
					trc.DumpInfo("Updating default configuration to match initial graphics resolution" + "\n");
					defaultConfiguration = configurations[i];
					break;
				}
			}
		}
		else
		{
			trc.DumpInfo("Default configuration matches initial graphics resolution" + "\n");
		}

		trc.DumpInfo("defaultConfiguration = " + defaultConfiguration.getPixelResolution().toString() + "\n");

		trc.dispose();
		return defaultConfiguration;
	}

	public  HGraphicsConfiguration getCurrentConfiguration()
	{
		BDJ_Trace trc = new BDJ_Trace("com.renvira.havi.ui.port.generic.GraphicsDevice.getCurrentConfiguration");
		trc.DumpInfo("currentConfiguration = " + currentConfiguration.getPixelResolution().toString() + "\n");
		trc.dispose();
		return currentConfiguration;
	}

	public boolean setGraphicsConfiguration(HGraphicsConfiguration hgc)
	throws SecurityException, HPermissionDeniedException, HConfigurationException
	{
		// Without a reservation there is no client, so the switch is refused before anything is
		// compared.
		if(getClient() == null)
		{
			throw new HPermissionDeniedException();
		}

		// Identity check only: an equal but distinct configuration object still goes through the
		// native switch.
		if (hgc == currentConfiguration)
		{
			return true;
		}


		//Find the matching configuration and call switchResolution(width,height,pixelAspectWidth,pixelAspectHeight).
		//If it returns true, set currentConfiguration, else return false

		int i;
		// Matching uses both resolution and pixel aspect ratio, not identity, so any configuration
		// with the same values selects the table entry; for example, 720x480 at 32:27 selects
		// entry 4, not entry 3.
		for (i = 0; i < configurations.length; i++)
		{
			Dimension resolution = hgc.getPixelResolution();
			Dimension pixelAspectRatio = hgc.getPixelAspectRatio();

			if ((resolution.height == configurations[i].getPixelResolution().height) && (resolution.width == configurations[i].getPixelResolution().width) &&
				(pixelAspectRatio.height == configurations[i].getPixelAspectRatio().height) && (pixelAspectRatio.width == configurations[i].getPixelAspectRatio().width))
			{

				// Only the first matching entry is tried; a native failure returns false and
				// leaves the current mode, the container and the listeners untouched.
				if (switchResolution(resolution.width, resolution.height, pixelAspectRatio.width, pixelAspectRatio.height))
				{
					currentConfiguration = configurations[i];
					container.setBounds(0, 0, resolution.width, resolution.height);
					// The current mode is set before listeners run because Screen's report reads
					// getCurrentConfiguration to resize the frame.
					notifyScreenConfigListeners();
					return true;

				}
				else
				{
					return false;
				}
			}
		}

		// Reached only when no table entry has the requested resolution and pixel aspect ratio.
		throw new HConfigurationException();
	}

	private native boolean switchResolution(int width, int height, int pixelAspectWidth, int pixelAspectHeight);




	public DisplayMediator getDisplayMediator()
	{
		return mediator;
	}

	public HGraphicsConfiguration createEmulatedConfiguration(
		HGraphicsConfigTemplate hgct)
	{
		return null;
	}

	public HGraphicsConfiguration createEmulatedConfiguration(
		HGraphicsConfigTemplate[] hgcta)
	{
		return null;
	}


}
