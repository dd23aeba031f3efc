package com.renvira.havi.ui.port.generic;

import com.syrafen.bluray.ti.selection.TitleContextImpl;
import com.syrafen.javax.media.BDPlayer;
import com.syrafen.util.BDJ_Trace;
import com.sun.tv.ServiceContextFactoryImpl;
import com.renvira.havi.ui.ExtendedScreen;
import com.renvira.havi.ui.ExtendedVideoDevice;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.tv.locator.Locator;
import javax.tv.service.selection.ServiceContentHandler;
import javax.tv.service.selection.ServiceContextFactory;

import org.bluray.ui.BDVideoConfigTemplate;
import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;
import org.havi.ui.HBackgroundConfigTemplate;
import org.havi.ui.HBackgroundConfiguration;
import org.havi.ui.HBackgroundDevice;
import org.havi.ui.HComponent;
import org.havi.ui.HConfigurationException;
import org.havi.ui.HGraphicsConfigTemplate;
import org.havi.ui.HGraphicsConfiguration;
import org.havi.ui.HGraphicsDevice;
import org.havi.ui.HPermissionDeniedException;
import org.havi.ui.HScreen;
import org.havi.ui.HScreenConfigTemplate;
import org.havi.ui.HScreenConfiguration;
import org.havi.ui.HScreenRectangle;
import org.havi.ui.HVideoConfigTemplate;
import org.havi.ui.HVideoConfiguration;
import org.havi.ui.HVideoDevice;

/**
 * VideoDevice is a default implementation for video device,
 * set and get video configuration 
 */
public class VideoDevice extends HVideoDevice implements ExtendedVideoDevice
{
	class InnerResourceClient implements ResourceClient
	{
		public boolean requestRelease(ResourceProxy proxy, Object requestData)
		{
			return true;
		}

		public void release(ResourceProxy proxy)
		{
		}

		public void notifyRelease(ResourceProxy proxy)
		{
		}
	}

	/** video configurations */
	private HVideoConfiguration[] configurations			= null;

	/**
	 * current video configuration
	 */
	private HVideoConfiguration currentConfiguration		= null;
	/**
	 * default configuration is the one matching the screen size
	 */
	private HVideoConfiguration defaultConfiguration		= null;

	/** A component used in this device */
	private HComponent	videoComponent	= null;

	/** The size of the screen */
	private Dimension deviceSize;

	private boolean keepResolution = false;
	
	
	static final int				STRENGTH_INCREMENT	= 65536;

	private static final boolean	DEBUG	= false;

	VideoDevice(Dimension screenSize, Container root)
	{
		super();

		this.deviceSize = screenSize;

		videoComponent = new HComponent()
		{
			public void paint(Graphics g)
			{
				// Intentionally empty
			}
		};
		videoComponent.setBounds(0, 0, deviceSize.width, deviceSize.height);
		root.add(videoComponent);

		// Get the configurations of this device; the last one is
		// 1920x1080 HD with KeepResolution

		configurations = new HVideoConfiguration[]
		{
			new VideoConfiguration(this, new Dimension(1, 1), new Dimension(
					1920, 1080)),
			new VideoConfiguration(this, new Dimension(1, 1), new Dimension(
					1280, 720)),
			new VideoConfiguration(this, new Dimension(1, 1), new Dimension(960,
					540)),
			new VideoConfiguration(this, new Dimension(8, 9), new Dimension(
					720, 480)),
			new VideoConfiguration(this, new Dimension(32, 27), new Dimension(
					720, 480)),
			new VideoConfiguration(this, new Dimension(16, 15), new Dimension(
					720, 576)),
			new VideoConfiguration(this, new Dimension(64, 45), new Dimension(
					720, 576)),
			new VideoConfiguration(this, new Dimension(1, 1), new Dimension(
					1920, 1080),true)
		};

		// Set the default/current configuration to the first one
		// matching the screen size
		currentConfiguration = null;
		for (int i = 0; i < configurations.length; ++i)
		{
			if (configurations[i].getPixelResolution().equals(
					screenSize))
			{
				defaultConfiguration = configurations[i];
				currentConfiguration = configurations[i];
				break;
			}
		}

	}

