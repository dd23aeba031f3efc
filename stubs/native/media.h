/*
 * Stand-in for the native Blu-ray player: what the playback part of the stand-in (media.c)
 * offers the other files of the stand-in.
 */
#ifndef MEDIA_H
#define MEDIA_H

/* Makes title the current title, as the player does when a title is selected: PSR 4 = title,
   playback of the previous title's playlist stops, and the current playlist becomes the one
   asked for by TitleManager.setPlayList just before when it is one of the title's, else the
   title's first playlist (none when the disc table lists none), positioned at its start with
   play item 0 (PSR 6, PSR 7).
   Sends no events; the caller answers with TitleManager.selectTitleComplete. */
void bdj_media_set_title(int title);

#endif
