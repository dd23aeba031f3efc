/*
 * Effectively immutable pair of source and destination rectangles: the constructor and both
 * getters copy, so no caller shares the stored rectangles.
 */
package javax.tv.media;

import java.awt.Rectangle;

public class AWTVideoSize {
    private Rectangle mSource;
    private Rectangle mDestination;

    public AWTVideoSize(Rectangle source, Rectangle dest) {
        mSource = new Rectangle(source);
        mDestination = new Rectangle(dest);
    }

    public Rectangle getSource() {
        return new Rectangle(mSource);
    }

    public Rectangle getDestination() {
        return new Rectangle(mDestination);
    }
}
