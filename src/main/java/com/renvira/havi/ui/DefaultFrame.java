package com.renvira.havi.ui;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

/**
 * Frame with a transparent background.
 */
public class DefaultFrame extends Frame
{
    private static final boolean DEBUG = false;
    public static boolean painting = false;

    public DefaultFrame()
    {
        super();

        // transparent background, which Java allows only on an undecorated frame
        setUndecorated(true);
        setBackground(new Color(0, 0, 0, 0));
        // post an initial key event to the system event queue
        KeyEvent ke = new KeyEvent(this, KeyEvent.KEY_PRESSED, 0L, 0, 0,
            KeyEvent.CHAR_UNDEFINED);
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(ke);
    }
    
    public DefaultFrame(String title)
    {
        super(title);

        // transparent background, which Java allows only on an undecorated frame
        setUndecorated(true);
        setBackground(new Color(0, 0, 0, 0));
    }

    public void update (Graphics g)
    {
        paint(g);
    }

    public void paint(Graphics g)
    {
        painting = true;
        getPaintStatus(painting);

        g.setColor(getBackground());

        super.paint(g);
        Toolkit.getDefaultToolkit().sync();
        painting = false;
        getPaintStatus(painting);
    }

    private native boolean getPaintStatus(boolean painting);
    
    /** Painting is not double buffered.
     */
    public boolean isDoubleBuffered()
    {
        return false;
    }
}
