/*
 * Wraps a single-video editing engine held in the process field and drives preview, live effect
 * updates and export from one stored MoVideo. prepareVideo stores the video and turns it, through
 * buildEffectModel, into an EffectModel that is serialized to a command string for
 * process.prepare; updateEffect and makeVideo rebuild that model later from the same video and the
 * current volume fields. Frame processing goes through filterChain, whose filter group is handed
 * to the process: the preset-filter root group at its head, the blend group built by
 * buildBlendFilter around the sticker filter, plus any special filters and watermarks. The
 * previewing flag, set by startPreview and cleared by release, decides whether seeks and resumes
 * reach the process and whether restartVideo rebuilds or just resumes. prepareVideo must run
 * before the setters that edit the stored video, and setOutVideoInfo must run before addWatermark.
 */
package com.mm.mediasdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.cosmos.mdlog.MDLog;
import com.immomo.moment.config.MRecorderActions;
import com.immomo.moment.mediautils.cmds.AudioBackground;
import com.immomo.moment.mediautils.cmds.AudioEffects;
import com.immomo.moment.mediautils.cmds.EffectModel;
import com.immomo.moment.mediautils.cmds.TimeRangeScale;
import com.immomo.moment.mediautils.cmds.VideoCut;
import com.immomo.moment.mediautils.cmds.VideoEffects;
import com.immomo.moment.recorder.MomoProcess;
import com.mm.mediasdk.filters.CanvasGroupFilter;
import com.mm.mediasdk.filters.CVInfoLineGroupFilter;
import com.mm.mediasdk.filters.RecorderFilterController;
import com.mm.mediasdk.log.LogAnalyzeSwitch;
import com.mm.mediasdk.log.forward.ProcessProgressForwarder;
import com.mm.mediasdk.log.forward.error.ErrorDotForwarder;
import com.mm.mediasdk.utils.ImageUtil;
import com.mm.mediasdk.videoprocess.EffectModelBuilder;
import com.mm.mediasdk.videoprocess.FilterChain;
import com.mm.mediasdk.videoprocess.MoVideo;
import com.mm.mmutil.app.AppContext;
import com.momo.mcamera.filtermanager.MMPresetFilter;
import com.momo.mcamera.mask.MaskModel;
import com.momo.mcamera.mask.StickerAdjustFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import project.android.imageprocessing.EffectTimeBean;
import project.android.imageprocessing.ext.BitmapBlendFilter;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.SingleLineGroupFilterPlus;

final class VideoEditor implements IVideoProcessor {
    private static final String TAG = "VideoEditor";
    /**
     * previewing gates seekVideo, playVideo, resume and the branch taken in restartVideo; only
     * startPreview sets it and only release clears it.
     */
    private boolean previewing = false, idle = true;
    @NonNull
    private MomoProcess process; //视频处理类
    @NonNull
    private FilterChain filterChain; //滤镜处理链
    /**
     * A non-null mainFilter means the blend group is already in filterChain, so prepareVideo does
     * not add it a second time; restartVideo and release null it to force a fresh one.
     */
    private BasicFilter mainFilter, previewFilter; //滤镜处理过程中的主滤镜
    private StickerAdjustFilter stickerFilter; //图标贴纸滤镜
    /**
     * This filter, imageBlendFilter and lineGroupFilter are created lazily by buildBlendFilter,
     * reused across its calls, and nulled by release.
     */
    private com.momo.mcamera.filtermanager.filterext.BitmapBlendFilter bitmapBlendFilter; //用于叠加指定位图
    private project.android.imageprocessing.ext.BitmapBlendFilter blendFilter; //切换到预览模式时从滤镜链中移除
    private CanvasGroupFilter imageBlendFilter;//用于画指定位图
    private SingleLineGroupFilterPlus lineGroupFilter;
    /**
     * Output size rounded down to a multiple of 16; addWatermark sizes its full-frame canvas from
     * these, so both are zero until setOutVideoInfo runs.
     */
    private int outWidth, outHeight;
    //通过initFilters传入的预设滤镜列表
    private List<MMPresetFilter> presetFilters = new CopyOnWriteArrayList<>();
    @NonNull
    private EffectModel effectModel; //处理指令集合
    private MoVideo video;
    /**
     * Created on the first prepareVideo from presetFilters, so the intensity and filter-switch
     * setters do nothing before then.
     */
    private RecorderFilterController presetManager;

