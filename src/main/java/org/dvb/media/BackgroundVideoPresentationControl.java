/*
 * Adds getting and setting a VideoTransformation, plus a closest-match query, to
 * VideoPresentationControl; the setter reports its outcome as a boolean.
 */
package org.dvb.media;

public interface BackgroundVideoPresentationControl extends VideoPresentationControl {

    public boolean setVideoTransformation(VideoTransformation t);

    public VideoTransformation getVideoTransformation();

    public VideoTransformation getClosestMatch(VideoTransformation t);

}
