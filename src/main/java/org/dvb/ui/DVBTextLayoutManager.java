package org.dvb.ui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.havi.ui.HTextLayoutManager;
import org.havi.ui.HVisible;

/**
 * The text layout manager is responsible for controlling the visual rendering of text within an
 * <code>HVisible</code>. When responding to each request to paint a visual component, the
 * <code>HVisible.paint()</code> calls the text layout manager to request it to render the text
 * following this entry's rules,  line and letter spacing, orientation, and so forth.
 * <p/>
 */
public class DVBTextLayoutManager implements HTextLayoutManager {
    public static final int HORIZONTAL_START_ALIGN = 1;
    public static final int HORIZONTAL_END_ALIGN = 2;
    public static final int HORIZONTAL_CENTER = 3;

    public static final int VERTICAL_START_ALIGN = 4;
    public static final int VERTICAL_END_ALIGN = 5;
    public static final int VERTICAL_CENTER = 6;

    public static final int LINE_ORIENTATION_HORIZONTAL = 10;
    public static final int LINE_ORIENTATION_VERTICAL = 11;

    public static final int START_CORNER_UPPER_LEFT = 20;
    public static final int START_CORNER_UPPER_RIGHT = 21;
    public static final int START_CORNER_LOWER_LEFT = 22;
    public static final int START_CORNER_LOWER_RIGHT = 23;

    private int horzAlign;
    private int vertAlign;
    private int lineOrientation;
    private int startCorner;
    private boolean wrapText;
    private int lineSpacing;
    private int letterSpacing;
    private int horzTabSpace;
    private Insets insets;
    private boolean mSetLineSpacing;

    private ArrayList textOverflowListeners = new ArrayList();

    private static final boolean DEBUG = false;


    /**
     * Default constructor
     * Creates a DVBTextLayoutManager with default values for the various properties.
     * <p/>
     * horizontal alignment: align start
     * vertical alignment: align start
     * line orientation: horizontal
     * corner: upper left
     * text wrapping: true
     * line space: the font point size + 7, or -1 if no font is available
     * letter space: 0
     * space between text fields: 56
     * insets:(0,0,0,0)
     */
    public DVBTextLayoutManager() {
        HVisible v = new HVisible();
        int fontPointSize = 0;
        if (v != null) {
            Graphics g = v.getGraphics();
            if (g != null) {
                Font f = g.getFont();
                if (f != null) {
                    fontPointSize = f.getSize();
                }
            }
        }

        mSetLineSpacing = false;
        if (0 != fontPointSize) {
            lineSpacing = fontPointSize + 7;
        } else {
            lineSpacing = -1;
        }
        horzAlign = HORIZONTAL_START_ALIGN;
        vertAlign = VERTICAL_START_ALIGN;
        lineOrientation = LINE_ORIENTATION_HORIZONTAL;
        startCorner = START_CORNER_UPPER_LEFT;
        wrapText = true;
        letterSpacing = 0;
        horzTabSpace = 56;
        insets = new Insets(0, 0, 0, 0);
    }


    /**
     * Constuctor
     * Creates a DVBTextLayoutManager with the specified initial values for the layout
     * manager properties.
     *
     * @param horizontalAlign      either &quot;HORIZONTAL_START_ALIGN&quot; or
     *                             &quot;HORIZONTAL_END_ALIGN&quot;  or &quot;HORIZONTAL_CENTER&quot; (for horizontal text
     *                             orientation) that defines the horizontal alignment for the text lines.
     * @param verticalAlign        either &quot;VERTICAL_START_ALIGN&quot; or
     *                             &quot;VERTICAL_END_ALIGN&quot; (for vertical  text orientation) that defines the
     *                             vertical alignment for the text lines.
     * @param lineOrientation      either &quot;LINE_ORIENTATION_HORIZONTAL&quot; or
     *                             &quot;LINE_ORIENTATION_VERTICAL&quot; that defines whether the list of lines is
     *                             oriented horizontally or vertically.
     * @param startCorner          either &quot;START_CORNER_UPPER_LEFT&quot;,
     *                             &quot;START_CORNER_UPPER_RIGHT&quot;,  &quot;START_CORNER_LOWER_LEFT&quot;,
     *                             or &quot;START_CORNER_LOWER_RIGHT&quot; that defines the start position for rendering
     *                             the first line of text.
     * @param wrap                 <CODE>true</CODE> for wrapping text.
     * @param linespace            number of pixels between the leading edges of two successive lines.
     * @param letterspace          number of pixels between two successive characters; it adds extra
     *                             space between two successive characters such as it is tuneable.
     * @param horizontalTabSpace   spacing between text fields in a line;
     *                             Any tab character (p)  in a line will not be rendered but interpreted as the done
     *                             by  the text layout manager to adjust the spacing between two adjacent text fields.
     */
    public DVBTextLayoutManager(int horizontalAlign,
                                int verticalAlign, int lineOrientation,
                                int startCorner, boolean wrap, int linespace,
                                int letterspace,
                                int horizontalTabSpace) {

        horzAlign = horizontalAlign;
        vertAlign = verticalAlign;
        this.lineOrientation = lineOrientation;
        this.startCorner = startCorner;
        wrapText = wrap;
        mSetLineSpacing = true;
        lineSpacing = linespace;
        letterSpacing = letterspace;
        horzTabSpace = horizontalTabSpace;
        insets = new Insets(0, 0, 0, 0);
    }