    /**
     * The sticker filter is made once here and is never nulled, so stickers survive release and
     * are placed again into each new blend group; audio starts on the hardware decoder until
     * setSoftAudioDecoder changes it.
     */
    VideoEditor() {
        process = new MomoProcess();
        process.setSoftAudioDecoder(false);
        process.setOnErrorDotDataListener(new ErrorDotForwarder());
        filterChain = new FilterChain();
        stickerFilter = new StickerAdjustFilter(AppContext.getContext());
        stickerFilter.setIsUseStickerOptimization(true);
    }

    // 是否允许playVideo恢复播放
    private boolean autoPlay = true;

    @Override
    public final void setNeedAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public final void setOutVideoInfo(int width, int height, int frameRate, int bitrate) {
        // 输出宽高向下取整为16的倍数
        outWidth = width >> 4 << 4;
        outHeight = height >> 4 << 4;
        process.setOutMediaVideoInfo(width, height, frameRate, bitrate, true);
    }

    @Override
    public final void setOutVideoInfo(int width, int height, int frameRate, int bitrate, boolean cq) {
        // 输出宽高向下取整为16的倍数
        outWidth = width >> 4 << 4;
        outHeight = height >> 4 << 4;
        // Same rounding as the four-argument overload, which always passes true for cq.
        process.setOutMediaVideoInfo(width, height, frameRate, bitrate, cq);
    }

    @Override
    public final void setIFrameOnly(boolean IFrameOnly) {
        process.setIFrameOnly(IFrameOnly);
    }


    @Override
    public final void setOutAudioInfo(int sampleRate, int channels, int bits, int bitrate) {
        process.setOutAudioInfo(sampleRate, channels, bits, bitrate);
    }

    @Override
    public final void addScreenSurface(SurfaceHolder surface) {
        process.addScreenSurface(surface);
    }

    @Override
    public final void addSurfaceTexture(SurfaceTexture surface) {
        process.addSurfaceTexture(surface);
    }

    /**
     * 重新生效
     */
    @Override
    public final void restartVideo(SurfaceTexture surface) {
        // When preview was never started, the whole pipeline is rebuilt: a fresh chain, the
        // special filters saved by addSpecialFilter, and then prepareVideo again with the last
        // video, which adds the blend group to the fresh chain. When previewing, only playback
        // resumes.
        if (!previewing) {
            filterChain = new FilterChain();
            mainFilter = null;
            if (specialFilters != null) {
                filterChain.addFilters(specialFilters);
            }
            // A null surface leaves the process with whatever surfaces it already has.
            if (surface != null) {
                process.addSurfaceTexture(surface);
            }
            prepareVideo(video);
            process.addFilters(filterChain.filterGroup);
        } else {
            process.resume();
        }
    }

    /**
     * 准备视频
     */
    @Override
    public final boolean prepareVideo(MoVideo video) {
        // The stored video is what setMusic, updateVideo, setVideoEffect, makeVideo and
        // updateEffect later read and edit.
        this.video = video;
        if (video != null) {
            // Percentages become ratios, e.g. osPercent 80 gives 0.8; with a null video the
            // previous volumes are kept.
            videoVolume = video.osPercent / 100f;
            musicVolume = video.psPercent / 100f;
            MDLog.i("VideoEditor", "initVolume mVideoVolume:%f  mMusicVolume:%f", videoVolume, musicVolume);
        }
        // buildEffectModel dereferences video, so a null video fails at this call.
        effectModel = buildEffectModel();
        if (mainFilter == null) {
            mainFilter = buildBlendFilter(null, null, this.stickerFilter);
            filterChain.addFilter(mainFilter);
        } else {
            // With the group already in the chain, the call only refreshes it; the null bitmaps
            // add no blend filter.
            buildBlendFilter(null, null, this.stickerFilter);
        }
        String cmd = EffectModel.toEffectCmd(effectModel);
        // The boolean from prepare is what this method returns.
        boolean result = process.prepare(cmd);
        process.addFilters(filterChain.filterGroup);
        // 创建预设滤镜控制器
        if (presetManager == null) presetManager = new RecorderFilterController(presetFilters);
        presetManager.changeFilterIndex(-1, true, 0);
        // 滤镜链头部不是控制器的滤镜组时，将其加到头部
        CVInfoLineGroupFilter rootGroup = presetManager.rootGroup;
        List<BasicFilter> chainFilters = filterChain.filterGroup.getFilters();
        BasicFilter headFilter = chainFilters != null && chainFilters.size() > 0 ? chainFilters.get(0) : null;
        // Only the current head is compared, so a repeated prepareVideo on the same chain does not
        // prepend the root group twice; after restartVideo the fresh chain starts with other
        // filters, so the group is prepended again.
        if (headFilter == null || !headFilter.equals(rootGroup)) {
            filterChain.filterGroup.addHeadFilter(rootGroup);
        }
        return result;
    }

