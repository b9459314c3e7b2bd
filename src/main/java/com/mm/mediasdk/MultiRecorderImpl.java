/*
 * Puts the IMultiRecorder calls of a camera app onto three targets: the MultiRecorder engine, the
 * RecorderFilterController for beauty and filters, and the mask-model operator for stickers. Each
 * forwarding method checks that its target field is set. When it is not, the method does nothing
 * or returns false, 0, null or a new empty list. The preset filter list and the filter group
 * getter exist from construction. prepare hands the list to the controller and points the getter
 * at it, so both can be used before prepare. takePhoto keeps the caller's callback in a field that
 * the photo forwarder reads when the photo completes.
 */
package com.mm.mediasdk;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.core.glcore.camera.ICamera;
import com.core.glcore.config.MRConfig;
import com.core.glcore.config.Size;
import com.cosmos.mdlog.MDLog;
import com.immomo.moment.config.MRecorderActions;
import com.immomo.moment.model.VideoFragment;
import com.immomo.moment.recorder.MomoRecorder;
import com.immomo.moment.recorder.MultiRecorder;
import com.mm.mediasdk.bean.MRSDKConfig;
import com.mm.mediasdk.filters.RecorderFilterController;
import com.mm.mediasdk.filters.getter.IRecorderFilterGroupGetter;
import com.mm.mediasdk.filters.getter.impl.DelegatingFilterGroupGetter;
import com.mm.mediasdk.filters.operator.ICVInfoListenerOperator;
import com.mm.mediasdk.log.LogAnalyzeSwitch;
import com.mm.mediasdk.log.forward.RecordFinishedForwarder;
import com.mm.mediasdk.mask_mode_operator.IRecorderMaskModelOperator;
import com.mm.mediasdk.mask_mode_operator.impl.RecorderMaskModelOperator;
import com.momo.mcamera.filtermanager.MMPresetFilter;
import com.momo.mcamera.mask.MaskModel;
import com.momo.mcamera.mask.Sticker;
import com.momo.mcamera.mask.StickerAdjustFilter;
import com.momo.mcamera.mask.StickerBlendFilter;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Camera recorder over one MultiRecorder engine. prepare creates the engine, the sticker filter and
 * the filter controller; calls made before prepare or after release do nothing. Its engine and
 * sticker listeners are the nested ErrorLogger, TakePhotoForwarder and StickerFinishListener.
 */
final class MultiRecorderImpl implements IMultiRecorder {
    /**
     * Log tag for the MDLog calls of this class; ErrorLogger logs under its own tag.
     */
    private static final String TAG = "MultiRecorder";
    /**
     * Null before prepare and after release; almost every camera and recording call checks it
     * first.
     */
    MultiRecorder recorder; //录制引擎
    /**
     * Read when the photo completes, not when it was requested, so the result goes to whichever
     * callback the latest takePhoto stored.
     */
    MRecorderActions.OnTakePhotoListener takePhotoListener; //拍照回调，由TakePhotoForwarder转发
    /**
     * Kept from prepare: its MRConfig goes to the engine, the whole config goes to the filter
     * controller, and its buffing and whitening types are logged.
     */
    private MRSDKConfig config;
    private StickerAdjustFilter stickerFilter; //贴纸滤镜
    /**
     * Null before prepare and after release; the beauty and filter methods only act while it is
     * set.
     */
    private RecorderFilterController filterController;
    /**
     * Built around the sticker filter in prepare. getRecorderMaskModelOperator returns null before
     * prepare and after release.
     */
    private IRecorderMaskModelOperator maskModelOperator;
    //在prepare之前即可获取，prepare后代理到滤镜控制器
    private final DelegatingFilterGroupGetter filterGroupGetter = new DelegatingFilterGroupGetter();
    //通过initFilters传入的预设滤镜列表，控制器持有同一个列表
    private final List<MMPresetFilter> presetFilters = new CopyOnWriteArrayList<>();

    @Override
    @Deprecated
    public final boolean prepare(Activity activity, MRConfig configMR) {
        // Wraps the old MRConfig in an MRSDKConfig built with the builder's other settings left as
        // they are.
        return prepare(activity, new MRSDKConfig.Builder(configMR).build());
    }

