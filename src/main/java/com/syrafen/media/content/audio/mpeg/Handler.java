package com.syrafen.media.content.audio.mpeg;

import com.syrafen.javax.media.AudioPlayer;

/** The player JMF's Manager finds for content type "audio/mpeg": clips in a JAR or file. */
public class Handler extends AudioPlayer
{
}
