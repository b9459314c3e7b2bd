/*
 * Keeps every setting in a public field and turns its few actions into file copies and listener
 * calls. prepare and getTotalTime read mediaSource from the JSON command. makeVideo copies the
 * effect model's source and reports progress, and the pitch shift writes a renamed copy. Playing
 * changes pass through setPlaying. Both copy paths send an IOException to the error listeners with
 * code -1.
 */
package com.immomo.moment.recorder;

import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.view.SurfaceHolder;

import com.immomo.moment.config.MRecorderActions;
import com.immomo.moment.mediautils.cmds.EffectModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Stand-in for the Momo media engine's video processor: keeps what it is given (output info,
 * surfaces, filters, the effect command, preview and playing state) and calls its listeners;
 * makeVideo copies the source video's bytes to the output and the pitch shift copies them into its
 * tmp folder; it decodes and encodes nothing.
 */
public class MomoProcess {
    public int outWidth, outHeight, outFrameRate, outBitrate;
    public boolean cq, iFrameOnly, softAudioDecoder, loopBack, seekStatus, useBgChanger;
    public int sampleRate, channels, bits, audioBitrate;
    public int encoderMode, pitchMode;
    public String pitchTmpFolder, pitchVideoPath;
    public final List<Object> surfaces = new ArrayList<>();
    public final List<BasicFilter> filters = new ArrayList<>();
    public String cmd;
    public EffectModel effectModel;
    public boolean previewMode, playing;
    public long seekPosition;
    public float srcAudioRatio, musicAudioRatio;
    public MRecorderActions.OnErrorDotDataListener errorDotDataListener;
    public MRecorderActions.OnPlayingStatusListener playingStatusListener;
    public MRecorderActions.OnProcessProgressListener statusListener;
    public MRecorderActions.OnProcessErrorListener processErrorListener;
    public MRecorderActions.DataProcessListener dataProcessListener;

    public void setSoftAudioDecoder(boolean soft) {
        softAudioDecoder = soft;
    }

    public void setOnErrorDotDataListener(MRecorderActions.OnErrorDotDataListener listener) {
        errorDotDataListener = listener;
    }

    public void setOutMediaVideoInfo(int width, int height, int frameRate, int bitrate, boolean cq) {
        outWidth = width;
        outHeight = height;
        outFrameRate = frameRate;
        outBitrate = bitrate;
        this.cq = cq;
    }

    public void setIFrameOnly(boolean iFrameOnly) {
        this.iFrameOnly = iFrameOnly;
    }