    @Override
    public final boolean prepare(Activity activity, MRSDKConfig configMR) {
        config = configMR;
        recorder = new MultiRecorder();
        // Set before the engine's prepare runs, so errors the engine reports while preparing are
        // logged as well.
        recorder.setOnErrorListener(new ErrorLogger(this));
        // The remaining setup runs whatever this returns; only the caller learns whether the
        // engine prepared.
        boolean result = recorder.prepare(activity, config.getMrConfig());

        stickerFilter = new StickerAdjustFilter(activity);
        stickerFilter.setStickerMaskFinishListener(new StickerFinishListener(this));
        maskModelOperator = new RecorderMaskModelOperator(stickerFilter);

        // The controller receives the same list instance as this class, so later initFilters calls
        // reach it without any re-wiring.
        filterController = new RecorderFilterController(activity, stickerFilter, presetFilters, config);
        // 被侧滑滤镜替换下的滤镜交给录制引擎销毁
        filterController.multiRecorder = recorder;
        // From here on, calls on the filter group getter reach this controller.
        filterGroupGetter.delegate = filterController;
        // The controller's root group becomes the filter chain the engine renders through.
        recorder.setFilter(filterController.rootGroup);
        MDLog.i(TAG, "prepare result:%b buffing:%d whitening:%d", result, config.getBuffingType(), config.getWhiteningType());
        return result;
    }

    @Override
    public final void setVisualSize(int viewWidth, int viewHeight) {
        if (recorder != null) {
            recorder.setVisualSize(viewWidth, viewHeight);
        }
    }

    @Override
    public final void setPreviewDisplay(SurfaceHolder surfaceHolder) {
        if (recorder != null) {
            recorder.setPreviewDisplay(surfaceHolder);
        }
    }

    @Override
    public final void setMediaOutPath(String mediaPath) {
        if (recorder != null) {
            recorder.setMediaOutPath(mediaPath);
        }
    }

    @Override
    public final void startPreview() {
        if (recorder != null) {
            recorder.startPreview();
        }
    }

    @Override
    public final void stopPreview() {
        if (recorder != null) {
            recorder.stopPreview();
        }
    }

    @Override
    public final void setRecorderSpeed(float speed) {
        if (recorder != null) {
            recorder.setRecorderSpeed(speed);
        }
    }

    /**
     * 按预览大小拍照
     */
    @Override
    public final void takePhoto(String dirPath, MRecorderActions.OnTakePhotoListener callback) {
        if (recorder == null) {
            return;
        }
        // Passing the preview size with width fixed gives exactly the preview size. For a 720x1280
        // preview, height becomes min(1280, round(720 * 1280 / 720)) = 1280.
        Size size = recorder.getPreviewSize();
        takePhoto(dirPath, size.getWidth(), size.getHeight(), RecorderConstants.ScaleMode.SCALE_MODE_WIDTH_FIXED, callback);
    }

    /**
     * 拍照，保持预览比例缩放后裁剪到width x height
     */
    @Override
    public final void takePhoto(String dirPath, int width, int height, int scaleMode, MRecorderActions.OnTakePhotoListener callback) {
        if (recorder == null) {
            return;
        }
        Size size = recorder.getPreviewSize();
        int photoWidth = width, photoHeight = height;
        // The fixed side is kept and the other follows the preview ratio, cut down to the
        // requested size when longer. For example, a 720x1280 preview and 720x720 gives 720x720
        // with width fixed, and 405x720 with height fixed.
        if (scaleMode == RecorderConstants.ScaleMode.SCALE_MODE_HEIGHT_FIXED) {
            // The float cast keeps the ratio from being cut by integer division before rounding.
            // Because of the min, neither side ever grows past the requested size.
            photoWidth = Math.min(width, Math.round((float) height * size.getWidth() / size.getHeight()));
        } else {
            // Every scaleMode other than height-fixed takes this branch and keeps the width.
            photoHeight = Math.min(height, Math.round((float) width * size.getHeight() / size.getWidth()));
        }
        File dir = new File(dirPath);
        // Creates any missing folders; a folder that already exists is left as it is.
        dir.mkdirs();
        // The file is named from the current time in milliseconds, for example photo_<millis>.jpg.
        File photo = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
        // Stored before the engine call, so the forwarder finds it even if the photo completes at
        // once.
        takePhotoListener = callback;
        MDLog.i(TAG, "takePhoto %s %dx%d", photo.getAbsolutePath(), photoWidth, photoHeight);
        // The forwarder passes the status on to the stored callback and logs a successful photo.
        recorder.takePhoto(photo.getAbsolutePath(), photoWidth, photoHeight, new TakePhotoForwarder(this));
    }

    /**
     * 设置背景音乐，文件不存在时返回false
     */
    @Override
    public final boolean setMusic(String filePath, int startTime, int endTime, boolean loop) {
        // A null path, a missing file, or calling before prepare all return false, and the
        // engine's music stays as it was.
        if (recorder == null || filePath == null || !new File(filePath).exists()) {
            MDLog.e(TAG, "setMusic failed: %s", filePath);
            return false;
        }
        recorder.setMusic(filePath, startTime, endTime, loop);
        return true;
    }