    /**
     * Renders the specified marked-up text string &quot;markedUpString&quot; into the
     * graphics context &quot;g&quot; as required by the visual appearance of the &quot;v&quot;.
     *
     * @param markedUpString between fields, tab characters are used to keep and maintain the alignment of
     *                       the fields on successive lines.
     * @param g              graphics context of the visible component.
     * @param v              a visible component.
     * @param insets         insets to use in rendering.
     */
    public void render(String markedUpString, Graphics g, HVisible v, Insets insets) {

        if (insets == null) {
            insets = new Insets(0, 0, 0, 0);
        }

        // Select the area in which the text should fit.
        Dimension d = v.getSize();
        Rectangle bounds = new Rectangle(insets.left, insets.top, d.width - insets.left - insets.right, d.height - insets.top - insets.bottom);

        // Set graphics properties. Currently only the font and the color are considered
        g.setFont(v.getFont());
        g.setColor(v.getForeground());

        // Get the current clip and apply the bounds using an intersection
        Rectangle startClipRect = g.getClipBounds();
        Rectangle clipRect = bounds.intersection(startClipRect);
        g.setClip(clipRect);

        FontMetrics fm = g.getFontMetrics();

        int ftHeight;
        int ftAscent;
        int ftDescent;
        int ftLeading;

        ftHeight = fm.getHeight();
        ftAscent = fm.getAscent();
        ftDescent = fm.getDescent();
        ftLeading = fm.getLeading();

        int numLines = 0;
        ArrayList list = new ArrayList();
        String textToRender = markedUpString;

        if (lineOrientation == LINE_ORIENTATION_HORIZONTAL && horzAlign != HORIZONTAL_START_ALIGN) {
            char[] chr = textToRender.toCharArray();
            for (int i = 0; i < chr.length; i++) {
                if (chr[i] == '\t') {
                    chr[i] = ' ';
                }
            }
            textToRender = new String(chr);
        }
        StringTokenizer strTokenizer = new StringTokenizer(textToRender, "\r\n");
        while (strTokenizer.hasMoreTokens()) {
            list.add(strTokenizer.nextToken());
        }

        int lineHeight = ftAscent + ftDescent;
        int width = 0;
        int requiredTextBounds;

        if (lineSpacing == -1) {
            // No linespace is set, set the default linespace
            lineSpacing = v.getFont().getSize() + 7;
        }

        // Height required for displaying the complete text.
        requiredTextBounds = lineHeight + lineSpacing * (list.size() - 1);

        int posTop = bounds.y;
        int wrappedLines = 0;
        boolean bPosOK;
        switch (vertAlign) {
            case VERTICAL_START_ALIGN:
                posTop = bounds.y;
                break;
            case VERTICAL_END_ALIGN:
                posTop = bounds.y + bounds.height - requiredTextBounds;
                break;
            case VERTICAL_CENTER:
                bPosOK = false;
                for (int i = 0; !bPosOK && i < list.size(); i++) {
                    if (bounds.height >= requiredTextBounds) {
                        posTop = bounds.y + (bounds.height - requiredTextBounds) / 2;
                        bPosOK = true;
                    } else {
                        requiredTextBounds -= (lineSpacing);
                        if (requiredTextBounds < 0) {
                            requiredTextBounds = 0;
                        }
                    }
                }
                if (!bPosOK) {
                    g.setClip(startClipRect);
                    return;
                }
                break;
        }


        for (int line = 0; line < list.size(); line++) {

            String currentLine = (String) list.get(line);

            int lineWidth = fm.stringWidth(currentLine);

            int totalHorizontalTabWidth = 0;
            if (currentLine.indexOf("\t") > -1) {
                StringTokenizer tokenizer = new StringTokenizer(currentLine, "\t");
                while (tokenizer.hasMoreTokens()) {
                    tokenizer.nextToken();
                    if (horzAlign == HORIZONTAL_END_ALIGN) {
                        totalHorizontalTabWidth += fm.stringWidth("\t") - fm.charWidth(' ');
                    } else {
                        totalHorizontalTabWidth += horzTabSpace - fm.stringWidth("\t");
                    }
                }
            }
            if (lineWidth > width) {
                width = lineWidth;
            }

            int x = bounds.x;
            int y = posTop + ftAscent + lineSpacing * (line + wrappedLines);

            // Stop rendering if line would exceed bounds in vertical-centering
            if ((VERTICAL_CENTER == vertAlign) && ((y + ftDescent) > (bounds.y + bounds.height))) {
                g.setClip(startClipRect);
                return;
            }

            switch (horzAlign) {
                case HORIZONTAL_END_ALIGN:
                    int numHorizontalTab = 0;
                    int tabWidth = fm.stringWidth("\t");
                    if (tabWidth != fm.charWidth(' ')) {
                        numHorizontalTab = totalHorizontalTabWidth / (tabWidth - fm.charWidth(' '));
                    }
                    x += bounds.width - lineWidth - totalHorizontalTabWidth;
                    if (totalHorizontalTabWidth > 0) {
                        x += fm.stringWidth("\t") * numHorizontalTab;
                    }
                    break;
                case HORIZONTAL_CENTER:
                    x += (bounds.width - lineWidth) / 2;
                    break;
            }

            if (currentLine.indexOf("\t") > -1) {
                currentLine = removeControlKeyString(currentLine);

                if (!currentLine.startsWith("\t")) {
                    if (horzAlign != HORIZONTAL_END_ALIGN) {
                        x -= horzTabSpace;
                    }
                } else {
                    if (horzAlign == HORIZONTAL_END_ALIGN) {
                        x += fm.stringWidth("\t") + (fm.stringWidth("\t") - fm.charWidth(' '));
                    }
                }

                StringTokenizer tokenizer = new StringTokenizer(currentLine, "\t");
                while (tokenizer.hasMoreTokens()) {
                    String strToDraw = tokenizer.nextToken();

                    if (horzAlign == HORIZONTAL_END_ALIGN) {
                        x += fm.charWidth(' ');
                    } else {
                        x += horzTabSpace;
                    }
                    g.drawString(strToDraw, x, y);
                    if (horzAlign == HORIZONTAL_END_ALIGN) {
                        if (strToDraw.length() >= 1) {
                            x += fm.stringWidth(strToDraw);
                        }
                    } else {
                        if (strToDraw.length() > 1) {
                            x += fm.stringWidth(strToDraw);
                        }
                    }
                }
            } else {
                currentLine = removeControlKeyString(currentLine);

                if (wrapText) {
                    // Check if our string is too long and needs to be wrapped
                    if (fm.stringWidth(currentLine) > clipRect.width) {
                        // The string needs to be wrapped
                        notifyTextOverflow(currentLine, v, true, false);

                        ArrayList wrappedTextList = parseStringForWrapping(currentLine, fm, clipRect.width);
                        boolean verticalTextOverflowNotified = false;
                        // Draw the wrapped lines one below the other
                        for (int j = 0; j < wrappedTextList.size(); j++) {
                            String wrappedLine = (String) wrappedTextList.get(j);
                            if (j > 0) {
                                y += lineSpacing;
                                wrappedLines++;
                            }
                            g.drawString(wrappedLine, x, y);
                            if (y > clipRect.y + clipRect.height && !verticalTextOverflowNotified) {
                                notifyTextOverflow(wrappedLine, v, false, true);
                                verticalTextOverflowNotified = true;
                            }
                        }
                    } else {
                        g.drawString(currentLine, x, y);
                        if (y > clipRect.y + clipRect.height) {
                            notifyTextOverflow(currentLine, v, false, true);
                        }
                    }
                } else {
                    // No wrapping is allowed
                    if (fm.stringWidth(currentLine) > clipRect.width) {
                        notifyTextOverflow(currentLine, v, true, false);
                    }
                    g.drawString(currentLine, x, y);
                    if (y > clipRect.y + clipRect.height) {
                        notifyTextOverflow(currentLine, v, false, true);
                    }
                }
            }
        }
        // Reset the graphics context to it's original state
        g.setClip(startClipRect);
    }

