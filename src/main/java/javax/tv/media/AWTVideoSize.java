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

    public boolean equals(Object other) {
        if (!(other instanceof AWTVideoSize)) {
            return false;
        }
        AWTVideoSize size = (AWTVideoSize) other;
        return mSource.equals(size.mSource) && mDestination.equals(size.mDestination);
    }

    public int hashCode() {
        return mSource.hashCode() ^ mDestination.hashCode();
    }
}