    @Override
    public final boolean cancelMusic() {
        // False before prepare or after release; otherwise the engine's answer.
        return recorder != null && recorder.cancelMusic();
    }

    @Override
    public final void release() {
        // recorder is cleared so late sticker callbacks (StickerFinishListener) do nothing
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        // The getter object stays valid to hold, but it no longer reaches the released controller.
        // presetFilters is kept, so a later prepare uses the same list again.
        filterGroupGetter.delegate = null;
        filterController = null;
        maskModelOperator = null;
        stickerFilter = null;
    }

    @Override
    public final boolean isSupportFrontCamera() {
        return recorder != null && recorder.isSupportFrontCamera();
    }

    @Override
    public final boolean isFrontCamera() {
        return recorder != null && recorder.isFrontCamera();
    }

    @Override
    public final void switchCamera() {
        if (recorder != null) {
            recorder.switchCamera();
        }
    }

    @Override
    public final void focusOnRect(Rect rect, Camera.AutoFocusCallback callback) {
        if (recorder != null) {
            recorder.focusOnRect(rect, callback);
        }
    }

    @Override
    public final void focusOnTouch(double x, double y, int viewWidth, int viewHeight) {
        focusOnTouch(x, y, viewWidth, viewHeight, true);
    }

    @Override
    public final void focusOnTouch(double x, double y, int viewWidth, int viewHeight, boolean touch) {
        if (recorder != null) {
            recorder.focusOnTouch(x, y, viewWidth, viewHeight, touch);
        }
    }

    @Override
    public final void setUseCameraVersion2(boolean useV2) {
        if (recorder != null) {
            recorder.setUseCamera2(useV2);
        }
    }

    @Override
    public final void setFlashMode(int flashMode) {
        if (recorder != null) {
            recorder.setFlashMode(flashMode);
        }
    }

    @Override
    public final boolean supportFlash() {
        return recorder != null && recorder.supportFlash();
    }

    @Override
    public final boolean supportAutoFlash() {
        return recorder != null && recorder.supportAutoFlash();
    }

    @Override
    public final void resetCamera() {
        if (recorder != null) {
            recorder.resetCamera();
        }
    }

    @Override
    public final int getRotateDegree() {
        // 0 when no engine exists.
        return recorder != null ? recorder.getRotateDegree() : 0;
    }

    /***********************************************美颜与滤镜*********************************/
    @Override
    public final void setSkinLevel(float skinLevel) {
        if (filterController != null) {
            filterController.setSkinLevel(skinLevel);
        }
    }

    @Override
    public final void setSkinLightingLevel(float skinLightingLevel) {
        if (filterController != null) {
            filterController.setSkinLightLevel(skinLightingLevel);
        }
    }

    @Override
    public final void setFilterIntensity(float intensity) {
        if (filterController != null) {
            filterController.setFilterIntensity(intensity);
        }
    }

    @Override
    public final void setNextDefaultIntensity(float intensity) {
        // Only writes the controller's intensity field; this call does not apply it to the filter
        // now shown.
        if (filterController != null) {
            filterController.intensity = intensity;
        }
    }

    @Override
    public final void setSkinAndLightingLevel(float skinLevel, float skinLightingLevel) {
        // Each half checks filterController on its own.
        setSkinLevel(skinLevel);
        setSkinLightingLevel(skinLightingLevel);
    }

    @Override
    public final void setFaceEyeScale(float scale) {
        if (filterController != null) {
            // Eye scale goes to the filter controller, while thin, slimming and long-leg scales go
            // to the engine; after release all of them do nothing.
            filterController.setEyeScale(scale);
        }
    }

    @Override
    public final void setFaceThinScale(float scale) {
        if (recorder != null) {
            recorder.setFaceThinScale(scale);
        }
    }

    @Override
    public final void setFaceEyeAndThinScale(float eyeScale, float thinScale) {
        // The two halves go to different targets, the controller and the engine.
        setFaceEyeScale(eyeScale);
        setFaceThinScale(thinScale);
    }

    @Override
    public final void setSlimmingScale(float scale) {
        if (recorder != null) {
            recorder.setSlimmingScale(scale);
        }
    }

    @Override
    public final void setLongLegScale(float scale) {
        if (recorder != null) {
            recorder.setLongLegScale(scale);
        }
    }

    /***********************************************录制*********************************/
    @Override
    public final void startRecording() {
        // Starts with no start listener.
        startRecording(null);
    }