    /**
     * 准备视频
     *
     * @param video       文件路径
     * @param bgMusicPath 背景音乐路径
     * @param beginTime   背景音乐开始时间, 单位ms
     * @param endTime     背景音乐结束时间, 单位ms
     * @param srcVolume   源音频音量
     * @param bgVolume    配音音量
     */
    @Override
    public final boolean prepareVideo(String video, String bgMusicPath, int beginTime, int endTime, int srcVolume, int bgVolume) {
        // Volumes are percentages, since prepareVideo divides them by 100.
        MoVideo vdo = new MoVideo();
        vdo.path = video;
        vdo.musicPath = bgMusicPath;
        vdo.musicStartMillTime = beginTime;
        vdo.musicEndMillTime = endTime;
        vdo.osPercent = srcVolume;
        vdo.psPercent = bgVolume;
        return prepareVideo(vdo);
    }

    /**
     * 换音乐
     */
    @Override
    public final void setMusic(String musicPath, int beginTime, int endTime) {
        if (video == null) {
            throw new RuntimeException("请先调用prepareVideo");
        }

        // These edits only reach the engine when the effect model is next rebuilt, by
        // prepareVideo, makeVideo or updateEffect; updateVideo and setVideoEffect behave the same
        // way.
        video.musicPath = musicPath;
        video.musicStartMillTime = beginTime;
        video.musicEndMillTime = endTime;

    }

    /**
     * 更新背景视频
     */
    @Override
    public final void updateVideo(String file) {
        if (this.video == null) {
            throw new RuntimeException("请先调用prepareVideo");
        }
        video.path = file;
    }

    /**
     * 设置视频效果
     */
    @Override
    public final void setVideoEffect(VideoEffects videoEffects) {
        if (video == null) {
            throw new RuntimeException("请先调用prepareVideo");
        }
        video.videoEffects = videoEffects;
    }

    @Override
    public final boolean isPlaying() {
        return process.isPlaying();
    }

    /**
     * 构建effectmodel
     */
    private EffectModel buildEffectModel() {
        String musicPath = null;
        boolean hasMusic = video.hasMusic();
        if (hasMusic) {
            musicPath = video.musicPath;
        }
        // Music counts only when hasMusic is true and the path is non-empty, e.g. hasMusic true
        // with an empty path still takes the no-music branch.
        hasMusic = !TextUtils.isEmpty(musicPath);
        List<TimeRangeScale> timeRangeScales = null;
        List<VideoCut> videoCuts = null;
        EffectModel model = null;
        if (video.videoEffects != null) {
            timeRangeScales = video.videoEffects.getTimeRangeScales();
            videoCuts = video.videoEffects.getVideoCuts();
        }

        // Both builders receive the cuts and the source volume; only the music branch gets the
        // music path, volume and start and end times.
        if (hasMusic) {
            //有音乐场景
            model = EffectModelBuilder.createWithMusic(video.path, videoVolume, musicPath, musicVolume, video.musicStartMillTime, video.musicEndMillTime, videoCuts);
        } else {
            //无音乐场景
            model = EffectModelBuilder.createWithoutMusic(video.path, videoVolume, videoCuts);
        }
        // Time scales are applied after building because neither builder takes them; a null list
        // leaves the builder's value untouched.
        if (timeRangeScales != null) {
            model.getVideoEffects().setTimeRangeScales(timeRangeScales);
        }
        return model;
    }

