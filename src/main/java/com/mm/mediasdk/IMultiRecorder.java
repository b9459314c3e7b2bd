/*
 * Declares the camera recording contract that MoMediaManager.createRecorder fulfils with a
 * MultiRecorderImpl. It covers setup from a config and an Activity, and preview onto a
 * SurfaceHolder. It also covers flash, focus, zoom and exposure controls, beauty and face or body
 * shape levels, and preset filters and masks. Recording happens in pieces that are exposed as
 * VideoFragment objects. Listeners for the first frame, errors, camera setup, sticker state and
 * preview info are registered through setters. Further filter, mask and CV operations are reached
 * through getter objects rather than on this interface itself.
 */
package com.mm.mediasdk;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.support.annotation.FloatRange;
import android.view.SurfaceHolder;

import com.core.glcore.camera.ICamera;
import com.core.glcore.config.MRConfig;
import com.core.glcore.config.Size;
import com.immomo.moment.config.MRecorderActions;
import com.immomo.moment.model.VideoFragment;
import com.immomo.moment.recorder.MultiRecorder;
import com.mm.mediasdk.bean.MRSDKConfig;
import com.mm.mediasdk.filters.getter.IRecorderFilterGroupGetter;
import com.mm.mediasdk.filters.operator.ICVInfoListenerOperator;
import com.mm.mediasdk.mask_mode_operator.IRecorderMaskModelOperator;
import com.momo.mcamera.filtermanager.MMPresetFilter;
import com.momo.mcamera.mask.MaskModel;
import com.momo.mcamera.mask.StickerBlendFilter;

import java.util.LinkedList;
import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;

public interface IMultiRecorder {


    /**
     * Flash mode values 0, 1 and 2, named for the int that setFlashMode takes.
     */
    int FLASH_MODE_OFF = 0x0;

    int FLASH_MODE_ON = 0x1;

    int FLASH_MODE_AUTO = 0x2;

    /**
     * This deprecated overload takes the older MRConfig, while the overload below takes
     * MRSDKConfig.
     */
    @Deprecated
    boolean prepare(Activity activity, MRConfig configMR);

    boolean prepare(Activity activity, MRSDKConfig configMR);

    void setVisualSize(int viewWidth, int viewHeight);

    void setPreviewDisplay(SurfaceHolder surfaceHolder);

    void setMediaOutPath(String mediaPath);

    void startPreview();

    void stopPreview();

    void setRecorderSpeed(float speed);

    void takePhoto(final String dirPath, MRecorderActions.OnTakePhotoListener callback);

    /**
     * This overload adds a target width and height and an int scaleMode.
     * RecorderConstants.ScaleMode defines 0 as width-fixed and 1 as height-fixed, both cropping
     * while keeping the source aspect ratio.
     */
    void takePhoto(final String dirPath, int width, int height,int scaleMode, MRecorderActions.OnTakePhotoListener callback);

    boolean setMusic(String filePath, int startTime, int endTime, boolean loop);

    boolean cancelMusic();

    void release();

    boolean isSupportFrontCamera();

    boolean isFrontCamera();

    void switchCamera();

    void focusOnRect(Rect rect, Camera.AutoFocusCallback callback);

    /**
     * Tap focus passes the point together with the view width and height, and the overload below
     * adds a boolean touch flag.
     */
    void focusOnTouch(double x, double y, int viewWidth, int viewHeight);

    void focusOnTouch(double x, double y, int viewWidth, int viewHeight, boolean touch);

    void setUseCameraVersion2(boolean useV2);

    void setFlashMode(int flashMode);

    boolean supportFlash();

    boolean supportAutoFlash();

    void resetCamera();

    int getRotateDegree();

    void setSkinLevel(float skinLevel);

    void setSkinLightingLevel(float skinLightingLevel);

    void setFilterIntensity(@FloatRange(from = 0.0, to = 1.0) float intensity);

    /**
     * Unlike setFilterIntensity, this parameter carries no FloatRange annotation, although
     * IImageProcess declares the same setter with a 0.0 to 1.0 range.
     */
    void setNextDefaultIntensity(float intensity);

    void setSkinAndLightingLevel(float skinLevel, float skinLightingLevel);

    void setFaceEyeScale(float scale);

    void setFaceThinScale(float scale);

    void setFaceEyeAndThinScale(float eyeScale, float thinScale);

    void setSlimmingScale(float scale);

    void setLongLegScale(float scale);


    /**
     * Start and pause each have a plain overload and one that takes a listener, while finishRecord
     * takes an OnRecordFinishedListener and also returns a boolean.
     */
    void startRecording();

    void startRecording(MRecorderActions.OnRecordStartListener listener);

    void pauseRecording();

    void pauseRecording(MRecorderActions.OnRecordStoppedListener listener);

    boolean isRecording();

    boolean finishRecord(MRecorderActions.OnRecordFinishedListener listener);

    void cancelRecording();

    void removeLast();

    /**
     * The recorded pieces are exposed as a LinkedList of VideoFragment, with a long total length
     * and an int fragment count.
     */
    LinkedList<VideoFragment> getVideoFragments();

    long getTotalLength();

    int getFragmentCount();

    void setOnFirstFrameRenderedListener(MRecorderActions.OnFirstFrameRenderedListener listener);

    void setOnErrorListener(MRecorderActions.OnErrorListener listener);

    void setOnCameraSetListener(ICamera.onCameraSetListener listener);

    void setStickerStateChangeListener(StickerBlendFilter.StickerStateChangeListener listener);

    void initFilters(List<MMPresetFilter> presetFilters);

    void setFilterOrientation(boolean orientation);

    void changeToFilter(int groupIndex, boolean useCache, float defaultIntensity);

    /**
     * Both addFilter and addMaskModel are deprecated, and mask handling is also reachable through
     * getRecorderMaskModelOperator.
     */
    @Deprecated
    void addFilter(BasicFilter extraFilter, boolean snapshot);

    @Deprecated
    boolean addMaskModel(MaskModel model);

    void clearMaskModel();

    boolean isSupportZoom();

    void setZoomLevel(int level);

    int getCurrentZoomLevel();

    int getMaxZoomLevel();

    /**
     * These getters return helper objects for filter groups, mask models and CV info listeners, so
     * those operations are reached outside this interface.
     */
    IRecorderFilterGroupGetter getRecorderFilterGroupGetter();

    IRecorderMaskModelOperator getRecorderMaskModelOperator();

    ICVInfoListenerOperator getCVInfoListenerOperator();

    void setUseFaceRig(boolean useFaceRig);

    void setEnableFaceAutoMetering(boolean isEnableFaceAutoMetering);

    boolean isSupportExposureAdjust();

    void setExposureCompensation(final int exposureValue);

    int getMaxExposureCompensation();

    int getMinExposureCompensation();

    void switchCameraResolution(Size size);

    boolean isEnableBeautyFaceAdjust();

    /**
     * 相机预览信息回调
     */
    void setPreviewInfoListener(MultiRecorder.cameraPreviewInfo previewInfoListener);

}
