package com.immomo.moment.mediautils.cmds;

import java.util.List;

/**
 * Stand-in for the Momo media engine's audio commands: the source audio and the background tracks.
 */
public class AudioEffects {
    private AudioSource audioSource;
    private List<AudioBackground> audioBackgrounds;

    public AudioSource getAudioSource() {
        return audioSource;
    }

    public void setAudioSource(AudioSource audioSource) {
        this.audioSource = audioSource;
    }

    public List<AudioBackground> getAudioBackgrounds() {
        return audioBackgrounds;
    }

    public void setAudioBackgrounds(List<AudioBackground> audioBackgrounds) {
        this.audioBackgrounds = audioBackgrounds;
    }

    /** The video's own audio track and its mix ratio. */
    public static class AudioSource {
        private float ratio;

        public AudioSource(float ratio) {
            this.ratio = ratio;
        }

        public float getRatio() {
            return ratio;
        }

        public void setRatio(float ratio) {
            this.ratio = ratio;
        }
    }
}
