/*
 * Wraps a Graphics2D and forwards every drawing, state, transform, clip and hint call to it, so
 * all graphics state lives in the wrapped context. The Image-taking drawImage overloads first pass
 * the image through unwrap, which swaps a DVBBufferedImage for the image it holds. create copies
 * both the wrapped context and the recorded image type into a new wrapper, while dispose releases
 * the wrapped context. The image type is set from inside the package through
 * stuffTypeFromDVBBufferedImage.
 */
package org.dvb.ui;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * The graphics context of DVB drawing surfaces. It draws through the Graphics2D of the surface
 * it was made for.
 */
public abstract class DVBGraphics extends Graphics2D
{
	/**
	 * The context every call is delegated to; it is never reassigned, and no null check is made,
	 * so a null here fails with NullPointerException at the first call.
	 */
	private Graphics2D	mGraphics;

	// DVBBufferedImage.TYPE_BASE or TYPE_ADVANCED, as told by the image
	private int		mImageType = DVBBufferedImage.TYPE_BASE;

	/**
	 * Protected because the class is abstract, so only subclasses, or the anonymous one made in
	 * create, build wrappers.
	 */
	protected DVBGraphics(Graphics2D g)
	{
		mGraphics = g;
	}

	/**
	 * Package-private, so only classes in org.dvb.ui can record the type; the value is stored
	 * without checking that it is one of the two types.
	 */
	void stuffTypeFromDVBBufferedImage(int imageType)
	{
		mImageType = imageType;
	}

	// A DVBBufferedImage is no image variant Java2D can draw; draw the image it wraps
	private static Image unwrap(Image img)
	{
		// A null img is not an instance of anything, so it falls through and is returned unchanged
		// for the wrapped context to handle.
		if (img instanceof DVBBufferedImage)
		{
			return ((DVBBufferedImage) img).getImage();
		}
		return img;
	}

	public Graphics create()
	{
		// DVBGraphics is abstract, hence the empty anonymous subclass. The wrapped context's own
		// create gives an independent copy, so translate, clip or color changes on the result
		// leave this wrapper untouched. The cast throws ClassCastException if that copy is not a
		// Graphics2D.
		DVBGraphics g = new DVBGraphics((Graphics2D) mGraphics.create()) {};
		// Copied explicitly because the new wrapper otherwise starts at TYPE_BASE from the field
		// initializer.
		g.mImageType = mImageType;
		return g;
	}

	public void dispose()
	{
		// Releases the wrapped context; this wrapper keeps the reference, so any later call goes
		// to a disposed context.
		mGraphics.dispose();
	}

	/**
	 * The transform, color, font, paint, composite, stroke and hint methods below hold no state of
	 * their own; each one reads or writes the wrapped context.
	 */
	public void translate(int x, int y)
	{
		mGraphics.translate(x, y);
	}

	public void translate(double tx, double ty)
	{
		mGraphics.translate(tx, ty);
	}

	public void rotate(double theta)
	{
		mGraphics.rotate(theta);
	}

	public void rotate(double theta, double x, double y)
	{
		mGraphics.rotate(theta, x, y);
	}

	public void scale(double sx, double sy)
	{
		mGraphics.scale(sx, sy);
	}

	public void shear(double shx, double shy)
	{
		mGraphics.shear(shx, shy);
	}

	public void transform(AffineTransform tx)
	{
		mGraphics.transform(tx);
	}

	public void setTransform(AffineTransform tx)
	{
		mGraphics.setTransform(tx);
	}

	public AffineTransform getTransform()
	{
		return mGraphics.getTransform();
	}

	public Color getColor()
	{
		return mGraphics.getColor();
	}

	public void setColor(Color c)
	{
		mGraphics.setColor(c);
	}

	public void setPaintMode()
	{
		mGraphics.setPaintMode();
	}

	public void setXORMode(Color c)
	{
		mGraphics.setXORMode(c);
	}

	public Font getFont()
	{
		return mGraphics.getFont();
	}

	public void setFont(Font font)
	{
		mGraphics.setFont(font);
	}

	public FontMetrics getFontMetrics(Font f)
	{
		return mGraphics.getFontMetrics(f);
	}

	public FontRenderContext getFontRenderContext()
	{
		return mGraphics.getFontRenderContext();
	}

	public Paint getPaint()
	{
		return mGraphics.getPaint();
	}

	public void setPaint(Paint paint)
	{
		mGraphics.setPaint(paint);
	}

	public Composite getComposite()
	{
		return mGraphics.getComposite();
	}

	public void setComposite(Composite comp)
	{
		mGraphics.setComposite(comp);
	}

	public Color getBackground()
	{
		return mGraphics.getBackground();
	}

	public void setBackground(Color color)
	{
		mGraphics.setBackground(color);
	}

	public Stroke getStroke()
	{
		return mGraphics.getStroke();
	}

	public void setStroke(Stroke s)
	{
		mGraphics.setStroke(s);
	}