    @Override
    public final void startRecording(MRecorderActions.OnRecordStartListener listener) {
        if (recorder != null) {
            recorder.startRecording(listener);
        }
    }

    @Override
    public final void pauseRecording() {
        // Pauses with no stopped listener.
        pauseRecording(null);
    }

    @Override
    public final void pauseRecording(MRecorderActions.OnRecordStoppedListener listener) {
        if (recorder != null) {
            recorder.pauseRecording(listener);
        }
    }

    @Override
    public final boolean isRecording() {
        return recorder != null && recorder.isRecording();
    }

    @Override
    public final boolean finishRecord(MRecorderActions.OnRecordFinishedListener listener) {
        // The forwarder passes the callbacks on and logs the finished record.
        return recorder != null && recorder.finishRecord(new RecordFinishedForwarder(listener));
    }

    @Override
    public final void cancelRecording() {
        if (recorder != null) {
            recorder.cancelRecording();
        }
    }

    @Override
    public final void removeLast() {
        if (recorder != null) {
            recorder.removeLast();
        }
    }

    @Override
    public final LinkedList<VideoFragment> getVideoFragments() {
        // Before prepare or after release, a new empty list is returned on each call.
        return recorder != null ? recorder.getVideoFragments() : new LinkedList<VideoFragment>();
    }

    @Override
    public final long getTotalLength() {
        return recorder != null ? recorder.getTotalLength() : 0;
    }

    @Override
    public final int getFragmentCount() {
        return recorder != null ? recorder.getFragmentCount() : 0;
    }

    /***********************************************监听*********************************/
    @Override
    public final void setOnFirstFrameRenderedListener(MRecorderActions.OnFirstFrameRenderedListener listener) {
        if (recorder != null) {
            recorder.setOnFirstFrameRenderedListener(listener);
        }
    }

    /**
     * 替换prepare时设置的默认错误回调(ErrorLogger)
     */
    @Override
    public final void setOnErrorListener(MRecorderActions.OnErrorListener listener) {
        if (recorder != null) {
            recorder.setOnErrorListener(listener);
        }
    }

    @Override
    public final void setOnCameraSetListener(ICamera.onCameraSetListener listener) {
        if (recorder != null) {
            recorder.setOnCameraSetListener(listener);
        }
    }

    @Override
    public final void setStickerStateChangeListener(StickerBlendFilter.StickerStateChangeListener listener) {
        if (stickerFilter != null) {
            stickerFilter.setStickerStateChangeListener(listener);
        }
    }

    @Override
    public final void setPreviewInfoListener(MultiRecorder.cameraPreviewInfo previewInfoListener) {
        if (recorder != null) {
            recorder.setPreviewInfoListener(previewInfoListener);
        }
    }

    /***********************************************滤镜与贴纸*********************************/
    @Override
    public final void initFilters(List<MMPresetFilter> presetFilters) {
        // Null is rejected with an exception; an empty list is accepted and empties the shared
        // list.
        if (presetFilters == null) {
            throw new RuntimeException("滤镜列表不可设置为空");
        }
        // Copied into the list the controller holds, so it takes effect at the next filter change.
        this.presetFilters.clear();
        // addAll copies the entries, so later changes to the caller's list do not reach the
        // controller.
        this.presetFilters.addAll(presetFilters);
    }

    @Override
    public final void setFilterOrientation(boolean orientation) {
        if (filterController != null) {
            filterController.setVerticalSplit(orientation);
        }
    }

    @Override
    public final void changeToFilter(int groupIndex, boolean useCache, float defaultIntensity) {
        if (filterController != null) {
            // Forwarded with all three arguments unchanged; nothing happens before prepare.
            filterController.changeFilterIndex(groupIndex, useCache, defaultIntensity);
        }
    }

    /**
     * 滤镜加到根滤镜组末尾；snapshot不再区分
     */
    @Override
    @Deprecated
    public final void addFilter(BasicFilter extraFilter, boolean snapshot) {
        if (filterController != null) {
            filterController.getRootFilterOperator().addFilter(extraFilter);
        }
    }

    @Override
    @Deprecated
    public final boolean addMaskModel(MaskModel model) {
        // False before prepare or after release.
        return maskModelOperator != null && maskModelOperator.addMaskModel(model);
    }

    @Override
    public final void clearMaskModel() {
        if (maskModelOperator != null) {
            maskModelOperator.clearMaskModel();
        }
    }

    /**
     * 贴纸播放结束后恢复大眼瘦脸滤镜
     */
    final void handleStickerRenderFinished() {
        // Reached only through StickerFinishListener, and only while the engine is set.
        if (filterController != null) {
            filterController.updateFaceBeauty(false, null);
        }
    }