    /**
     * This method checks the lineLength and the width in pixels and then finds where the
     * string should be wrapped; an overrun of the bounds is detected, and what should be
     * drawn.  The main task of this function is to provide an array of strings to be drawn
     * with the wrapped text.
     *
     * @param input          The string that is too long
     * @param fm             The FontMetrics defining the string length in pixels
     * @param maxPixelLength The maximum number of pixels that the string can be; a character
     *                       wider than that takes a line of its own.
     * @return An array of strings that define the text to be drawn line by line.
     */
    private ArrayList parseStringForWrapping(String input, FontMetrics fm, int maxPixelLength) {

        ArrayList list = new ArrayList();
        String oneLine;

        while (fm.stringWidth(input) > maxPixelLength && input.length() > 1) {

            oneLine = input;
            int oneLineSize = 0;

            while ((oneLineSize = fm.stringWidth(oneLine)) > maxPixelLength && oneLine.length() > 1) { //Shorten the string...
                if (oneLineSize > maxPixelLength * 4 && oneLine.length() > 16) {        // If the string is more than four times the size of the bounds field
                    oneLine = oneLine.substring(0, oneLine.length() / 2);    // then remove half the string from the string end.
                } else if (oneLineSize > maxPixelLength * 2 && oneLine.length() > 8) {   // If the string is more than twice the size of the bounds field
                    oneLine = oneLine.substring(0, oneLine.length() - 4);    // then remove 4 characters from the string.
                } else {                                                // Finally if the string is a little more than the size of the bounds
                    oneLine = oneLine.substring(0, oneLine.length() - 1);       // then remove one char at a time.
                }
            }
            list.add(oneLine);
            input = input.substring(oneLine.length());
        }
        list.add(input);

        return list;
    }


