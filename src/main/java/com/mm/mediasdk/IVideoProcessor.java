/*
 * Declares the video editor's operations. Callers configure the encoded output video and audio and
 * attach display surfaces. They prepare a source video, either as a MoVideo or as a path with
 * background music. Then they adjust music, effects, stickers, watermarks and filters while
 * previewing, and export. Playback is steered by play, pause, resume, seek and switches into
 * preview mode, while status, progress and errors arrive through MRecorderActions listeners.
 */
package com.mm.mediasdk;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;

import com.immomo.moment.config.MRecorderActions;
import com.immomo.moment.mediautils.cmds.TimeRangeScale;
import com.immomo.moment.mediautils.cmds.VideoCut;
import com.immomo.moment.mediautils.cmds.VideoEffects;
import com.mm.mediasdk.videoprocess.MoVideo;
import com.momo.mcamera.filtermanager.MMPresetFilter;
import com.momo.mcamera.mask.MaskModel;

import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Video editing: preview and export of one video with music, effects, stickers, watermarks and
 * filters. prepareVideo must run before the calls that change the video or build the effects.
 */
public interface IVideoProcessor {
    void setNeedAutoPlay(boolean autoPlay);

    /** The output size is rounded down to multiples of 16. */
    void setOutVideoInfo(int width, int height, int frameRate, int bitrate);

    /**
     * Same as the four-value overload, plus the cq flag that is passed through with the encoding
     * settings.
     */
    void setOutVideoInfo(int width, int height, int frameRate, int bitrate, boolean cq);

    void setIFrameOnly(boolean IFrameOnly);

    void setOutAudioInfo(int sampleRate, int channels, int bits, int bitrate);

    void addScreenSurface(SurfaceHolder surface);

    void addSurfaceTexture(SurfaceTexture surface);

    void restartVideo(SurfaceTexture surface);

    boolean prepareVideo(MoVideo video);

    /** Times are in ms, volumes in percent. */
    boolean prepareVideo(String video, String bgMusicPath, int beginTime, int endTime, int srcVolume, int bgVolume);

    void setMusic(String musicPath, int beginTime, int endTime);

    void updateVideo(String file);

    void setVideoEffect(VideoEffects videoEffects);

    boolean isPlaying();

    /**
     * haniId is the key for a sticker; updateMaskModel, setStickerTimeRange and removeMaskModel
     * name the sticker by the same id.
     */
    void addMaskModel(MaskModel maskModel, int haniId, float x, float y);

    void updateMaskModel(PointF pointF, float scale, float angle, int haniId);

    void setStickerTimeRange(int haniId, long start, long end);

    void removeMaskModel(int haniId);

    void setBlendBitmap(Bitmap bitmap, Bitmap input);

    /** gravity: 0 top left, 1 bottom left, 3 bottom right, any other top right. */
    void addWatermark(Bitmap bmp, int gravity, int x, int y);

    void setLoopBack(boolean loop);

    /**
     * Two seek entry points both take a time and a flag for whether playback stays paused
     * afterwards: pts here, and ms in seek.
     */
    void seekVideo(long pts, boolean pause);

    boolean playVideo();

    void makeVideo(String filePath);

    void changeToPreviewMode();

    boolean isPreviewMode();

    void startPreview();

    void stopPreview();

    void pause();

    void resume();

    long getDuration();

    void seek(long ms, boolean pause);

    /**
     * The three listener setters take MRecorderActions callbacks for playing status, process
     * progress and process errors.
     */
    void setPlayingStatusListener(MRecorderActions.OnPlayingStatusListener listener);

    void setOnStatusListener(MRecorderActions.OnProcessProgressListener listener);

    void setOnProcessErrorListener(MRecorderActions.OnProcessErrorListener listener);

    void setAudioMixMode(boolean audioMixMode);

    void setMediaEncoderMode(int encoderMode);

    void setPlayingSrcAudioRatio(float ratio);

    void setPlayingMusicAudioRatio(float ratio);

    void setSeekStatus(boolean seekStatus);

    /**
     * Takes a temporary data folder, the video path, a pitch mode and a listener from
     * MRecorderActions.
     */
    void setPitchShiftProcessMode(String tmpDataFolder, String videoPath, int pitchMode, MRecorderActions.DataProcessListener listener);

    void setFilterIntensity(float intensity);

    void changeToFilter(int index, boolean up, float offset);

    void setNextDefaultIntensity(float defaultIntensity);

    void setSoftAudioDecoder(boolean soft);

    void deleteFilter(BasicFilter filter);

    void initFilters(List<MMPresetFilter> presetFilters);

    void addSpecialFilter(List<BasicFilter> filters);

    void addFilter(BasicFilter filter);

    void release();

    /**
     * The three updateEffect overloads take a play point and an immediate-refresh flag; the longer
     * ones add speed ranges, which may be null, and then video cuts.
     */
    void updateEffect(long playPoint, boolean immediateRefresh);

    void updateEffect(@Nullable List<TimeRangeScale> timeRangeScales, long playPoint, boolean immediateRefresh);

    void updateEffect(List<VideoCut> videoCuts, @Nullable List<TimeRangeScale> timeRangeScales, long playPoint, boolean immediateRefresh);
}
