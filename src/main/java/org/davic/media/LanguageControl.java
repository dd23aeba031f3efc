/*
 * Control that lists, selects and reports language strings. Selection may throw
 * LanguageNotAvailableException or NotAuthorizedException, and selecting the default returns a
 * String.
 */
package org.davic.media;

import javax.media.Control;

public interface LanguageControl extends Control
{
    public String[] listAvailableLanguages();

    public void selectLanguage(String lang)
        throws LanguageNotAvailableException, NotAuthorizedException;

    public String getCurrentLanguage();

    public String selectDefaultLanguage() throws NotAuthorizedException;
}
