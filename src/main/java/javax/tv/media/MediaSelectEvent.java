/*
 * Abstract base for selection events: the source is the Controller, and getSelection returns the
 * stored locator array itself, not a copy.
 */
package javax.tv.media;

import java.util.EventObject;

import javax.media.Controller;
import javax.tv.locator.Locator;

public abstract class MediaSelectEvent extends EventObject {
    private Locator[] mSelection;

    public MediaSelectEvent(Controller source, Locator[] selection) {
        super(source);
        mSelection = selection;
    }

    public Controller getController() {
        return (Controller) getSource();
    }

    public Locator[] getSelection() {
        return mSelection;
    }
}