    /**
     * Helper function to remove, by replacement, any control characters.
     *
     * @param input The string to be checked and parsed for cntrl keys.
     * @return String with the in-string control characters removed.
     */
    private String removeControlKeyString(String input) {
        String temp = input;
        String before;
        String after;
        int separatorIndex;
        while (temp.indexOf("\u001C") > -1) {
            separatorIndex = temp.indexOf("\u001C");
            before = temp.substring(0, separatorIndex);
            after = temp.substring(separatorIndex + 1, temp.length());
            temp = before + after;
        }
        while (temp.indexOf("\u001D") > -1) {
            separatorIndex = temp.indexOf("\u001D");
            before = temp.substring(0, separatorIndex);
            after = temp.substring(separatorIndex + 1, temp.length());
            temp = before + after;
        }
        while (temp.indexOf("\u001E") > -1) {
            separatorIndex = temp.indexOf("\u001E");
            before = temp.substring(0, separatorIndex);
            after = temp.substring(separatorIndex + 1, temp.length());
            temp = before + after;
        }
        while (temp.indexOf("\u001F") > -1) {
            separatorIndex = temp.indexOf("\u001F");
            before = temp.substring(0, separatorIndex);
            after = temp.substring(separatorIndex + 1, temp.length());
            temp = before + after;
        }
        return temp;
    }

    //==================================================================================================================
    // SET METHODS
    //==================================================================================================================
    /**
     * Sets the horizontal alignment of the text to &quot;HORIZONTAL_START_ALIGN&quot; or
     * &quot;HORIZONTAL_END_ALIGN&quot; or &quot;HORIZONTAL_CENTER&quot;.
     *
     * @param horizontalAlign the horizontal align.
     */
    public void setHorizontalAlign(int horizontalAlign) {

        horzAlign = horizontalAlign;
    }


    /**
     * Sets the vertical alignment of the text to &quot;VERTICAL_START_ALIGN&quot; or
     * &quot;VERTICAL_END_ALIGN&quot; or &quot;VERTICAL_CENTER&quot;.
     *
     * @param verticalAlign the vertical align.
     */
    public void setVerticalAlign(int verticalAlign) {

        vertAlign = verticalAlign;
    }


    /**
     * Sets the orientation of the text to &quot;LINE_ORIENTATION_HORIZONTAL&quot; or
     * &quot;LINE_ORIENTATION_VERTICAL&quot;.  if set to &quot;LINE_ORIENTATION_HORIZONTAL&quot;,
     * it refers that the list of lines is oriented horizontally.
     *
     * @param lineOrientation the line orientation.
     */
    public void setLineOrientation(int lineOrientation) {

        this.lineOrientation = lineOrientation;
    }


    /**
     * Sets the start corner where the rendering will start to &quot;START_CORNER_UPPER_LEFT&quot;,
     * &quot;START_CORNER_UPPER_RIGHT&quot;,  &quot;START_CORNER_LOWER_LEFT&quot;, or
     * &quot;START_CORNER_LOWER_RIGHT&quot;.
     *
     * @param startCorner the start corner.
     */
    public void setStartCorner(int startCorner) {

        this.startCorner = startCorner;
    }