	/**
	 * This string returns the generic name of the device, vendors may extend it to include proprietary data.
	 * @return The name of the device
	 */
	public String getIDstring()
	{
		return "Generic Video Device";
	}

	public Dimension getScreenAspectRatio()
	{
		return GraphicsDevice.screenAspectRatio(currentConfiguration);
	}
	
	/**
	 * Retrieve a BDHScreen associated with this Video Device.
	 * 
	 * @return BDHScreen object which can be converted to the type of
	 *         ExtendedScreen interface to get extended functionality.
	 */
	public ExtendedScreen getScreen()
	{
		return (ExtendedScreen) HScreen.getDefaultHScreen();
	}

	/**
	 * This returns an array of configurations that are available on this video
	 * device
	 * 
	 * @return An array of HVideoConfigurations supported by this device.
	 */
	public HVideoConfiguration[] getConfigurations()
	{
		return configurations;
	}

	/**
	 * This method returns the default configuration for this device
	 * 
	 * @return The default configuration
	 */
	public HVideoConfiguration getDefaultConfiguration()
	{
		BDJ_Trace tr = new BDJ_Trace(
				"com.renvira.havi.ui.port.generic.VideoDevice.getDefaultConfiguration");
		tr.DumpInfo("defaultConfiguration = "
				+ defaultConfiguration.getPixelResolution().toString() + "\n");
		tr.dispose();
		return defaultConfiguration;
	}

	/**
	 * This method is used to get the current configuration of a
	 * HVideoDevice<br>
	 * 
	 * @return The current configuration of the device.
	 */
	public HVideoConfiguration getCurrentConfiguration()
	{
		BDJ_Trace tr = new BDJ_Trace(
				"com.renvira.havi.ui.port.generic.VideoDevice.getCurrentConfiguration");
		tr.DumpInfo("currentConfiguration = "
				+ currentConfiguration.getPixelResolution().toString() + "\n");
		tr.dispose();
		return currentConfiguration;
	}

