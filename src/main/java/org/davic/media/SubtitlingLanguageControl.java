/*
 * Language control that adds a subtitling on/off query and a setter that returns a boolean.
 */
package org.davic.media;

public interface SubtitlingLanguageControl extends LanguageControl
{
    public boolean isSubtitlingOn();

    public boolean setSubtitling(boolean on);
}
