/*
 * Applies a color lookup table, decoded from the image at maskPath, to each incoming frame and
 * scales the effect by an adjustable intensity. newTextureReady pairs the source texture (input 0)
 * with the lookup texture (input 1). passShaderValues uploads the current intensity on each draw.
 * This filter owns the lookup texture and frees it in destroy or when a new mask replaces it.
 */
package com.mm.mediasdk.filters

import android.opengl.GLES20
import android.text.TextUtils

import com.core.glcore.cv.MMFrameInfo
import com.core.glcore.util.ImageUtils
import com.core.glcore.util.TextureHelper
import com.immomo.doki.FilterMethodHelper
import com.immomo.doki.filter.basic.IntensityInterface

import project.android.imageprocessing.filter.MultiInputFilter
import project.android.imageprocessing.input.GLTextureOutputRenderer

class LutIntensityFilter : MultiInputFilter(2), IntensityInterface {
    var maskPath = ""
    private var textureId = 0
    /**
     * Volatile so that a value written by setIntensityValue on one thread is seen by the thread
     * that later runs passShaderValues.
     */
    @Volatile
    private var intensity = 1f
    private var intensityLocation = 0
    /**
     * Set this to true after changing maskPath so the next frame decodes the mask again.
     * newTextureReady clears it once the new texture is built.
     */
    var maskChanged: Boolean = false

    companion object {
        private val INTENSITY_UNIFORM = "intensity"
        private val HAS_MASK_UNIFORM = "hasMask"
    }

    /**
     * Resetting textureId to 0 means a later frame decodes maskPath again instead of binding a
     * deleted texture.
     */
    override fun destroy() {
        super.destroy()
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
            textureId = 0
        }
    }

    override fun setIntensityValue(intensity: Float) {
        this.intensity = intensity
    }

    override fun initShaderHandles() {
        super.initShaderHandles()
        intensityLocation = GLES20.glGetUniformLocation(programHandle, INTENSITY_UNIFORM)
    }

    override fun passShaderValues() {
        super.passShaderValues()
        GLES20.glUniform1f(intensityLocation, intensity)
    }

    override fun newTextureReady(texture: Int, source: GLTextureOutputRenderer, newData: Boolean) {
        // Input 0 is the source image, input 1 is this filter's own lookup texture.
        if (filterLocations.size < 2 || source != filterLocations[0]) {
            // The mapping is rebuilt only when the first input's source changes, so a steady
            // pipeline keeps its registration.
            clearRegisteredFilterLocations()
            registerFilterLocation(source, 0)
            registerFilterLocation(this, 1)
        }

        // The mask is decoded once, and again only when maskChanged is set, replacing the old
        // texture. An empty maskPath leaves textureId at 0, so input 1 stays unbound.
        if (!TextUtils.isEmpty(maskPath) && (textureId == 0 || maskChanged)) {
            if (textureId != 0) {
                GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
            }
            val frameInfo = MMFrameInfo()
            ImageUtils.decodeMMCVImage(frameInfo, maskPath)
            textureId = TextureHelper.bitmapToTexture(frameInfo)
            maskChanged = false
        }

        // Dropping textures left over from the previous call makes this frame's pair the only
        // inputs. The lookup texture is submitted first, then the source.
        texturesReceived.clear()
        super.newTextureReady(textureId, this, newData)
        super.newTextureReady(texture, source, newData)
    }

    override fun getFragmentShader(): String {
        return "precision lowp float;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "uniform sampler2D inputImageTexture1;\n" +
                "uniform float $INTENSITY_UNIFORM;\n" +
                "uniform int $HAS_MASK_UNIFORM;\n" +
                "varying vec2 textureCoordinate;\n" +
                FilterMethodHelper.colorLookup2DSquareLUT() +

                "void main(){\n" +
                "   vec4 color = texture2D(inputImageTexture0,textureCoordinate);\n" +
                "   vec4 result = colorLookup2DSquareLUT(color, 64, $INTENSITY_UNIFORM, inputImageTexture1, 512.0, 512.0);\n" +
                "  gl_FragColor = result;\n" +
                "}\n"
    }
}