    /**
     * 添加贴纸
     */
    @Override
    public final void addMaskModel(MaskModel maskModel, int haniId, float x, float y) {
        if (stickerFilter == null) return;
        stickerFilter.addHaniSticker(maskModel, haniId);
        // The new sticker starts at (x, y) with angle 0 and scale 1; note updateRectForTrigger
        // takes angle before scale, so updateMaskModel swaps its own argument order when
        // forwarding.
        stickerFilter.updateRectForTrigger(new PointF(x, y), 0.0f, 1.0f, false, haniId);
    }

    @Override
    public final void updateMaskModel(PointF pointF, float scale, float angle, int haniId) {
        if (stickerFilter == null) return;
        stickerFilter.updateRectForTrigger(pointF, angle, scale, true, haniId);
    }

    /**
     * 设置贴纸出现的时间范围
     */
    @Override
    public final void setStickerTimeRange(int haniId, long start, long end) {
        // The time range is attached to the sticker with the same haniId used in addMaskModel.
        stickerFilter.setEffectTimeInfoByHaniId(new EffectTimeBean(start, end), haniId);
    }

    /**
     * 删除贴纸
     */
    @Override
    public final void removeMaskModel(int haniId) {
        if (stickerFilter == null) return;
        stickerFilter.removeHaniSticker(haniId);
    }

    @Override
    public final void setBlendBitmap(Bitmap bitmap, Bitmap input) {
        // Null or recycled bitmaps are ignored; a valid one is set on its filter, which is put at
        // the head of the blend group the first time only.
        buildBlendFilter(bitmap, input, stickerFilter);
    }

    /**
     * 添加水印
     *
     * @param gravity 0左上，1左下，3右下，其他右上
     */
    @Override
    public final void addWatermark(Bitmap bmp, int gravity, int x, int y) {
        // The output-sized transparent canvas needs setOutVideoInfo first, as Bitmap.createBitmap
        // throws for a zero width or height.
        Bitmap newBitmap = Bitmap.createBitmap(outWidth,
                outHeight, Bitmap.Config.ARGB_8888);
        if (bmp != null) {
            Rect rect = new Rect();
            int left, top, right, bottom;
            // A watermark that fits is offset from the chosen corner, e.g. output 720x1280, bitmap
            // 100x50, right-bottom gravity, x=20, y=30 gives right 700, bottom 1250, left 600, top
            // 1200; a larger one is zoomed to fill the frame.
            if (bmp.getWidth() <= outWidth && bmp.getHeight() <= outHeight) {
                switch (gravity) {
                    case RecorderConstants.WatermarkGravity.LEFT_TOP:
                        left = x;
                        top = y;
                        right = left + bmp.getWidth();
                        bottom = top + bmp.getHeight();
                        break;
                    case RecorderConstants.WatermarkGravity.LEFT_BOTTOM:
                        left = x;
                        bottom = outHeight - y;
                        right = left + bmp.getWidth();
                        top = bottom - bmp.getHeight();
                        break;
                    case RecorderConstants.WatermarkGravity.RIGHT_BOTTOM:
                        right = outWidth - x;
                        bottom = outHeight - y;
                        left = right - bmp.getWidth();
                        top = bottom - bmp.getHeight();
                        break;
                    default:
                        right = outWidth - x;
                        top = y;
                        left = right - bmp.getWidth();
                        bottom = top + bmp.getHeight();
                        break;
                }
            } else {
                bmp = ImageUtil.zoomBitmap(bmp, outWidth, outHeight);
                left = 0;
                top = 0;
                right = outWidth;
                bottom = outHeight;
            }
            rect.set(left, top, right, bottom);

            Canvas canvas = new Canvas(newBitmap);
            // A null source rectangle draws the whole bitmap scaled into rect; setBitmap(null)
            // then detaches the canvas from newBitmap.
            canvas.drawBitmap(bmp, null, rect, null);
            canvas.setBitmap(null);
            // Each call adds a new blend filter to the chain, but the field keeps only the latest
            // one.
            blendFilter = new BitmapBlendFilter();
            blendFilter.setBlendBitmap(newBitmap);
            addFilter(blendFilter);
        }
    }

