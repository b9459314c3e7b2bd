package com.mm.mediasdk.videoprocess;

import com.immomo.moment.mediautils.cmds.AudioBackground;
import com.immomo.moment.mediautils.cmds.AudioEffects;
import com.immomo.moment.mediautils.cmds.EffectModel;
import com.immomo.moment.mediautils.cmds.VideoCut;
import com.immomo.moment.mediautils.cmds.VideoEffects;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the EffectModel of a video: its own audio at the video volume, an optional music track
 * and the video cuts.
 */
public final class EffectModelBuilder {

    private EffectModelBuilder() {
    }

    /** The music becomes the first background track, taken from start to end (ms). */
    public static EffectModel createWithMusic(String path, float videoVolume, String musicPath, float musicVolume,
                                              int start, int end, List<VideoCut> cuts) {
        // Built on the no-music model, so source, source volume and cuts are the same in both.
        EffectModel model = createWithoutMusic(path, videoVolume, cuts);
        List<AudioBackground> backgrounds = new ArrayList<>();
        // Replaces any background list with this one track; start and end are passed through
        // unchecked.
        backgrounds.add(new AudioBackground(musicPath, start, end, musicVolume));
        model.getAudioEffects().setAudioBackgrounds(backgrounds);
        return model;
    }

    /**
     * The cuts list is handed to VideoEffects as given.
     */
    public static EffectModel createWithoutMusic(String path, float videoVolume, List<VideoCut> cuts) {
        EffectModel model = new EffectModel();
        model.setMediaSource(path);
        AudioEffects audioEffects = new AudioEffects();
        audioEffects.setAudioSource(new AudioEffects.AudioSource(videoVolume));
        model.setAudioEffects(audioEffects);
        VideoEffects videoEffects = new VideoEffects();
        videoEffects.setVideoCuts(cuts);
        model.setVideoEffects(videoEffects);
        return model;
    }
}
