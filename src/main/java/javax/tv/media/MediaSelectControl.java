/*
 * JMF control interface for choosing which service components a player presents, each named by a
 * Locator. A caller can replace the whole selection, add, remove or swap one component, and read
 * the current selection back. MediaSelectListener is the callback type it registers.
 */
package javax.tv.media;

import javax.media.Control;
import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.selection.InsufficientResourcesException;
import javax.tv.service.selection.InvalidServiceComponentException;

public interface MediaSelectControl extends Control {
    /**
     * Every selecting method declares SecurityException, which is unchecked, so callers are not
     * forced to catch it.
     */
    public void select(Locator component) throws InvalidLocatorException,
            InvalidServiceComponentException, InsufficientResourcesException, SecurityException;

    public void select(Locator[] components) throws InvalidLocatorException,
            InvalidServiceComponentException, InsufficientResourcesException, SecurityException;

    public void add(Locator component) throws InvalidLocatorException,
            InvalidServiceComponentException, InsufficientResourcesException, SecurityException;

    /**
     * Unlike select, add and replace, remove declares no InsufficientResourcesException.
     */
    public void remove(Locator component) throws InvalidLocatorException,
            InvalidServiceComponentException, SecurityException;

    public void replace(Locator fromComponent, Locator toComponent) throws InvalidLocatorException,
            InvalidServiceComponentException, InsufficientResourcesException, SecurityException;

    public void addMediaSelectListener(MediaSelectListener listener);

    public void removeMediaSelectListener(MediaSelectListener listener);

    public Locator[] getCurrentSelection();
}