	/**
	 * This sets the configuration to be used by this video device
	 * 
	 * @param hvc
	 *            The video configuration to set for this video device
	 * @throws SecurityException
	 * @throws HPermissionDeniedException
	 * @throws HConfigurationException
	 */
	public boolean setVideoConfiguration(HVideoConfiguration hvc)
			throws SecurityException, HPermissionDeniedException,
			HConfigurationException
	{
		if (hvc == null)
			return false;

		if (hvc == currentConfiguration)
			return true;

		boolean bRet = false;

		HVideoConfigTemplate hvct = hvc.getConfigTemplate();

		// keep resolution (preference 16)
		boolean bKeepResolution =  (HVideoConfigTemplate.REQUIRED == hvct.getPreferencePriority(16)) ? true : false;

		//
		//for keep resolution
		//
		if (bKeepResolution)
		{
			int hvctScreenRectanglePreference = 
				hvct.getPreferencePriority(HScreenConfigTemplate.SCREEN_RECTANGLE);
			
			HScreenRectangle hvctScreenRectangle = 
				(HScreenRectangle) hvct
						.getPreferenceObject(HScreenConfigTemplate.SCREEN_RECTANGLE);

			// configure native
			{
				for (int i = 0; i < configurations.length; i++)
				{
					HVideoConfigTemplate configTemplate = configurations[i]
							.getConfigTemplate();
					int keepResolutionPreference = 	configTemplate
							.getPreferencePriority(16);
					if ((hvc.getPixelResolution().height == configurations[i]
							.getPixelResolution().height)
							&& (hvc.getPixelResolution().width == configurations[i]
									.getPixelResolution().width)
							&& (hvc.getPixelAspectRatio().height == configurations[i]
									.getPixelAspectRatio().height)
							&& (hvc.getPixelAspectRatio().width == configurations[i]
									.getPixelAspectRatio().width)
							&& ( keepResolutionPreference == HVideoConfigTemplate.REQUIRED))
					{
						
						boolean bhvctUseScreenRectangle = ( hvctScreenRectangle.x != 0 || hvctScreenRectangle.y != 0 
								|| hvctScreenRectangle.width != 1 || hvctScreenRectangle.height != 1);
						
						//default keep resolution config
						if ( (hvctScreenRectanglePreference == HVideoConfigTemplate.REQUIRED) &&
							bhvctUseScreenRectangle)
						{
							configureKeepResolution(true, configurations[i]
							      .getPixelResolution().width, configurations[i]
							      .getPixelResolution().height, true, hvctScreenRectangle.x, hvctScreenRectangle.y, 
							      hvctScreenRectangle.width, hvctScreenRectangle.height);
							
							VideoConfiguration vc = (VideoConfiguration)configurations[i];
							vc.setScreenArea(hvctScreenRectangle);
							
						}
						else
						{
							
							configureKeepResolution(true, configurations[i]
							                                              .getPixelResolution().width, configurations[i]
							                                                                                          .getPixelResolution().height, false, 0, 0, 0, 0);
						}
						
						
						// set graphic like a setgraphic
						HScreen defaultscreen = HScreen.getDefaultHScreen();
						HGraphicsDevice gdev = defaultscreen
								.getDefaultHGraphicsDevice();
						HGraphicsConfiguration gconfig = gdev
								.getCurrentConfiguration();
						HGraphicsConfigTemplate gtemplate = gconfig
								.getConfigTemplate();

						gtemplate
								.setPreference(
										HGraphicsConfigTemplate.PIXEL_RESOLUTION,
										new Dimension(
												configurations[i]
														.getPixelResolution().width,
												configurations[i]
														.getPixelResolution().height),
										HGraphicsConfigTemplate.REQUIRED);

						gtemplate
								.setPreference(
										HGraphicsConfigTemplate.PIXEL_ASPECT_RATIO,
										new Dimension(
												configurations[i]
														.getPixelAspectRatio().width,
												configurations[i]
														.getPixelAspectRatio().height),
										HGraphicsConfigTemplate.REQUIRED);

						gconfig = gdev.getBestConfiguration(gtemplate);
						
						gdev.reserveDevice(new InnerResourceClient());

						gdev.setGraphicsConfiguration(gconfig);

						// set background
						HBackgroundDevice bgdev = defaultscreen
								.getDefaultHBackgroundDevice();
						HBackgroundConfiguration bgconfig = bgdev
								.getCurrentConfiguration();
						HBackgroundConfigTemplate bgtemplate = bgconfig
								.getConfigTemplate();

						bgtemplate
								.setPreference(
										HBackgroundConfigTemplate.PIXEL_RESOLUTION,
										new Dimension(
												configurations[i]
														.getPixelResolution().width,
												configurations[i]
														.getPixelResolution().height),
										HBackgroundConfigTemplate.REQUIRED);

						bgtemplate
								.setPreference(
										HBackgroundConfigTemplate.PIXEL_ASPECT_RATIO,
										new Dimension(
												configurations[i]
														.getPixelAspectRatio().width,
												configurations[i]
														.getPixelAspectRatio().height),
										HBackgroundConfigTemplate.REQUIRED);

						bgconfig = bgdev.getBestConfiguration(bgtemplate);

						bgdev.reserveDevice(new InnerResourceClient());

						bgdev.setBackgroundConfiguration(bgconfig);

						currentConfiguration = configurations[i];
						bRet = true;
					}
				}
			}
			// end configure native

		}
		else
		{
			
			setFullScreenMode(true);
			configureKeepResolution(false, 0, 0, false, 0, 0, 0, 0);
			// set graphic like a setgraphic
			HScreen defaultscreen = HScreen.getDefaultHScreen();
			HGraphicsDevice gdev = defaultscreen.getDefaultHGraphicsDevice();
			HGraphicsConfiguration gconfig = gdev.getCurrentConfiguration();
			HGraphicsConfigTemplate gtemplate = gconfig.getConfigTemplate();

			gtemplate.setPreference(HGraphicsConfigTemplate.PIXEL_RESOLUTION,
					new Dimension(hvc.getPixelResolution().width, hvc.getPixelResolution().height),
					HGraphicsConfigTemplate.REQUIRED);

			gtemplate.setPreference(HGraphicsConfigTemplate.PIXEL_ASPECT_RATIO,
					new Dimension(hvc.getPixelAspectRatio().width, hvc.getPixelAspectRatio().height),
					HGraphicsConfigTemplate.REQUIRED);

			gconfig = gdev.getBestConfiguration(gtemplate);

			gdev.reserveDevice(new InnerResourceClient());

			gdev.setGraphicsConfiguration(gconfig);

			// set background
			HBackgroundDevice bgdev = defaultscreen
					.getDefaultHBackgroundDevice();
			HBackgroundConfiguration bgconfig = bgdev
					.getCurrentConfiguration();
			HBackgroundConfigTemplate bgtemplate = bgconfig
					.getConfigTemplate();

			bgtemplate.setPreference(
					HBackgroundConfigTemplate.PIXEL_RESOLUTION,
					new Dimension(hvc.getPixelResolution().width, hvc.getPixelResolution().height),
					HBackgroundConfigTemplate.REQUIRED);

			bgtemplate.setPreference(
					HBackgroundConfigTemplate.PIXEL_ASPECT_RATIO,
					new Dimension(hvc.getPixelAspectRatio().width, hvc.getPixelAspectRatio().height),
					HBackgroundConfigTemplate.REQUIRED);

			bgconfig = bgdev.getBestConfiguration(bgtemplate);

			bgdev.reserveDevice(new InnerResourceClient());

			bgdev.setBackgroundConfiguration(bgconfig);

			currentConfiguration = hvc;
			bRet = true;

		}

		if( true == bRet)
		{
			Dimension videoSize = currentConfiguration.getPixelResolution();
			Dimension pixelAR = currentConfiguration.getPixelAspectRatio();
			switchResolution(videoSize.width, videoSize.height,pixelAR.width, pixelAR.height);
			notifyScreenConfigListeners();
		}
		else
		{
			throw new HConfigurationException();	
		}
		return bRet;
	}

