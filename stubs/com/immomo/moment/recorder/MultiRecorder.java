/*
 * Keeps each setting in a public field and answers flash, zoom, exposure and rotation from fixed
 * device fields and frontCamera. Each startRecording and pauseRecording pair makes an empty
 * fragment file and a VideoFragment whose length is wall-clock time divided by speed. finishRecord
 * closes any open fragment and joins the fragment files into mediaOutPath. A non-null
 * recordingFile marks an open fragment.
 */
package com.immomo.moment.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.core.glcore.camera.ICamera;
import com.core.glcore.config.MRConfig;
import com.core.glcore.config.Size;
import com.immomo.moment.config.MRecorderActions;
import com.immomo.moment.model.VideoFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedList;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Stand-in for the Momo media engine's camera recorder: keeps what it is given and its fragments
 * (empty files in a folder beside the media out path, with the recorded length) and joins their
 * bytes into the out path on finishRecord; opens no camera, draws and encodes nothing.
 */
public class MultiRecorder extends MomoRecorder {

    /** Reported through the error listener when a fragment file cannot be created. */
    public static final int ERROR_FRAGMENT_FILE = 1;

    /** Called with the preview size each time a camera is opened. */
    public interface cameraPreviewInfo {
        void onPreviewInfo(int previewWidth, int previewHeight);
    }

    // What the stand-in device offers
    public boolean supportFrontCamera = true;
    public boolean backFlash = true, frontFlash = false, autoFlash = true;
    public int backOrientation = 90, frontOrientation = 270;
    public int maxZoomLevel = 30;
    public int minExposureCompensation = -12, maxExposureCompensation = 12;
    public Size previewSize = new Size(720, 1280);

    // What it is given
    public Context context;
    public MRConfig config;
    public BasicFilter filter;
    public SurfaceHolder surfaceHolder;
    public int visualWidth, visualHeight;
    public String mediaOutPath;
    public float speed = 1;
    public boolean previewing, frontCamera, useCamera2, useFaceRig, faceAutoMetering;
    public int flashMode, zoomLevel, exposureCompensation;
    public Rect focusRect;
    public double focusX, focusY;
    public boolean focusByTouch;
    public String musicPath;
    public int musicStartTime, musicEndTime;
    public boolean musicLoop;
    public float faceThinScale, slimmingScale, longLegScale;

    private MRecorderActions.OnErrorListener errorListener;
    private MRecorderActions.OnFirstFrameRenderedListener firstFrameListener;
    private ICamera.onCameraSetListener cameraSetListener;
    private cameraPreviewInfo previewInfoListener;

    private final LinkedList<VideoFragment> fragments = new LinkedList<>();
    private File recordingFile;
    private long recordStartTime;
    private int fragmentSeq;

    /** Fails only without a configuration. */
    public boolean prepare(Context context, MRConfig config) {
        this.context = context;
        this.config = config;
        return config != null;
    }

    public void setFilter(BasicFilter filter) {
        this.filter = filter;
    }

    public void setVisualSize(int width, int height) {
        visualWidth = width;
        visualHeight = height;
    }

    public void setPreviewDisplay(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    public void setMediaOutPath(String path) {
        mediaOutPath = path;
    }

    public void startPreview() {
        previewing = true;
        openCamera();
        if (firstFrameListener != null) {
            firstFrameListener.onFirstFrameRendered();
        }
    }

    public void stopPreview() {
        previewing = false;
    }

    private void openCamera() {
        if (cameraSetListener != null) {
            cameraSetListener.onCameraSet(frontCamera);
        }
        if (previewInfoListener != null) {
            previewInfoListener.onPreviewInfo(previewSize.getWidth(), previewSize.getHeight());
        }
    }

    public void setRecorderSpeed(float speed) {
        this.speed = speed;
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    /** Writes a blank JPEG of width x height to path. */
    public void takePhoto(String path, int width, int height, MRecorderActions.OnTakePhotoListener listener) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        IOException error = null;
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            error = e;
        }
        bitmap.recycle();
        listener.onTakePhotoComplete(error == null ? 0 : -1, error);
    }

    public void setMusic(String path, int startTime, int endTime, boolean loop) {
        musicPath = path;
        musicStartTime = startTime;
        musicEndTime = endTime;
        musicLoop = loop;
    }

    /** Returns whether a music was set. */
    public boolean cancelMusic() {
        boolean hadMusic = musicPath != null;
        musicPath = null;
        return hadMusic;
    }

    public void release() {
        cancelRecording();
        previewing = false;
        if (filter != null) {
            filter.destroy();
            filter = null;
        }
        destroyFilters();
    }

    public void addFilterToDestroy(BasicFilter filter) {
        addFilterToDestory(filter);
    }

