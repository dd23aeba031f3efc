package com.syrafen.awt;

import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.dvb.ui.FontFactory;
import org.dvb.ui.FontFormatException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Font loading for org.dvb.ui.FontFactory: reads the DVB font index (dvb.fontindex) into a
 * factory and creates fonts from OpenType files.
 */
public class SonicFontMetrics
{
	private static final String[] STYLE_NAMES = { "PLAIN", "BOLD", "ITALIC", "BOLD_ITALIC" };

	// Fonts already read, by the file's URL or path
	private static Hashtable mFonts = new Hashtable();

	/**
	 * Reads the font index at url into factory.
	 * @return false if the index cannot be read
	 * @throws FontFormatException if the index is not a valid font index
	 */
	public static boolean addIndexFonts(FontFactory factory, final URL url) throws FontFormatException
	{
		InputStream in;
		try
		{
			in = (InputStream) AccessController.doPrivileged(new PrivilegedExceptionAction()
			{
				public Object run() throws IOException
				{
					return url.openStream();
				}
			});
		}
		catch (PrivilegedActionException e)
		{
			return false;
		}
		return addIndexFonts(factory, in);
	}

	/**
	 * Reads the font index file at path into factory.
	 * @return false if the file cannot be read
	 * @throws FontFormatException if the file is not a valid font index
	 */
	public static boolean addIndexFonts(FontFactory factory, String path) throws FontFormatException
	{
		InputStream in;
		try
		{
			in = openFile(path);
		}
		catch (IOException e)
		{
			return false;
		}
		return addIndexFonts(factory, in);
	}

	public static Font createFont(String name, final URL url, int style, int size)
		throws FontFormatException, IOException
	{
		String key = url.toString();
		Font font = (Font) mFonts.get(key);
		if (font == null)
		{
			InputStream in;
			try
			{
				in = (InputStream) AccessController.doPrivileged(new PrivilegedExceptionAction()
				{
					public Object run() throws IOException
					{
						return url.openStream();
					}
				});
			}
			catch (PrivilegedActionException e)
			{
				throw (IOException) e.getException();
			}
			font = readFont(in, key);
		}
		return font.deriveFont(style, (float) size);
	}

	public static Font createFont(String name, String path, int style, int size)
		throws FontFormatException, IOException
	{
		Font font = (Font) mFonts.get(path);
		if (font == null)
		{
			font = readFont(openFile(path), path);
		}
		return font.deriveFont(style, (float) size);
	}

	// The disc's font files are opened by the platform itself, not as the xlet whose thread this
	// is: the security manager judges an xlet's file access by the thread's context class loader
	private static InputStream openFile(final String path) throws IOException
	{
		try
		{
			return (InputStream) AccessController.doPrivileged(new PrivilegedExceptionAction()
			{
				public Object run() throws IOException
				{
					Thread thread = Thread.currentThread();
					ClassLoader loader = thread.getContextClassLoader();
					thread.setContextClassLoader(null);
					try
					{
						return new FileInputStream(new File(path));
					}
					finally
					{
						thread.setContextClassLoader(loader);
					}
				}
			});
		}
		catch (PrivilegedActionException e)
		{
			throw (IOException) e.getException();
		}
	}

	// Reads one font file (TrueType outlines) and keeps it under key; closes in
	private static Font readFont(InputStream in, String key) throws FontFormatException, IOException
	{
		Font font;
		try
		{
			font = Font.createFont(Font.TRUETYPE_FONT, in);
		}
		catch (java.awt.FontFormatException e)
		{
			throw new FontFormatException("Invalid font file " + key + ": " + e.getMessage());
		}
		finally
		{
			in.close();
		}
		mFonts.put(key, font);
		return font;
	}

	// Parses <fontdirectory><font><name/><fontformat/><filename/><style/>*<size/></font>...
	// and stores one entry per (font, style) in the factory; no style element means every style.
	private static boolean addIndexFonts(FontFactory factory, InputStream in) throws FontFormatException
	{
		Vector names = new Vector();
		Vector paths = new Vector();
		Vector styles = new Vector();

		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setValidating(false);
			DocumentBuilder builder = dbf.newDocumentBuilder();
			// The DTD named by the index is not fetched
			builder.setEntityResolver(new EntityResolver()
			{
				public InputSource resolveEntity(String publicId, String systemId)
				{
					return new InputSource(new StringReader(""));
				}
			});
			Document doc = builder.parse(in);

			NodeList fonts = doc.getDocumentElement().getElementsByTagName("font");
			for (int i = 0; i < fonts.getLength(); i++)
			{
				Element font = (Element) fonts.item(i);
				String name = getText(font, "name");
				String fileName = getText(font, "filename");
				if (name == null || fileName == null)
				{
					throw new FontFormatException("Font index entry without name or filename");
				}

				NodeList styleNodes = font.getElementsByTagName("style");
				if (styleNodes.getLength() == 0)
				{
					for (int s = 0; s < STYLE_NAMES.length; s++)
					{
						names.addElement(name);
						paths.addElement(fileName);
						styles.addElement(new Integer(s));
					}
				}
				for (int j = 0; j < styleNodes.getLength(); j++)
				{
					int style = toStyle(styleNodes.item(j).getTextContent().trim());
					if (style < 0)
					{
						throw new FontFormatException("Unknown font style in font index");
					}
					names.addElement(name);
					paths.addElement(fileName);
					styles.addElement(new Integer(style));
				}
			}
		}
		catch (FontFormatException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new FontFormatException("Invalid font index: " + e.getMessage());
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{
			}
		}

		String[] aNames = new String[names.size()];
		String[] aPaths = new String[paths.size()];
		int[] aStyles = new int[styles.size()];
		names.copyInto(aNames);
		paths.copyInto(aPaths);
		for (int i = 0; i < aStyles.length; i++)
		{
			aStyles[i] = ((Integer) styles.elementAt(i)).intValue();
		}

		setField(factory, "adFontNames", aNames);
		setField(factory, "adFontFilePaths", aPaths);
		setField(factory, "adFontStyles", aStyles);
		return true;
	}

	// Font.PLAIN 0, BOLD 1, ITALIC 2, BOLD|ITALIC 3, or -1
	private static int toStyle(String s)
	{
		String style = s.toUpperCase().replace(' ', '_');
		if (style.equals("BOLDITALIC"))
		{
			style = "BOLD_ITALIC";
		}
		for (int i = 0; i < STYLE_NAMES.length; i++)
		{
			if (STYLE_NAMES[i].equals(style))
			{
				return i;
			}
		}
		return -1;
	}

	private static String getText(Element parent, String tag)
	{
		NodeList list = parent.getElementsByTagName(tag);
		if (list.getLength() == 0)
		{
			return null;
		}
		String text = list.item(0).getTextContent().trim();
		return text.length() == 0 ? null : text;
	}

	// FontFactory keeps its index in private fields
	private static void setField(final FontFactory factory, final String name, final Object value)
	{
		AccessController.doPrivileged(new java.security.PrivilegedAction()
		{
			public Object run()
			{
				try
				{
					Field f = FontFactory.class.getDeclaredField(name);
					f.setAccessible(true);
					f.set(factory, value);
				}
				catch (Exception e)
				{
					throw new IllegalStateException("Cannot set FontFactory." + name + ": " + e);
				}
				return null;
			}
		});
	}
}