	// Returns true if the current video controller is a running BDPlayer
	private boolean videoIsPlaying()
	{
		boolean playing = false;

		try
		{
			Object handler = getVideoController();
			if (handler instanceof BDPlayer)
			{
				playing = ((BDPlayer) handler).isAlreadyRunning();
			}
		}
		catch (SecurityException se)
		{
		}
		catch (HPermissionDeniedException pe)
		{
		}

		return playing;
	}

	/**
	 * This method returns an object representing the currently associated video
	 * source
	 * 
	 * @return An object representing the currently associated video source.
	 * @throws SecurityException
	 * @throws HPermissionDeniedException
	 */
	public Object getVideoSource() throws SecurityException,
			HPermissionDeniedException
	{
		Object locator = null;

		Object handler = getVideoController();
		if (handler instanceof ServiceContentHandler)
		{
			Locator[] locators = ((ServiceContentHandler) handler)
					.getServiceContentLocators();
			if (locators != null && locators.length > 0)
			{
				locator = locators[0];
			}
		}

		return locator;
	}

	/**
	 * This method returns an object that can be used to control the video. This
	 * would be appropriate to use with the Java Media Framework.
	 * 
	 * @return The controller for the video. If no BDPlayer is available, null
	 *         would be returned.
	 * @throws SecurityException
	 * @throws HPermissionDeniedException
	 */
	public Object getVideoController() throws SecurityException,
			HPermissionDeniedException
	{
		Object player = null;

		ServiceContextFactoryImpl scf = (ServiceContextFactoryImpl) ServiceContextFactory
				.getInstance();

		if (scf != null)
		{
			TitleContextImpl titleContext = scf.getTitleContextImpl();

			if (titleContext != null)
			{
				ServiceContentHandler[] handlers = titleContext
						.getServiceContentHandlers();
				for (int x = 0; x < handlers.length; x++)
				{
					Object handler = handlers[x];
					if (handler instanceof BDPlayer)
					{
						player = handler;
					}
				}
			}
		}

		return player;
	}

