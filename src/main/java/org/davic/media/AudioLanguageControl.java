/*
 * LanguageControl subtype that adds no methods; the audio controls in org.bluray.media extend it.
 */
package org.davic.media;

public interface AudioLanguageControl extends LanguageControl
{
}
