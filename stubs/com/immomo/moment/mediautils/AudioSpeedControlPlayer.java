package com.immomo.moment.mediautils;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Momo media engine's speed-controlled audio player: keeps its data source,
 * time range, speed, playing state and position and calls its listeners; while playing, the
 * position moves on with the clock at the play speed and is reported every REPORT_INTERVAL_MS
 * until the end of the range, where playing ends. It plays no sound.
 */
public class AudioSpeedControlPlayer {
    private static final long REPORT_INTERVAL_MS = 20;
    private static final ScheduledExecutorService CLOCK = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "AudioPlayerClock");
        thread.setDaemon(true);
        return thread;
    });

    public final boolean mustUseHard;
    public boolean softAudioDecoder, playing;
    public String dataSource;
    public int startTime, endTime, position;
    public float speed;
    public OnPreparedListener preparedListener;
    public OnPlayPositionListener positionListener;
    public OnErrorListener errorListener;
    private ScheduledFuture<?> reports;
    private double exactPosition;
    private long positionNanos;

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
    public synchronized void setPlayTimeRange(int startTime, int endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        moveTo(startTime);
    }

    public void setPlaySpeed(float speed) {
        this.speed = speed;
    }

    public void prepare() {
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
    }

    public synchronized void start() {
        stopReports();
        playing = true;
        moveTo(position);
        reports = CLOCK.scheduleAtFixedRate(this::advance, REPORT_INTERVAL_MS, REPORT_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    public synchronized void pause() {
        stopReports();
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized void release() {
        stopReports();
    }

    public synchronized void reset() {
        stopReports();
    }

    public synchronized void seekPlayTime(int timeMs) {
        moveTo(timeMs);
        if (positionListener != null) {
            positionListener.onPlayPositionListener(this, timeMs);
        }
    }

    private void moveTo(int timeMs) {
        position = timeMs;
        exactPosition = timeMs;
        positionNanos = System.nanoTime();
    }

    private void stopReports() {
        playing = false;
        if (reports != null) {
            reports.cancel(false);
            reports = null;
        }
    }

    /** Moves the position on by the time since it was last set, at the play speed, and reports it. */
    private synchronized void advance() {
        if (!playing) {
            return;
        }
        long now = System.nanoTime();
        exactPosition = Math.min(endTime, exactPosition + (now - positionNanos) / 1e6 * speed);
        positionNanos = now;
        position = (int) exactPosition;
        if (position >= endTime) {
            stopReports();
        }
        if (positionListener != null) {
            positionListener.onPlayPositionListener(this, position);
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
