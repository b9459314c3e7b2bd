package com.immomo.moment.mediautils.cmds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Stand-in for the Momo media engine's effect model: the source video, its audio and video
 * commands, written into the JSON command string that the engine reads.
 */
public class EffectModel {
    private String mediaSource;
    private AudioEffects audioEffects;
    private VideoEffects videoEffects;

    public String getMediaSource() {
        return mediaSource;
    }

    public void setMediaSource(String mediaSource) {
        this.mediaSource = mediaSource;
    }

    public AudioEffects getAudioEffects() {
        return audioEffects;
    }

    public void setAudioEffects(AudioEffects audioEffects) {
        this.audioEffects = audioEffects;
    }

    public VideoEffects getVideoEffects() {
        return videoEffects;
    }

    public void setVideoEffects(VideoEffects videoEffects) {
        this.videoEffects = videoEffects;
    }

    /** Writes every value of the model into a JSON command; absent parts are left out. */
    public static String toEffectCmd(EffectModel model) {
        try {
            JSONObject cmd = new JSONObject().put("mediaSource", model.mediaSource);
            AudioEffects audio = model.audioEffects;
            if (audio != null) {
                JSONObject audioJson = new JSONObject();
                if (audio.getAudioSource() != null) {
                    audioJson.put("audioSource", new JSONObject().put("ratio", Float.valueOf(audio.getAudioSource().getRatio())));
                }
                List<AudioBackground> backgrounds = audio.getAudioBackgrounds();
                if (backgrounds != null) {
                    JSONArray array = new JSONArray();
                    for (AudioBackground bg : backgrounds) {
                        array.put(new JSONObject().put("path", bg.getPath()).put("startTime", bg.getStartTime())
                                .put("endTime", bg.getEndTime()).put("ratio", Float.valueOf(bg.getRatio())));
                    }
                    audioJson.put("audioBackgrounds", array);
                }
                cmd.put("audioEffects", audioJson);
            }
            VideoEffects video = model.videoEffects;
            if (video != null) {
                JSONObject videoJson = new JSONObject();
                if (video.getVideoCuts() != null) {
                    JSONArray array = new JSONArray();
                    for (VideoCut cut : video.getVideoCuts()) {
                        array.put(new JSONObject().put("start", cut.getStart()).put("end", cut.getEnd()));
                    }
                    videoJson.put("videoCuts", array);
                }
                if (video.getTimeRangeScales() != null) {
                    JSONArray array = new JSONArray();
                    for (TimeRangeScale scale : video.getTimeRangeScales()) {
                        array.put(new JSONObject().put("start", scale.getStart()).put("end", scale.getEnd())
                                .put("speed", Float.valueOf(scale.getSpeed())));
                    }
                    videoJson.put("timeRangeScales", array);
                }
                cmd.put("videoEffects", videoJson);
            }
            return cmd.toString();
        } catch (JSONException e) {
            // Only a NaN or infinite ratio or speed gets here.
            throw new IllegalArgumentException(e);
        }
    }
}
