package com.renvira.havi.ui.port.generic;

/**
 * Stores the keys for all properties that can be used to customize this port
 *
 */
public interface Property
{
	String PREFIX = "renvira.havi.port.generic.";




	/**
	 * Size of the main frame.
	 */
	String SCREEN_SIZE   = PREFIX + "Screen.size";


	/**
	 * Whether we use double buffering
	 */
	String DOUBLE_BUFFERED = PREFIX + "Screen.db";




	/**
	 * The font that will be used to construct the container.
	 */
	String FONT = PREFIX + "Graphics.font";


	/**
	 * The background color that will be used to fill the frame and the container.
	 */
	String BACKGROUND = PREFIX + "Graphics.background";

	/**
	 * The foreground color that will be the default.
	 */
	String FOREGROUND = PREFIX + "Graphics.foreground";


	/**
	 * Whether the DVB graphics plane is emulated.
	 */
	String DVB_EMULATION   = PREFIX + "Graphics.dvbemul";



	/**
	 * Whether we use TLM environment or not
	 */
	String TLM   = PREFIX + "Graphics.tlm";



	/**
	 * The color used to paint the background
	 */
	String BG_COLOR = PREFIX + "Background.color";


	/**
	 * The method used to paint the background.
	 */
	String BG_DRAWMETHOD = PREFIX + "Background.drawMethod";


	/**
	 * Mouse or not.
	 */
	String MOUSE         = PREFIX + "Capabilities.mouse";


	/**
	 * Use remote object or not.
	 */
	String REMOTE        = PREFIX + "Capabilities.remote";


	/**
	 * Use keyboard or not.
         */
	String KEYBOARD        = PREFIX + "Capabilities.keyboard";

	/**
	 * Use virtual keyboard or not.
	 */
	String VIRTUAL_KEYBOARD  = PREFIX + "VirtualKeyboard.use";


        /**
         * Default sound implementation name
         */
        String SOUND_IMPL = PREFIX + "Sound.impl";



}
