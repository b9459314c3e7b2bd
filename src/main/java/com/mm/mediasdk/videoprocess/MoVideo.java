package com.mm.mediasdk.videoprocess;

import com.immomo.moment.mediautils.cmds.VideoEffects;

/**
 * The video that VideoEditor works on: the source file, the background music with its range,
 * the two volumes in percent and the video effects.
 */
public class MoVideo {
    /**
     * Volumes are ints in percent here, while EffectModelBuilder takes float volumes.
     */
    public String path;
    public String musicPath;
    /** Range taken from the music, in ms. */
    public int musicStartMillTime, musicEndMillTime;
    /** Source audio volume in percent. */
    public int osPercent;
    /** Music volume in percent. */
    public int psPercent;
    public VideoEffects videoEffects;

    /** True once a music path is set; VideoEditor still treats an empty path as no music. */
    public boolean hasMusic() {
        // Null is the only no-music value here.
        return musicPath != null;
    }
}
