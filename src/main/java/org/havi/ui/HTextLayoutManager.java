package org.havi.ui;

import java.awt.Graphics;
import java.awt.Insets;

/**
 * Renders the text content of an HVisible.
 */
public interface HTextLayoutManager {

    public void render(String markedUpString, Graphics g, HVisible v, Insets insets);
}