    /**
     * Sets the text wrapping.
     *
     * @param wrap the wrap.
     */
    public void setTextWrapping(boolean wrap) {

        wrapText = wrap;
    }


    /**
     * This methods sets the line spacing which defines the number of pixels between the leading edges of two successive lines.
     *
     * @param lineSpace the line space.
     */
    public void setLineSpace(int lineSpace) {

        mSetLineSpacing = true;
        lineSpacing = lineSpace;
    }


    /**
     * This method sets the letter spacing which is the number of pixels between two successive
     * characters; it adds extra space between two successive characters such as it can be tuned finely the line length.
     *
     * @param letterSpace the letter space.
     */
    public void setLetterSpace(int letterSpace) {

        letterSpacing = letterSpace;
    }


    /**
     * This method sets the tab space which is the spacing between text fields in the line. The tab character (\p) will not be rendered but interpreted by the text layout manager to adjust the spacing between two adjacent text fields.
     *
     * @param horizontalTabSpace the horizontal tab space.
     */
    public void setHorizontalTabSpacing(int horizontalTabSpace) {

        horzTabSpace = horizontalTabSpace;
    }


    //==================================================================================================================
    // GET METHODS
    //==================================================================================================================
    /**
     * Gets the horizontal align.
     *
     * @return the horizontal align
     */
    public int getHorizontalAlign() {
        return horzAlign;
    }


    /**
     * Gets the vertical align.
     *
     * @return the vertical align
     */
    public int getVerticalAlign() {
        return vertAlign;
    }


    /**
     * Gets the line orientation.
     *
     * @return the line orientation
     */
    public int getLineOrientation() {
        return lineOrientation;
    }


    /**
     * Gets the start corner.
     *
     * @return the start corner
     */
    public int getStartCorner() {
        return startCorner;
    }


    /**
     * Gets the text wrapping.
     *
     * @return the text wrapping
     */
    public boolean getTextWrapping() {
        return wrapText;
    }


    /**
     * This method returns the linespacing that is the number of pixels between the leading edges of two successive lines. The value returned will be -1 by default.
     *
     * @return the line space
     */
    public int getLineSpace() {
        if (mSetLineSpacing) {
            return lineSpacing;
        } else {
            return -1;
        }
    }


    /**
     * This method returns the number of pixels between two successive characters; can be tuned finely the line length.
     *
     * @return the letter space
     */
    public int getLetterSpace() {

        return letterSpacing;
    }


    /**
     * This method returns the pixel spacing between text fields in the line.
     *
     * @return the horizontal tab space
     */
    public int getHorizontalTabSpacing() {

        return horzTabSpace;
    }


    //==================================================================================================================
    /**
     * This method sets the insets to use which specify the width of the margins to be skipped around the displayed text.
     *
     * @param insets the insets.
     */
    public void setInsets(Insets insets) {

        this.insets = insets;
    }


    /**
     * This method gets the insets in use which specify the width of the margins to be skipped around the displayed text.
     *
     * @return the insets
     */
    public Insets getInsets() {

        return insets;
    }


    /**
     * This method registers the specified listener to receive the notification of any text overflowing from the <code>HVisible</code> to which this entry is rendered..
     *
     * @param l the l.
     */
    public void addTextOverflowListener(TextOverflowListener l) {

        synchronized (textOverflowListeners) {
            if (!textOverflowListeners.contains(l)) {
                textOverflowListeners.add(l);
            }
        }
    }


    /**
     * This method cancels the notification for all texts being overflowed from the <code>HVisible</code> to which this entry is rendered. The effect of removing a non-registered listener is undefined.
     *
     * @param l the l.
     */
    public void removeTextOverflowListener(TextOverflowListener l) {

        synchronized (textOverflowListeners) {
            if (textOverflowListeners.contains(l)) {
                textOverflowListeners.remove(l);
            }
        }
    }


    /**
     * Notify text overflow.
     *
     * @param markedUpString      the marked up string
     * @param v                   the v
     * @param horizontalOverflow the horizontal overflow
     * @param verticalOverflow   the vertical overflow
     */
    private void notifyTextOverflow(String markedUpString, HVisible v, boolean horizontalOverflow, boolean verticalOverflow) {

        synchronized (textOverflowListeners) {
            Iterator i = textOverflowListeners.iterator();
            while (i.hasNext()) {
                TextOverflowListener listener = (TextOverflowListener) i.next();
                listener.notifyTextOverflow(markedUpString, v, horizontalOverflow, verticalOverflow);
            }
        }
    }
}