    /**
     * 设置是否循环播放
     */
    @Override
    public final void setLoopBack(boolean loop) {
        process.setLoopBack(loop);
    }

    /**
     * seek到指定帧
     */
    @Override
    public final void seekVideo(long pts, boolean pause) {
        // Ignored until startPreview; seek, by contrast, forwards without this check.
        if (previewing) {
            process.seek(pts, pause);
        }
    }

    /**
     * 恢复播放
     */
    @Override
    public final boolean playVideo() {
        // Returns true only when it actually resumed playback.
        if (previewing && autoPlay) {
            process.resume();
            return true;
        }
        return false;
    }

    /**
     * 合成视频
     */
    @Override
    public final void makeVideo(String filePath) {
        // The model is rebuilt from the stored video, then the ratios are overwritten with the
        // current volume fields, so setPlayingSrcAudioRatio and setPlayingMusicAudioRatio calls
        // after prepareVideo also shape the export.
        effectModel = buildEffectModel();
        MDLog.i(TAG, "makeVideo mVideoVolume:%f  mMusicVolume:%f", videoVolume, musicVolume);
        AudioEffects audioEffects = effectModel.getAudioEffects();
        if (audioEffects != null) {
            AudioEffects.AudioSource audioSource = audioEffects.getAudioSource();
            if (audioSource != null) {
                audioSource.setRatio(videoVolume);
            }
            List<AudioBackground> audioBackgrounds = audioEffects.getAudioBackgrounds();
            if (audioBackgrounds != null && audioBackgrounds.size() > 0) {
                // Only the first audio background gets musicVolume.
                AudioBackground audioBackground = audioBackgrounds.get(0);
                audioBackground.setRatio(musicVolume);
            }
        }
        // Export passes the model object itself, while prepareVideo and updateEffect pass its
        // command string.
        process.setEffectMode(effectModel);
        process.makeVideo(filePath);
    }

    @Override
    public final void changeToPreviewMode() {
        // The last watermark added through addWatermark is removed from the chain.
        if (blendFilter != null) {
            filterChain.removeFilter(blendFilter);
        }
        process.changeToPreviewMode();
    }

