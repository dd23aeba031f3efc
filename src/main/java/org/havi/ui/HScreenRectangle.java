package org.havi.ui;

/**
 * A rectangular area of the screen in normalized coordinates, where (0, 0) is the top left
 * corner and (1, 1) the bottom right corner of the screen.
 */
public class HScreenRectangle {

    public float x;
    public float y;
    public float width;
    public float height;

    public HScreenRectangle(float x, float y, float width, float height) {
        setLocation(x, y);
        setSize(width, height);
    }

    public void setLocation(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
