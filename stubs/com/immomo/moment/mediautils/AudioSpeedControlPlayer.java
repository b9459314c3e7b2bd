package com.immomo.moment.mediautils;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Stand-in for the Momo media engine's speed-controlled audio player: keeps its data source,
 * time range, speed, playing state and position and calls its listeners; it plays no sound.
 */
public class AudioSpeedControlPlayer {
    public final boolean mustUseHard;
    public boolean softAudioDecoder, playing;
    public String dataSource;
    public int startTime, endTime, position;
    public float speed;
    public OnPreparedListener preparedListener;
    public OnPlayPositionListener positionListener;
    public OnErrorListener errorListener;

    public AudioSpeedControlPlayer(boolean mustUseHard) {
        this.mustUseHard = mustUseHard;
    }

    public void setSoftAudioDecoder(boolean soft) {
        softAudioDecoder = soft;
    }

    public void setDataSource(String path) {
        dataSource = path;
    }

    /** Playback runs from the start of the range. */
    public void setPlayTimeRange(int startTime, int endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        position = startTime;
    }

    public void setPlaySpeed(float speed) {
        this.speed = speed;
    }

    public void prepare() {
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
    }

    public void start() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void release() {
        playing = false;
    }

    public void reset() {
        playing = false;
    }

    public void seekPlayTime(int timeMs) {
        position = timeMs;
        if (positionListener != null) {
            positionListener.onPlayPositionListener(this, timeMs);
        }
    }

    /** Duration (ms) of the data source, as MediaMetadataRetriever reads it. */
    public int getDuration() {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(dataSource);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnPlayPositionListener(OnPlayPositionListener listener) {
        positionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public interface OnPreparedListener {
        void onPrepared(AudioSpeedControlPlayer player);
    }

    public interface OnPlayPositionListener {
        void onPlayPositionListener(AudioSpeedControlPlayer player, int position);
    }

    public interface OnErrorListener {
        void onError(AudioSpeedControlPlayer player, int what, int extra);
    }
}
