package org.dvb.ui;

import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.awt.image.RasterFormatException;

/**
 * DVBBufferedImage is a wrapper class to AWT BufferedImages.
 * DVBBufferedImages have some additional requirements, such as
 * the ability to get a DVBGraphics.
 */

public class DVBBufferedImage extends java.awt.Image
{
	// This is the AWT.BufferedImage object that this wraps.
	private BufferedImage bufferedImage;
	
	// The image type
	private int imageType;
	
	/**
	 * Advanced image type.
	 */
	public static final int TYPE_ADVANCED = 20;
	
	/**
	 * Base image type.
	 */
	public static final int TYPE_BASE = 21;
	
	private final static boolean DEBUG = false;	

	/**
	 * Creates a DVBBufferedImage of a defined width and 
	 * height.
	 * 
	 * @param width The width of the requested image.
	 * @param height The height of the requested image.
	 * 
	 * @see #TYPE_ADVANCED
	 * @see #TYPE_BASE
	 */
	public DVBBufferedImage(int width, int height)
	{
		GraphicsEnvironment ge
				= GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice gd
				= ge.getDefaultScreenDevice();
		GraphicsConfiguration gc
				= gd.getDefaultConfiguration();
		bufferedImage = gc.createCompatibleImage(width, height, Transparency.TRANSLUCENT);
		imageType = TYPE_BASE;
	}
	
	/**
	 * Creates a DVBBufferedImage of a defined width, 
	 * height and image type.
	 * 
	 * @param width The width of the requested image.
	 * @param height The height of the requested image.
	 * @param imageType The type of image.
	 * 
	 * @see #TYPE_ADVANCED
	 * @see #TYPE_BASE
	 */
	public DVBBufferedImage(int width, int height, int imageType)
	{
		GraphicsEnvironment ge
				= GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice gd
				= ge.getDefaultScreenDevice();
		GraphicsConfiguration gc
				= gd.getDefaultConfiguration();
		bufferedImage = gc.createCompatibleImage(width, height, Transparency.TRANSLUCENT);
		this.imageType = imageType;
	}

	/**
	 * Creates a DVBBufferedImage of a defined width, 
	 * height and image type. The colour model is not used.
	 * 
	 * @param width The width of the requested image.
	 * @param height The height of the requested image.
	 * @param imageType The type of image. One of TYPE_ADVANCED or 
	 * TYPE_BASE
	 * @param cm the colour model.
	 * 
	 * @see #TYPE_ADVANCED
	 * @see #TYPE_BASE
	 */
	public DVBBufferedImage(int width,
							int height,
							int imageType,
							IndexColorModel cm)
	{
		GraphicsEnvironment ge
				= GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice gd
				= ge.getDefaultScreenDevice();
		GraphicsConfiguration gc
				= gd.getDefaultConfiguration();
		bufferedImage = gc.createCompatibleImage(width, height, Transparency.TRANSLUCENT);
		this.imageType = imageType;
	}
	
	/**
	 * Private constructor used when returning
	 * images as SubImages.
	 */
	private DVBBufferedImage
			(BufferedImage bufImage)
	{
		this.bufferedImage = bufImage;
		this.imageType = TYPE_BASE;
	}
	
	/**
	 * Create a DVBGraphics instance that allows drawing on this
	 * DVBBufferedImage.
	 * 
	 * @return A DVBGraphics for this image.  null if this image has
	 * been disposed.
	 */
	public DVBGraphics createGraphics()
	{
		if (bufferedImage!=null)
		{
			Graphics g = new DVBGraphics(bufferedImage.createGraphics()) {};
			g.setClip(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight());
			if(g instanceof DVBGraphics)
				((DVBGraphics)g).stuffTypeFromDVBBufferedImage(imageType);
			
			return (DVBGraphics)g;
		}
		else
			return null;
	}

	/**
	 * Creates a graphics context for image rendering.  This is
	 * simply implemented via <code>createGraphics()</code> as above.
	 * 
	 * @return null if this image has been disposed.
	 */
	public java.awt.Graphics getGraphics()
	{
		return createGraphics();
	}
	
	/**
	 * The flush() method tells this DVBBufferedImage to dispose of any 
	 * system resources it is using.
	 */
	public void flush()
	{
		if (bufferedImage != null)
		{
			bufferedImage.flush();
		}
	}

	/**
	 * Determine the height of the DVBBufferedImage.
	 * 
	 * @return The height of the DVBBufferedImage.  -1 if this image has
	 * been disposed.
	 */
	public int getHeight()
	{
		if (bufferedImage!=null)
			return bufferedImage.getHeight();
		else
			return -1;
	}
	
	/**
	 * Determine the height of the DVBBufferedImage.
	 * 
	 * Note that since we use a BufferedImage internally, this will always
	 * return the correct height.  -1 will be returned if this image has
	 * been disposed.
	 * 
	 * @param observer The ImageObserver.
	 * @return The height of the DVBBufferedImage.  
	 */
	public int getHeight(ImageObserver observer)
	{
		if (bufferedImage!=null)
			return bufferedImage.getHeight(observer);
		else
			return -1;
	}	
	
	/**
	 * Returns the underlying Image object contained by this
	 * DVBBufferedImage.
	 * 
	 * @return The underlying BufferedImage.
	 */
	public Image getImage()
	{
		return bufferedImage;
	}

	/**
	 * Releases the resources allocated for the DVBBufferedImage.
	 */
	public void  dispose()
	{
		bufferedImage.flush();
		bufferedImage = null;
	}