	public Object getRenderingHint(RenderingHints.Key hintKey)
	{
		return mGraphics.getRenderingHint(hintKey);
	}

	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue)
	{
		mGraphics.setRenderingHint(hintKey, hintValue);
	}

	public RenderingHints getRenderingHints()
	{
		return mGraphics.getRenderingHints();
	}

	public void setRenderingHints(Map hints)
	{
		mGraphics.setRenderingHints(hints);
	}

	public void addRenderingHints(Map hints)
	{
		mGraphics.addRenderingHints(hints);
	}

	public GraphicsConfiguration getDeviceConfiguration()
	{
		return mGraphics.getDeviceConfiguration();
	}

	/**
	 * Clip queries and changes likewise act only on the wrapped context, so a clip set here is the
	 * one that later drawing uses.
	 */
	public Rectangle getClipBounds()
	{
		return mGraphics.getClipBounds();
	}

	public Shape getClip()
	{
		return mGraphics.getClip();
	}

	public void setClip(int x, int y, int width, int height)
	{
		mGraphics.setClip(x, y, width, height);
	}

	public void setClip(Shape clip)
	{
		mGraphics.setClip(clip);
	}

	public void clipRect(int x, int y, int width, int height)
	{
		mGraphics.clipRect(x, y, width, height);
	}

	public void clip(Shape s)
	{
		mGraphics.clip(s);
	}

	public boolean hit(Rectangle rect, Shape s, boolean onStroke)
	{
		return mGraphics.hit(rect, s, onStroke);
	}

	public void copyArea(int x, int y, int width, int height, int dx, int dy)
	{
		mGraphics.copyArea(x, y, width, height, dx, dy);
	}

	/**
	 * Shape, primitive and text drawing goes straight through; no argument is adjusted or checked
	 * here.
	 */
	public void draw(Shape s)
	{
		mGraphics.draw(s);
	}

	public void fill(Shape s)
	{
		mGraphics.fill(s);
	}

	public void drawLine(int x1, int y1, int x2, int y2)
	{
		mGraphics.drawLine(x1, y1, x2, y2);
	}

	public void fillRect(int x, int y, int width, int height)
	{
		mGraphics.fillRect(x, y, width, height);
	}

	public void clearRect(int x, int y, int width, int height)
	{
		mGraphics.clearRect(x, y, width, height);
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
		mGraphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
		mGraphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	public void drawOval(int x, int y, int width, int height)
	{
		mGraphics.drawOval(x, y, width, height);
	}

	public void fillOval(int x, int y, int width, int height)
	{
		mGraphics.fillOval(x, y, width, height);
	}

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle)
	{
		mGraphics.drawArc(x, y, width, height, startAngle, arcAngle);
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle)
	{
		mGraphics.fillArc(x, y, width, height, startAngle, arcAngle);
	}

	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints)
	{
		mGraphics.drawPolyline(xPoints, yPoints, nPoints);
	}

	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints)
	{
		mGraphics.drawPolygon(xPoints, yPoints, nPoints);
	}

	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints)
	{
		mGraphics.fillPolygon(xPoints, yPoints, nPoints);
	}

	public void drawString(String str, int x, int y)
	{
		mGraphics.drawString(str, x, y);
	}

	public void drawString(String str, float x, float y)
	{
		mGraphics.drawString(str, x, y);
	}

	public void drawString(AttributedCharacterIterator iterator, int x, int y)
	{
		mGraphics.drawString(iterator, x, y);
	}

	public void drawString(AttributedCharacterIterator iterator, float x, float y)
	{
		mGraphics.drawString(iterator, x, y);
	}

	public void drawGlyphVector(GlyphVector g, float x, float y)
	{
		mGraphics.drawGlyphVector(g, x, y);
	}

	public boolean drawImage(Image img, int x, int y, ImageObserver observer)
	{
		// Goes through unwrap: a DVBBufferedImage is replaced by its inner image, any other Image
		// including null passes unchanged, and the returned boolean is the wrapped context's.
		return mGraphics.drawImage(unwrap(img), x, y, observer);
	}

	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer)
	{
		return mGraphics.drawImage(unwrap(img), x, y, width, height, observer);
	}

	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer)
	{
		return mGraphics.drawImage(unwrap(img), x, y, bgcolor, observer);
	}

	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor,
		ImageObserver observer)
	{
		return mGraphics.drawImage(unwrap(img), x, y, width, height, bgcolor, observer);
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
		int sx1, int sy1, int sx2, int sy2, ImageObserver observer)
	{
		// Same unwrap step, with corner coordinates passed unchanged; for example, dx1=0, dx2=100
		// with sx1=0, sx2=50 makes the wrapped context stretch 50 source pixels across 100.
		return mGraphics.drawImage(unwrap(img), dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
		int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer)
	{
		return mGraphics.drawImage(unwrap(img), dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer);
	}

	public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs)
	{
		// This transform variant also unwraps, so all seven Image-taking overloads share the same
		// conversion.
		return mGraphics.drawImage(unwrap(img), xform, obs);
	}

	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y)
	{
		// No unwrap here: this overload, drawRenderedImage and drawRenderableImage pass their
		// images on exactly as typed.
		mGraphics.drawImage(img, op, x, y);
	}

	public void drawRenderedImage(RenderedImage img, AffineTransform xform)
	{
		mGraphics.drawRenderedImage(img, xform);
	}

	public void drawRenderableImage(RenderableImage img, AffineTransform xform)
	{
		mGraphics.drawRenderableImage(img, xform);
	}
}
