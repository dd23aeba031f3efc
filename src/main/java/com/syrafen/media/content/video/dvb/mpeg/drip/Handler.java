package com.syrafen.media.content.video.dvb.mpeg.drip;

import com.syrafen.javax.media.VideoPlayer;

/** The player JMF's Manager finds for content type "video/dvb.mpeg.drip": drip-fed video. */
public class Handler extends VideoPlayer
{
}