	/**
	 * Gets a property of this image by name.
	 * 
	 * If the property name is not recognised, 
	 * <code>java.awt.Image.UndefinedProperty</code> will be returned.
	 * 
	 * This method is simply a wrapper for the underlying 
	 * BufferedImage.getProperty() method.
	 * @param name The name of the requested property.
	 * @param observer The ImageObserver.
	 * @return The ImageProperty, null if this image has
	 * been disposed.
	 */
	public Object getProperty (String name,
							   ImageObserver observer)
	{
		if (bufferedImage!=null)
			return bufferedImage.getProperty(name, observer);
		else
			return null;
	}

	/**
	 * Returns ARGB pixel of the specified coordinates.
	 * 
	 * @param x X coordinate of pixel.
	 * @param y y coordinate of pixel.
	 * @return The requested pixel.
	 * @throws ArrayIndexOutOfBoundsException
	 */
	public int getRGB(int x,
					  int y)
	{
		if (bufferedImage!=null)
			return bufferedImage.getRGB(x, y);
		else
			throw new IllegalStateException(
					"Image has been disposed.");
	}
	
	/**
	 * Returns the ARGB pixels of the specified region.
	 * 
	 * @return The pixel array, null if this image has been disposed.
	*/
	public int[] getRGB(int startX, int startY, int w, int h, int[] rgbArray, int offset, int scansize) {
		if (bufferedImage!=null)
			return bufferedImage.getRGB(startX, startY, w, h, rgbArray, offset, scansize);
		else
			return null;
	}
	
	/**
	 * Returns the producer based upon the underlying BufferedImage.
	 * 
	 * @return The requested producer, null if this image has been
	 * disposed.
	 */
	public ImageProducer getSource()
	{
		if (bufferedImage!=null)
			return bufferedImage.getSource();
		else
			return null;
	}
	
	/**
	 * Returns a subimage defined by a specified rectangular region.
	 * 
	 * @param x The X coordinate of the upper-left corner of the 
	 * region.
	 * @param y The Y coordinate of the upper-left corner of the
	 * specified region.
	 * @param w The width of the spec. region.
	 * @param h The height of the spec. region.
	 * @return The DVBBufferedImage, null if this image has been disposed.
	 * 
	 * @throws DVBRasterFormatException	If the specified area 
	 * is not contained within this DVBBufferedImage.
	 */
	public DVBBufferedImage getSubimage (int x,
										 int y,
										 int w,
										 int h)
			throws DVBRasterFormatException
	{
		if(bufferedImage!=null)
		{
			try
			{
				return new DVBBufferedImage(bufferedImage.getSubimage(x,y,w,h));
			} 
			catch(RasterFormatException rfe)
			{
				throw new DVBRasterFormatException("");
			}
		}
		else
			return null;
	}

	/**
	 * Determine the width of the DVBBufferedImage.
	 * 
	 * @return The width of the DVBBufferedImage, -1
	 * if this image has been disposed.
	 */
	public int getWidth()
	{
		if (bufferedImage!=null)
			return bufferedImage.getWidth();
		else
			return -1;
	}
	
	/**
	 * Determine the width of the DVBBufferedImage.
	 * 
	 * Note that since we use a BufferedImage internally, this will always
	 * return the correct width.
	 * 
	 * @param observer The ImageObserver.
	 * @return The width of the DVBBufferedImage,  -1
	 * if this image has been disposed.
	 */
	public int getWidth(ImageObserver observer)
	{
		if (bufferedImage!=null)
			return bufferedImage.getWidth(observer);
		else			
			return -1;
	}	

	/**
	 * Sets an individual pixel in an DVBBufferedImage.
	 * 
	 * @param x The x coordinate of the pixel.
	 * @param y The y coordinate of the pixel.
	 * @param rgb The ARGB value of the pixel.
	 */
	public synchronized void setRGB(int x,
									int y,
									int rgb)
	{
		bufferedImage.setRGB(x, y, rgb);
	}

	/**
	 * Write ARGB pixels into a region of this DVBBufferedImage.
	 * 
	 * @throws IllegalStateException if this image has been disposed.
	 */
	
	 public void setRGB(int startX,
	 				      int startY,
	 				      int w,
	 				      int h,
	 				      int[] rgbArray,
	 				      int offset,
	 				      int scansize)

	{
		if (bufferedImage!=null)
			bufferedImage.setRGB(	startX, 
							startY, 
							w, 
							h, 
							rgbArray, 
							offset,							
							scansize);	
		else
			throw new IllegalStateException(
					"Image has been disposed.");
	}

	/**
	 * Return a string representation of this DVBBufferedImage
	 * object.
	 * 
	 * @return A string representation of this DVBBufferedImage 
	 * object.
	 */
	public String toString()
	{
		return new String("DVBBufferedImage Width = "+getWidth()+" Height = "+getHeight());
	}
	
	/**
     * Creates a scaled version of this image.
     * A new <code>Image</code> object is returned which will render
     * the image at the specified <code>width</code> and
     * <code>height</code> by default.  The new <code>Image</code> object
     * may be loaded asynchronously even if the original source image
     * has already been loaded completely.  If the <code>width</code>
     * or <code>height</code> is a negative number then a value is
     * substituted to maintain the aspect ratio of the original image
     * dimensions. If both <code>width</code> and <code>height</code>
     * are negative, then the original image dimensions are used.
     *
     * @param width the width to which to scale the image.
     * @param height the height to which to scale the image.
     * @param hints flags to indicate the type of algorithm to use
     * for image resampling.
     * @return     a scaled version of the image.
     * @see        java.awt.Image#SCALE_DEFAULT
     * @see        java.awt.Image#SCALE_FAST
     * @see        java.awt.Image#SCALE_SMOOTH
     * @see        java.awt.Image#SCALE_REPLICATE
     * @see        java.awt.Image#SCALE_AREA_AVERAGING
     */	
    public Image getScaledInstance(int width, int height, int hints) {
    	return bufferedImage.getScaledInstance(width, height, hints);
    }
}
