/*
 * Declares the contract for editing a still image. It is set up from a file path or a Bitmap,
 * along with a texture view and a save path. It then takes preset filters, beauty levels and face
 * or body shape values, and reports the end of a run through ImageProcessListener.
 * MoMediaManager.createImageProcessor hands out a PhotoProcessor as this type.
 */
package com.mm.mediasdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.FloatRange;

import com.momo.mcamera.filtermanager.MMPresetFilter;

import java.util.List;

import project.android.imageprocessing.FastImageGLTextureView;
import project.android.imageprocessing.filter.BasicFilter;

public interface IImageProcess {
    /**
     * The two overloads take the source either as a path string or as an already decoded Bitmap,
     * and both return a boolean.
     */
    boolean init(Context context, String sourceImage, FastImageGLTextureView imageGLSurfaceView, String savePath);

    boolean init(Context context, Bitmap bitmap, FastImageGLTextureView imageGLSurfaceView, String savePath);

    void initFilters(List<MMPresetFilter> presetFilters);

    void setFilterOrientation(boolean orientation);

    void changeToFilter(int groupIndex, boolean useCache, float defaultIntensity);

    void setSkinLevel(float skinLevel);

    void setSkinLightingLevel(float skinLightingLevel);

    /**
     * The FloatRange annotation limits intensity to 0.0 through 1.0, the same range declared for
     * setNextDefaultIntensity.
     */
    void setFilterIntensity(@FloatRange(from = 0.0, to = 1.0) float intensity);

    void setNextDefaultIntensity(@FloatRange(from = 0.0, to = 1.0) float defaultIntensity);

    void setSkinAndLightingLevel(float skinLevel, float skinLightingLevel);

    void updateBodyWrap(float bodyWrap);

    void updateLegLen(float legLen);

    void updateBodyWarpAndLegLen(float bodyWrap, float legLen);

    void updateBigEye(float bigEyeValue);

    void updateThinFace(float thinFaceValue);

    void updateBigEyeAndThin(float bigEyeValue, float thinFaceValue);

    void setImageProcessListener(ImageProcessListener imageProcessListener);

    void startImageProcess(Bitmap orgBitmap, Bitmap maskBitmap, int width, int height);

    void release();

    boolean isProcessing();

    void updateSourceImage(String imagePath);

    void updateSourceImage(Bitmap orgBitmap);

    void onResume();

    void clearSegmentBackground();

    void setSegmentBackground(Bitmap background);

    void switchSegmentFilter(BasicFilter basicFilter);
    /**
     * A completed run delivers a path string, while a failed run delivers no detail.
     */
    interface ImageProcessListener {
        void onProcessCompleted(String path);

        void onProcessFailed();
    }
}