    private static boolean isValidBitmap(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Builds or refreshes the single blend group: one SingleLineGroupFilterPlus that always
     * contains the sticker filter when it was non-null at creation, plus the bitmap and canvas
     * filters once given valid bitmaps.
     */
    private BasicFilter buildBlendFilter(Bitmap blendBitmap, Bitmap inputBitmap, StickerAdjustFilter stickerAdjustFilter) {
        boolean isValidBlendBitmap = isValidBitmap(blendBitmap);
        boolean isValidInputBitmap = isValidBitmap(inputBitmap);
        if (bitmapBlendFilter == null) {
            bitmapBlendFilter = new com.momo.mcamera.filtermanager.filterext.BitmapBlendFilter();
        }
        if (imageBlendFilter == null) {
            imageBlendFilter = new CanvasGroupFilter();
        }
        if (imageBlendFilter != null) {
            imageBlendFilter.setUseNormal(inputBitmap != null);
        }
        // The group is created only once per release cycle, so the sticker filter passed on later
        // calls is not added again.
        if (lineGroupFilter == null) {
            List<BasicFilter> filters = new ArrayList<>();
            if (stickerAdjustFilter != null) {
                filters.add(stickerAdjustFilter);
            }
            //将Sticker的Filter加入到单线滤镜组中
            lineGroupFilter = new SingleLineGroupFilterPlus(filters);
        }
        // Both filters are pushed to the head, so with both bitmaps valid the order is canvas
        // filter, bitmap blend filter, then sticker filter.
        if (isValidBlendBitmap) {
            bitmapBlendFilter.setBlendBitmap(blendBitmap);
            if (!lineGroupFilter.getFilters().contains(bitmapBlendFilter)) {
                lineGroupFilter.addHeadFilter(bitmapBlendFilter);
            }
        }
        if (isValidInputBitmap) {
            imageBlendFilter.setBitmap(inputBitmap);
            if (!lineGroupFilter.getFilters().contains(imageBlendFilter)) {
                lineGroupFilter.addHeadFilter(imageBlendFilter);
            }
        }
        return lineGroupFilter;
    }

    /***********************************************下面是其他接口的实现*********************************/
    @Override
    public final boolean isPreviewMode() {
        return process.getIsPreviewMode();
    }

    @Override
    public final void startPreview() {
        // The flag is set before the process starts so seek and resume calls made during startup
        // are forwarded.
        previewing = true;
        process.startPreview();
    }

    @Override
    public final void stopPreview() {
        // Surfaces are detached before stopping; restartVideo can attach a new SurfaceTexture
        // afterwards.
        process.removeSurface();
        process.stopPreview();
    }

    @Override
    public final void pause() {
        process.pause();
    }

    @Override
    public final void resume() {
        // Unlike pause, resume is dropped while not previewing.
        if (previewing) {
            process.resume();
        }
    }

    @Override
    public final long getDuration() {
        return process.getTotalTime();
    }

    @Override
    public final void seek(long ms, boolean pause) {
        process.seek(ms, pause);
    }

    @Override
    public final void setPlayingStatusListener(MRecorderActions.OnPlayingStatusListener listener) {
        process.setPlayingStatusListener(listener);
    }

    @Override
    public final void setOnStatusListener(MRecorderActions.OnProcessProgressListener listener) {
        process.setOnStatusListener(new ProcessProgressForwarder(listener));
    }

    @Override
    public final void setOnProcessErrorListener(MRecorderActions.OnProcessErrorListener listener) {
        process.setOnProcessErrorListener(listener);
    }

    @Override
    public final void setAudioMixMode(boolean audioMixMode) {
        MDLog.i(TAG, "setAudioMixMode %b", audioMixMode);
        process.setUseBgChanger(audioMixMode);
    }

    /**
     * 设置编码模式
     *
     * @param encoderMode 编码器参数
     */
    @Override
    public final void setMediaEncoderMode(int encoderMode) {
        process.setMediaEncoderMode(encoderMode);
    }

    /**
     * Playback and export ratio for the source audio; starts at 1 and is replaced by prepareVideo
     * or setPlayingSrcAudioRatio.
     */
    private float videoVolume = 1f;

    @Override
    public final void setPlayingSrcAudioRatio(float ratio) {
        MDLog.i(TAG, "setPlayingSrcAudioRatio %f", ratio);
        // Stored as well as forwarded, so later effect rebuilds reuse it.
        videoVolume = ratio;
        process.setPlayingSrcAudioRatio(ratio);
    }

    /**
     * Music ratio, starting at 0 until prepareVideo or setPlayingMusicAudioRatio sets it.
     */
    private float musicVolume = 0f;

    @Override
    public final void setPlayingMusicAudioRatio(float ratio) {
        MDLog.i(TAG, "setPlayingMusicAudioRatio %f", ratio);
        musicVolume = ratio;
        process.setPlayingMusicAudioRatio(ratio);
    }

    @Override
    public final void setSeekStatus(boolean seekStatus) {
        process.setSeekStatus(seekStatus);
    }

    @Override
    public final void setPitchShiftProcessMode(String tmpDataFolder, String videoPath, int pitchMode, MRecorderActions.DataProcessListener listener) {
        process.setPitchShiftProcessMode(tmpDataFolder, videoPath, pitchMode, listener);
    }

    @Override
    public final void setFilterIntensity(float intensity) {
        if (presetManager != null) {
            presetManager.setFilterIntensity(intensity);
        }
    }

    @Override
    public final void changeToFilter(int index, boolean up, float offset) {
        if (presetManager != null) {
            presetManager.changeFilterIndex(index, up, offset);
        }
    }

    @Override
    public final void setNextDefaultIntensity(float defaultIntensity) {
        if (presetManager != null) {
            // Writes the controller field directly rather than through a method.
            presetManager.intensity = defaultIntensity;
        }
    }

    @Override
    public final void setSoftAudioDecoder(boolean soft) {
        process.setSoftAudioDecoder(soft);
    }

    @Override
    public final void deleteFilter(BasicFilter filter) {
        if (filter != null) {
            // 删除滤镜
            filterChain.removeFilter(filter);
        }
    }

    @Override
    public final void initFilters(List<MMPresetFilter> presetFilters) {
        // A null list throws, while an empty list is accepted and clears the presets.
        if (presetFilters == null) {
            throw new RuntimeException("滤镜列表不可设置为空");
        }
        this.presetFilters.clear();
        // The contents go into the same list object that prepareVideo passes to the controller.
        this.presetFilters.addAll(presetFilters);
    }

    /**
     * Kept so restartVideo can add them to a fresh chain; only the list from the last
     * addSpecialFilter call is kept.
     */
    private List<BasicFilter> specialFilters;

    @Override
    public final void addSpecialFilter(List<BasicFilter> filters) {
        specialFilters = filters;
        // The filters also go into the current chain at once.
        filterChain.addFilters(filters);
    }

    @Override
    public final void addFilter(BasicFilter filter) {
        filterChain.addFilter(filter);
    }

    @Override
    public final void release() {
        // Filters are nulled so the next prepareVideo builds a new blend group; the old one leaves
        // the chain. The stored video, filterChain and presetManager are kept.
        process.release();
        idle = true;
        if (mainFilter != null) {
            filterChain.removeFilter(mainFilter);
        }
        mainFilter = null;
        previewFilter = null;
        lineGroupFilter = null;
        bitmapBlendFilter = null;
        imageBlendFilter = null;
        // With previewing cleared, the next restartVideo takes the rebuild path and seeks and
        // resumes are ignored until startPreview.
        previewing = false;
        LogAnalyzeSwitch.reset();
    }

    @Override
    public final void updateEffect(long playPoint, boolean immediateRefresh) {
        // Same rebuild and ratio override as makeVideo, with the ratios also pushed to playback
        // before the command is sent for playPoint.
        effectModel = buildEffectModel();
        AudioEffects audioEffects = effectModel.getAudioEffects();
        if (audioEffects != null) {
            AudioEffects.AudioSource audioSource = audioEffects.getAudioSource();
            if (audioSource != null) {
                audioSource.setRatio(videoVolume);
            }
            List<AudioBackground> audioBackgrounds = audioEffects.getAudioBackgrounds();
            if (audioBackgrounds != null && audioBackgrounds.size() > 0) {
                AudioBackground audioBackground = audioBackgrounds.get(0);
                audioBackground.setRatio(musicVolume);
            }
        }
        process.setPlayingSrcAudioRatio(videoVolume);
        process.setPlayingMusicAudioRatio(musicVolume);
        String cmd = EffectModel.toEffectCmd(effectModel);
        process.updateEffect(cmd, playPoint, immediateRefresh);
    }

    @Override
    public final void updateEffect(@Nullable List<TimeRangeScale> timeRangeScales, long playPoint, boolean immediateRefresh) {
        // Needs a prior prepareVideo, since video is dereferenced here; missing effects are
        // created so the time scales have a holder.
        if (null == video.videoEffects) {
            video.videoEffects = new VideoEffects();
        }
        // A null list is stored as is, and buildEffectModel then leaves the builder's time scales
        // unchanged.
        video.videoEffects.setTimeRangeScales(timeRangeScales);
        updateEffect(playPoint, immediateRefresh);
    }

    @Override
    public final void updateEffect(List<VideoCut> videoCuts, @Nullable List<TimeRangeScale> timeRangeScales, long playPoint, boolean immediateRefresh) {
        if (null == video.videoEffects) {
            video.videoEffects = new VideoEffects();
        }
        video.videoEffects.setTimeRangeScales(timeRangeScales);
        // Cuts and time scales are both replaced before the single rebuild in updateEffect.
        video.videoEffects.setVideoCuts(videoCuts);
        updateEffect(playPoint, immediateRefresh);
    }
}