    public void setOutAudioInfo(int sampleRate, int channels, int bits, int bitrate) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bits = bits;
        audioBitrate = bitrate;
    }

    public void addScreenSurface(SurfaceHolder surface) {
        surfaces.add(surface);
    }

    public void addSurfaceTexture(SurfaceTexture surface) {
        surfaces.add(surface);
    }

    public void removeSurface() {
        surfaces.clear();
    }

    public void addFilters(BasicFilter filter) {
        filters.add(filter);
    }

    /** Keeps the command; true when it names a video file that exists. */
    public boolean prepare(String cmd) {
        this.cmd = cmd;
        String source = sourceOf(cmd);
        return source != null && new File(source).exists();
    }

    public void updateEffect(String cmd, long playPoint, boolean immediateRefresh) {
        this.cmd = cmd;
        seekPosition = playPoint;
    }

    public void setEffectMode(EffectModel model) {
        effectModel = model;
    }

    /** Copies the model's source video to filePath, reporting the copied share as progress. */
    public void makeVideo(String filePath) {
        previewMode = false;
        setPlaying(false);
        File source = new File(effectModel.getMediaSource());
        long total = source.length(), copied = 0;
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(filePath)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                copied += n;
                // copied < total keeps every partial report below 1, so 1 comes only once, after
                // the loop; a 20000-byte source reports about 0.41 and 0.82, then 1.
                if (statusListener != null && copied < total) {
                    statusListener.onProcessProgress((float) copied / total);
                }
            }
        } catch (IOException e) {
            reportError(e);
            return;
        }
        if (statusListener != null) {
            statusListener.onProcessProgress(1f);
            statusListener.onProcessFinished();
        }
    }

    public void startPreview() {
        previewMode = true;
        setPlaying(true);
    }

    public void stopPreview() {
        previewMode = false;
        setPlaying(false);
    }

    public void changeToPreviewMode() {
        previewMode = true;
    }

    public boolean getIsPreviewMode() {
        return previewMode;
    }

    public void pause() {
        setPlaying(false);
    }

    public void resume() {
        setPlaying(true);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seek(long pts, boolean pause) {
        seekPosition = pts;
        if (pause) {
            setPlaying(false);
        }
    }

    public void setLoopBack(boolean loop) {
        loopBack = loop;
    }

    /** Duration (ms) of the command's source video, as MediaMetadataRetriever reads it. */
    public long getTotalTime() {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            // cmd is set only by prepare or updateEffect, so call one of them first; a command
            // that is not JSON or has no mediaSource gives sourceOf null.
            retriever.setDataSource(sourceOf(cmd));
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void setPlayingStatusListener(MRecorderActions.OnPlayingStatusListener listener) {
        playingStatusListener = listener;
    }

    public void setOnStatusListener(MRecorderActions.OnProcessProgressListener listener) {
        statusListener = listener;
    }

    public void setOnProcessErrorListener(MRecorderActions.OnProcessErrorListener listener) {
        processErrorListener = listener;
    }

    public void setUseBgChanger(boolean useBgChanger) {
        this.useBgChanger = useBgChanger;
    }

    public void setMediaEncoderMode(int encoderMode) {
        this.encoderMode = encoderMode;
    }

    public void setPlayingSrcAudioRatio(float ratio) {
        srcAudioRatio = ratio;
    }

    public void setPlayingMusicAudioRatio(float ratio) {
        musicAudioRatio = ratio;
    }

    public void setSeekStatus(boolean seekStatus) {
        this.seekStatus = seekStatus;
    }

    public void setPitchShiftProcessMode(String tmpDataFolder, String videoPath, int pitchMode, MRecorderActions.DataProcessListener listener) {
        pitchTmpFolder = tmpDataFolder;
        pitchVideoPath = videoPath;
        this.pitchMode = pitchMode;
        dataProcessListener = listener;
        // Mode 2 and a video at /a/v.mp4 give <tmp>/pitch_2_v.mp4, so each mode's copy of a video
        // replaces only its own earlier copy.
        File result = new File(tmpDataFolder, "pitch_" + pitchMode + "_" + new File(videoPath).getName());
        try {
            result.getParentFile().mkdirs();
            Files.copy(new File(videoPath).toPath(), result.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            reportError(e);
            return;
        }
        if (listener != null) {
            listener.onDataProcessFinished(result.getPath());
        }
    }

    /** Tells the process-error and the error-dot listeners of a failure, with the same code and detail. */
    private void reportError(IOException e) {
        if (processErrorListener != null) {
            processErrorListener.onProcessError(-1, e.toString());
        }
        if (errorDotDataListener != null) {
            errorDotDataListener.onError(-1, e.toString());
        }
    }

    public void release() {
        previewMode = false;
        setPlaying(false);
        surfaces.clear();
        filters.clear();
    }

    private void setPlaying(boolean playing) {
        // The status listener hears only real changes; pausing while already paused calls it not
        // at all.
        if (this.playing != playing) {
            this.playing = playing;
            if (playingStatusListener != null) {
                playingStatusListener.onPlayingStatusChanged(playing);
            }
        }
    }

    private static String sourceOf(String cmd) {
        try {
            return new JSONObject(cmd).optString("mediaSource", null);
        } catch (JSONException e) {
            return null;
        }
    }
}
