package com.renvira.havi.ui;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * A container that paints its children through an offscreen image.
 */
public class DBPanel extends Container
{
    private Image offscreenImage;

    private static final boolean DEBUG = false;

    public DBPanel()
    {
        super();
        // The offscreen image is thrown away when the panel grows beyond it
        // and recreated lazily when repaints occur.
        addComponentListener(new ResizeTracker(this));
    }

    public void update(Graphics g)
    {
        paint(g);
    }

    public void paint(Graphics g)
    {
        Dimension size = getSize();

        Graphics og = null;
        try {
            Image oi;
            if ((oi = getOffscreenImage()) != null &&
                (og = oi.getGraphics()) != null)
            {
                // paint the background
                og.setColor(getBackground());
                og.fillRect(0, 0, size.width, size.height);

                // paint the foreground onto the offscreen image
                super.paint(og);

                // blast the image onto the screen in one shot
                g.drawImage(oi, 0, 0, null);
            } else {
                // fall back on single buffering

                // clear the background
                g.setColor(getBackground());
                g.fillRect(0, 0, size.width, size.height);

                // paint directly onto the screen
                super.paint(g);
            }
        }
        finally {
            if (og != null)
            {
                og.dispose();
            }
        }

        Toolkit.getDefaultToolkit().sync();
    }

    public boolean isDoubleBuffered()
    {
        return true;
    }

    private Image getOffscreenImage()
    {
        if (offscreenImage == null) {
            Dimension size = getSize();
            offscreenImage = createImage(size.width, size.height);
        }

        return offscreenImage;
    }

    private static class ResizeTracker extends ComponentAdapter
    {
        private final DBPanel panel;

        private ResizeTracker(DBPanel panel)
        {
            this.panel = panel;
        }

        public void componentResized(ComponentEvent e)
        {
            Dimension size = panel.getSize();

            if (panel.offscreenImage != null &&
                (size.width > panel.offscreenImage.getWidth(null) ||
                 size.height > panel.offscreenImage.getHeight(null))) {
                panel.offscreenImage.flush();
                panel.offscreenImage = null;
            }
        }
    }
}
