/*
 * PiP control that adds start, pause, stop, a resume returning a boolean, and a query for elapsed
 * Time.
 */
package org.bluray.media;

import javax.media.Time;

public interface AsynchronousPiPControl extends PiPControl {
    public void start();

    public void pause();

    public boolean resume();

    public void stop();

    public Time getElapsedTime();
}
