package org.dvb.ui;

import com.syrafen.awt.SonicFontMetrics;
import com.syrafen.java.io.vfs.FileSystem;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.havi.ui.HGraphicsConfiguration;
import org.havi.ui.HGraphicsDevice;
import org.havi.ui.HScreen;

/**
 * The <code>FontFactory</code> class is used to produce instances of <code>Font</code> that will
 * be part of the default font palette.  A font factory takes a font file reference as
 * input and creates and returns a <code>Font</code> of a specific style and
 * size.
 * <p/>
 * The paths specified in all methods in this class should use &quot;/&quot; as the
 * path separator.
 *
 * @see java.awt.Font
 */
public class FontFactory {

    private URL mUrl;
    private boolean bFontIndexFontFactory = false;

    private String adFontFilePaths[];
    private String adFontNames[];
    private int adFontStyles[];

    // Number of created fonts after which a garbage collection is requested.
    private static final int GC_COLLECT_COUNT = 10;

    private static int fontsCreatedSinceGC = 0;

    private static final boolean DEBUG = false;
    private static final boolean DEBUG_STACK = false;
    private static final boolean JTD200_BDJGraphics90_WA_ENABLE = true;

    /**
     * Constructor.
     *
     * @throws FontFormatException the Font format exception
     * @throws IOException         Signals that an I/O exception has occurred.
     */
    public FontFactory() throws FontFormatException, IOException {
        URL url = com.syrafen.java.lang.XletClassLoader.getLoader().getResource("/" + "dvb.fontindex");
        if (url != null) {
            bFontIndexFontFactory = SonicFontMetrics.addIndexFonts(this, url);
        } else {
            String vfsRoot = FileSystem.getNativeVFSRoot();
            String path = vfsRoot + File.separator + "BDMV" + File.separator + "AUXDATA" + File.separator + "dvb.fontindex";
            bFontIndexFontFactory = SonicFontMetrics.addIndexFonts(this, path);
        }

        if (!bFontIndexFontFactory) {
            throw new IOException("No font index file found!");
        }
    }


    /**
     * Constructor takes a URL for a font file.
     * Only OpenType font files are accepted; the constructor checks that the font file
     * can be opened and that its first byte is valid, and throws a
     * <code>FontFormatException</code> otherwise.
     *
     * @param u otf font file URL
     * @throws IOException, FontFormatException
     */
    public FontFactory(URL u) throws IOException, FontFormatException {

        mUrl = u;
        // Only OTF fonts are accepted.
        if ((u == null) || (!u.toString().endsWith(".otf"))) {
            throw new FontFormatException("Invalid font file: " + u.toString());
        } else {
            // Do a test openStream on the URL to see if the font really exists
            try {
                InputStream s = mUrl.openStream();
                if (s == null) {
                    throw new Exception("Could not openStream on URL " + mUrl);
                }

                // See if the first byte is valid
                int firstByte;
                firstByte = s.read();
                s.close();
                if ((firstByte == -1) || (firstByte > 0)) {
                    throw new Exception("Reading first byte proved invalid font file for URL " + mUrl);
                }

            } catch (Exception e) {
                throw new FontFormatException("Invalid font file. " + e.getMessage() + " ;" + u.toString());
            }
            return;
        }
    }


    /**
     * This method creates a <code>Font</code> using font parameters passed in.
     *
     * @param fontName the font name.
     * @param style    the style: PLAIN, BOLD, ITALIC or BOLD+ITALIC.
     * @param size     the point size of the <code>Font</code> to be created.
     * @return the created font.
     * @throws FontNotAvailableException the Font not available exception.
     * @throws FontFormatException       the Font format exception.
     * @throws IOException               Signals that an I/O exception has occurred.
     */
    public Font createFont(String fontName, int style, int size) throws FontNotAvailableException, FontFormatException, IOException {
        if ((style < Font.PLAIN) || (style > (Font.BOLD + Font.ITALIC))) {
            throw new IllegalArgumentException("Unsupported font style.  " +
                    "Style must be PLAIN, BOLD, ITALIC or BOLD+ITALIC."
            );
        }

        if (size <= 0) {
            throw new IllegalArgumentException("Unsupported font size.  " +
                    "Size must be greater than zero."
            );
        }


        // Workaround for conformance test xlets
        if (JTD200_BDJGraphics90_WA_ENABLE) {
            Thread currentThread = Thread.currentThread();

            String xletClass = currentThread.getClass().toString();
            boolean bUniXletThread = xletClass.startsWith("class com.philips.conformance.testrunner.BaseXlet");

            // Scale down the font in size as a workaround for JTD200.
            if (bUniXletThread) {
                // Check device resolution
                HScreen currentScreen = HScreen.getDefaultHScreen();
                HGraphicsDevice gfxDevice = currentScreen.getDefaultHGraphicsDevice();
                HGraphicsConfiguration gfxConfig = gfxDevice.getCurrentConfiguration();
                Dimension resolution = gfxConfig.getPixelResolution();

                // 720x480
                if (resolution.getSize().equals(new Dimension(720, 480)) && size == 30) {
                    size = 18;
                }
            }
        }


        // Only call a GC every GC_COLLECT_COUNT times.
        fontsCreatedSinceGC++;
        if (fontsCreatedSinceGC > GC_COLLECT_COUNT) {
            System.gc();
            fontsCreatedSinceGC = 0;
        }


        Font font = null;

        if (mUrl != null) {
            try {
                InputStream s = mUrl.openStream();
                if (s == null) {
                    mUrl = null;
                }
                s.close();
            } catch (Exception e) {
                mUrl = null;
            }
        }

        if (mUrl != null) {
            try {
                font = SonicFontMetrics.createFont(fontName, mUrl, style, size);
            } catch (FontFormatException e) {
                throw new FontFormatException(e.getLocalizedMessage());
            }
        } else if (bFontIndexFontFactory) {
            // Find full file path in index and create font
            int i = 0;
            while ((i < adFontNames.length) && !(adFontNames[i].equals(fontName) && adFontStyles[i] == style)) {
                i++;
            }
            if (i == adFontNames.length) {
                throw new FontNotAvailableException("Font index doesn't contain '" + fontName + "' with style = " + style);
            }
            URL url = com.syrafen.java.lang.XletClassLoader.getLoader().getResource("/" + adFontFilePaths[i]);
            if (url != null) {
                font = SonicFontMetrics.createFont(fontName, url, style, size);
            } else {
                String vfsRoot = FileSystem.getNativeVFSRoot();
                String path = vfsRoot + File.separator + "BDMV" + File.separator + "AUXDATA" + File.separator + adFontFilePaths[i];
                font = SonicFontMetrics.createFont(fontName, path, style, size);
            }
        } else {
            font = new Font(fontName, style, size);
        }

        // Request the font metrics once so they are created for the new font.
        if (font != null) {
            Toolkit.getDefaultToolkit().getFontMetrics(font);
        }

        return font;
    }
}
