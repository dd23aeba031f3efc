package com.syrafen.media.content.bd;

import com.syrafen.javax.media.BDPlayer;

/** The player JMF's Manager finds for content type "bd": playlists and sounds. */
public class Handler extends BDPlayer
{
}
