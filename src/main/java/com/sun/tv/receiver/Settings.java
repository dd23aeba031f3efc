/*
 * Holds the preferred language, read once from the default locale when the class loads.
 */
package com.sun.tv.receiver;

import java.util.Locale;
import java.util.MissingResourceException;

public class Settings {
    // ISO 639-2 code of the user's language, e.g. "eng"
    public static String PreferredLanguage = defaultLanguage();

    private static String defaultLanguage() {
        try {
            // A locale that has no three-letter language code gives an empty string, so class
            // loading does not fail.
            return Locale.getDefault().getISO3Language();
        } catch (MissingResourceException e) {
            return "";
        }
    }
}