    @Override
    public final IRecorderFilterGroupGetter getRecorderFilterGroupGetter() {
        // The same getter object is returned before and after prepare; only its delegate changes.
        return filterGroupGetter;
    }

    @Override
    public final IRecorderMaskModelOperator getRecorderMaskModelOperator() {
        return maskModelOperator;
    }

    @Override
    public final ICVInfoListenerOperator getCVInfoListenerOperator() {
        // The root group serves as the CV info listener operator; null before prepare and after
        // release.
        return filterController != null ? filterController.rootGroup : null;
    }

    /**
     * 美颜调节需要prepare时建好的面部美化滤镜组
     */
    @Override
    public final boolean isEnableBeautyFaceAdjust() {
        // Also false before prepare and after release, when there is no controller.
        return filterController != null && filterController.getFaceBeautySingleLineGroup() != null;
    }

    /***********************************************相机参数*********************************/
    @Override
    public final boolean isSupportZoom() {
        return recorder != null && recorder.isSupportZoom();
    }

    @Override
    public final void setZoomLevel(int level) {
        if (recorder != null) {
            recorder.setZoomLevel(level);
        }
    }

    @Override
    public final int getCurrentZoomLevel() {
        // Like the other camera getters, this returns 0 when no engine exists.
        return recorder != null ? recorder.getCurrentZoomLevel() : 0;
    }

    @Override
    public final int getMaxZoomLevel() {
        return recorder != null ? recorder.getMaxZoomLevel() : 0;
    }

    @Override
    public final void setUseFaceRig(boolean useFaceRig) {
        if (recorder != null) {
            recorder.setUseFaceRig(useFaceRig);
        }
    }

    @Override
    public final void setEnableFaceAutoMetering(boolean isEnableFaceAutoMetering) {
        if (recorder != null) {
            recorder.setEnableFaceAutoMetering(isEnableFaceAutoMetering);
        }
    }

    @Override
    public final boolean isSupportExposureAdjust() {
        return recorder != null && recorder.isSupportExposureAdjust();
    }

    @Override
    public final void setExposureCompensation(int exposureValue) {
        if (recorder != null) {
            recorder.setExposureCompensation(exposureValue);
        }
    }

    @Override
    public final int getMaxExposureCompensation() {
        return recorder != null ? recorder.getMaxExposureCompensation() : 0;
    }

    @Override
    public final int getMinExposureCompensation() {
        return recorder != null ? recorder.getMinExposureCompensation() : 0;
    }

    @Override
    public final void switchCameraResolution(Size size) {
        if (recorder != null) {
            recorder.switchCameraResolution(size);
        }
    }

    /**
     * The default engine error listener, set in prepare. It only logs the what and extra codes
     * under the VideoRecord tag until setOnErrorListener replaces it.
     */
    static final class ErrorLogger implements MRecorderActions.OnErrorListener {
        final MultiRecorderImpl outer;
        ErrorLogger(MultiRecorderImpl recorderImpl) {
            this.outer = recorderImpl;
        }

        public final void onError(MomoRecorder mr, int what, int extra) {
            MDLog.e("VideoRecord", "onError what:%d extra:%d", what, extra);
        }
    }

    /**
     * Engine photo callback passed by takePhoto. It forwards the result to the callback stored on
     * the outer recorder and records the taken photo for log analysis.
     */
    static final class TakePhotoForwarder implements MRecorderActions.OnTakePhotoListener {
        final MultiRecorderImpl outer;
        TakePhotoForwarder(MultiRecorderImpl recorderImpl) {
            this.outer = recorderImpl;
        }

        @Override
        public final void onTakePhotoComplete(int status, Exception e) {
            // Covers a null callback passed to takePhoto.
            if(null != outer.takePhotoListener) {
                outer.takePhotoListener.onTakePhotoComplete(status, e);
            }

            // Logged whenever no exception came back, whatever the status value.
            if(e == null) {
                LogAnalyzeSwitch.logTakePhoto();
            }

        }
    }

    /**
     * Sticker filter callback for a sticker that has finished rendering. The sticker number and
     * the removed sticker are not read; it only asks the outer recorder to restore face beauty.
     */
    static final class StickerFinishListener implements StickerAdjustFilter.StickerMaskFinishListener {
        final MultiRecorderImpl outer;
        StickerFinishListener(MultiRecorderImpl recorderImpl) {
            this.outer = recorderImpl;
        }

        public final void stickerRenderFinished(int stickerNumber, Sticker removeSticker) {
            // After release, recorder is null, so a late callback does nothing.
            if(null != outer.recorder) {
                outer.handleStickerRenderFinished();
            }

        }
    }
}