    public boolean isSupportFrontCamera() {
        return supportFrontCamera;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    /** Front and back swap; the new camera starts with flash off and no zoom. */
    public void switchCamera() {
        if (!supportFrontCamera) {
            return;
        }
        frontCamera = !frontCamera;
        flashMode = 0;
        zoomLevel = 0;
        if (previewing) {
            openCamera();
        }
    }

    /** Reopens the camera with flash, zoom and exposure back at their defaults. */
    public void resetCamera() {
        flashMode = 0;
        zoomLevel = 0;
        exposureCompensation = 0;
        if (previewing) {
            openCamera();
        }
    }

    public void focusOnRect(Rect rect, Camera.AutoFocusCallback callback) {
        focusRect = rect;
        if (callback != null) {
            callback.onAutoFocus(true, null);
        }
    }

    public void focusOnTouch(double x, double y, int viewWidth, int viewHeight, boolean touch) {
        // Kept as a fraction of the view
        focusX = x / viewWidth;
        focusY = y / viewHeight;
        focusByTouch = touch;
    }

    public void setUseCamera2(boolean useCamera2) {
        this.useCamera2 = useCamera2;
    }

    /** Kept only when the current camera has a flash. */
    public void setFlashMode(int flashMode) {
        if (supportFlash()) {
            this.flashMode = flashMode;
        }
    }

    public boolean supportFlash() {
        return frontCamera ? frontFlash : backFlash;
    }

    public boolean supportAutoFlash() {
        return supportFlash() && autoFlash;
    }

    public int getRotateDegree() {
        return frontCamera ? frontOrientation : backOrientation;
    }

    public void setFaceThinScale(float scale) {
        faceThinScale = scale;
    }

    public void setSlimmingScale(float scale) {
        slimmingScale = scale;
    }

    public void setLongLegScale(float scale) {
        longLegScale = scale;
    }

    /** Starts a fragment: an empty file in the folder named after the media out path. */
    public void startRecording(MRecorderActions.OnRecordStartListener listener) {
        if (recordingFile != null) {
            return;
        }
        // An out path of /v/out.mp4 gives /v/out.mp4_fragments/fragment_1.mp4; every attempt with
        // a path set takes a new number, even one that fails, so names are not reused in one
        // instance.
        File file = mediaOutPath == null ? null : new File(mediaOutPath + "_fragments", "fragment_" + (++fragmentSeq) + ".mp4");
        if (file == null || !createEmptyFile(file)) {
            if (errorListener != null) {
                errorListener.onError(this, ERROR_FRAGMENT_FILE, 0);
            }
            return;
        }
        recordingFile = file;
        recordStartTime = SystemClock.elapsedRealtime();
        if (listener != null) {
            listener.onRecordStarted();
        }
    }

    private static boolean createEmptyFile(File file) {
        file.getParentFile().mkdirs();
        try {
            new FileOutputStream(file).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Ends the fragment in progress; its length is the elapsed time at the recording speed. */
    public void pauseRecording(MRecorderActions.OnRecordStoppedListener listener) {
        if (recordingFile == null) {
            return;
        }
        long elapsed = SystemClock.elapsedRealtime() - recordStartTime;
        // 3000 ms elapsed at speed 2 stores 1500, and at speed 0.5 stores 6000.
        fragments.add(new VideoFragment(recordingFile.getAbsolutePath(), (long) (elapsed / speed)));
        recordingFile = null;
        if (listener != null) {
            listener.onRecordStopped();
        }
    }

    public boolean isRecording() {
        return recordingFile != null;
    }

    /**
     * Ends a recording in progress and writes the fragments' bytes, in their order, to the media
     * out path; false when there is no fragment to finish.
     */
    public boolean finishRecord(MRecorderActions.OnRecordFinishedListener listener) {
        pauseRecording(null);
        if (fragments.isEmpty()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(mediaOutPath)) {
            int done = 0;
            for (VideoFragment fragment : fragments) {
                Files.copy(new File(fragment.getPath()).toPath(), out);
                // Integer percent: three fragments report 33, 66 and 100. The listener is used
                // here without a null check, so pass a non-null one whenever fragments exist.
                listener.onFinishingProgress(++done * 100 / fragments.size());
            }
        } catch (IOException e) {
            listener.onFinishError(e.getMessage());
            // A failed join still returns true; the error goes to onFinishError and the fragments
            // stay in the list.
            return true;
        }
        listener.onRecordFinished();
        return true;
    }

    /** Drops the fragment in progress. */
    public void cancelRecording() {
        if (recordingFile != null) {
            recordingFile.delete();
            recordingFile = null;
        }
    }

    public void removeLast() {
        if (!fragments.isEmpty()) {
            // Deletes only the last finished fragment's file; a fragment being recorded is
            // untouched.
            new File(fragments.removeLast().getPath()).delete();
        }
    }

    public LinkedList<VideoFragment> getVideoFragments() {
        return fragments;
    }

    public long getTotalLength() {
        long total = 0;
        for (VideoFragment fragment : fragments) {
            total += fragment.getLength();
        }
        return total;
    }

    public int getFragmentCount() {
        return fragments.size();
    }

    public void setOnErrorListener(MRecorderActions.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnFirstFrameRenderedListener(MRecorderActions.OnFirstFrameRenderedListener listener) {
        firstFrameListener = listener;
    }

    public void setOnCameraSetListener(ICamera.onCameraSetListener listener) {
        cameraSetListener = listener;
    }

    public void setPreviewInfoListener(cameraPreviewInfo listener) {
        previewInfoListener = listener;
    }

    public boolean isSupportZoom() {
        return maxZoomLevel > 0;
    }

    /** Kept within 0 and the device's maximum. */
    public void setZoomLevel(int level) {
        zoomLevel = Math.max(0, Math.min(level, maxZoomLevel));
    }

    public int getCurrentZoomLevel() {
        return zoomLevel;
    }

    public int getMaxZoomLevel() {
        return maxZoomLevel;
    }

    public void setUseFaceRig(boolean useFaceRig) {
        this.useFaceRig = useFaceRig;
    }

    public void setEnableFaceAutoMetering(boolean enable) {
        faceAutoMetering = enable;
    }

    public boolean isSupportExposureAdjust() {
        return minExposureCompensation != 0 || maxExposureCompensation != 0;
    }

    /** Kept within the device's minimum and maximum. */
    public void setExposureCompensation(int value) {
        exposureCompensation = Math.max(minExposureCompensation, Math.min(value, maxExposureCompensation));
    }

    public int getMaxExposureCompensation() {
        return maxExposureCompensation;
    }

    public int getMinExposureCompensation() {
        return minExposureCompensation;
    }

    public void switchCameraResolution(Size size) {
        previewSize = size;
        if (previewing) {
            openCamera();
        }
    }
}