	/**
	 * Repaint the video device if it is visible.
	 * 
	 * @param hvc
	 */
	void refresh(HVideoConfiguration hvc)
	{
		if (hvc == getCurrentConfiguration())
		{
			videoComponent.repaint();
		}

	}

	/**
	 * Calculates the match strength, additionally taking the keep resolution
	 * preference into account.
	 */
	protected int getMatchStrength(HScreenConfiguration hsc,
			HScreenConfigTemplate hsct)
	{  
		// Check if the template is really a video config template
		if (!(hsct instanceof HVideoConfigTemplate))
			return -1;

		// -1 means DO NOT MATCH
		int strength = super.getMatchStrength(hsc, hsct);

		if (strength == -1)
		{
			return -1;
		}

		VideoConfiguration bdvc = (VideoConfiguration) hsc;
		HVideoConfigTemplate bdvct = (HVideoConfigTemplate) hsct;

		// Check if it matches keepResolution (preference 16)
		int preference;

		if ((preference = bdvct
				.getPreferencePriority(16)) != HVideoConfigTemplate.DONT_CARE)
		{
			boolean required = bdvc.getKeepResolution();

			// A required doesn't match a
			// configuration without KEEP_RESOLUTION set.
			if (((preference == HVideoConfigTemplate.REQUIRED) && (required == false))
					|| ((preference == HVideoConfigTemplate.REQUIRED_NOT) && (required == true)))
			{
				return -1;
			}
			// Preferred will increase the strength if the configuration does
			// match.
			else if (((preference == HVideoConfigTemplate.PREFERRED) && (required == true))
					|| ((preference == HVideoConfigTemplate.PREFERRED_NOT) && (required == false)))
			{
				strength += STRENGTH_INCREMENT;
			}
		}

		return strength;
	}

	public HVideoConfiguration getBestConfiguration(HVideoConfigTemplate hvct)
	{
		HVideoConfiguration bestConfiguration = null;

		bestConfiguration = super.getBestConfiguration(hvct);

		// Check if template has keepResolution property
		if (hvct instanceof BDVideoConfigTemplate)
		{
			BDVideoConfigTemplate bdvct = (BDVideoConfigTemplate) hvct;
			int keepResolution = bdvct
					.getPreferencePriority(16);
			if (bestConfiguration == null
					&& keepResolution == HVideoConfigTemplate.REQUIRED)
			{
				System.out
						.println("VideoDevice: getBestConfiguration() super retrun null! return HD with KeepResolution as best");

				for (int i = 0; i < configurations.length; i++)
				{
					VideoConfiguration vc = (VideoConfiguration) configurations[i];
					if (vc.getKeepResolution())
					{
						bestConfiguration = configurations[i];
					}
				}
			}

			// Check if a screen area is requested
			int screenRectanglePri = bdvct
					.getPreferencePriority(HScreenConfigTemplate.SCREEN_RECTANGLE);

			HScreenRectangle screenRectangle = (HScreenRectangle) bdvct
					.getPreferenceObject(HScreenConfigTemplate.SCREEN_RECTANGLE);

			// check if use the default screenRectangle
			if (screenRectanglePri == HScreenConfigTemplate.REQUIRED
					&& screenRectangle != null 
					&& (screenRectangle.x != 0 || screenRectangle.y != 0 
					|| screenRectangle.width != 1 || screenRectangle.height != 1)
					&& keepResolution == HVideoConfigTemplate.REQUIRED)
			{
				// Only keepResolution settings use the screen
				// rectangle.
				VideoConfiguration bcf = (VideoConfiguration) bestConfiguration;
				bcf.setScreenArea(screenRectangle);

			}
		}

		return bestConfiguration;
	}
	
	// do the real resolution change in the native layer
	private native boolean switchResolution(int width, int height, int widthAR, int heightAR);
	private native Dimension getDeviceInputVideoSize();
	private native void configureKeepResolution(boolean keep,int width,int height,
			boolean useScreenArea, float screenAreax, float screenAreay, float screenAreawidth, float screenAreaheight);
	private native void setFullScreenMode(boolean fullScreen);
}
