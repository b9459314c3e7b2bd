/*
 * Applies a colour-dodge blend of each incoming frame against a mask bitmap on the GPU, and
 * intensity mixes the result back toward the original. It is a two-input filter: the live source
 * sits in slot 0 and the filter registers itself as slot 1 to feed the mask texture. setMaskBitmap
 * only stores the bitmap and raises a flag under the lock. The GL texture is created or replaced
 * lazily on the next newTextureReady. destroy and releaseFrameBuffer free the texture, and destroy
 * also recycles the bitmap.
 */
package com.mm.mediasdk.filters;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import project.android.imageprocessing.filter.MultiInputFilter;
import project.android.imageprocessing.helper.ImageHelper;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

public final class DodgeBlendFilter extends MultiInputFilter {
    private Bitmap maskBitmap;
    /**
     * Blend strength used by the shader's mix: 0 returns the source unchanged and 1 the full
     * dodge. passShaderValues reads it on every draw.
     */
    float intensity = 1.0f;
    /**
     * Stays -1 until initShaderHandles looks up the uniform.
     */
    private int intensityHandle = -1;
    /**
     * GL texture name of the uploaded mask; 0 means none, and newTextureReady treats that as
     * needing an upload.
     */
    private int maskTexture;
    /**
     * Set by setMaskBitmap and cleared once the bitmap is uploaded, so the bitmap is not
     * re-uploaded on every frame.
     */
    private boolean maskUpdated;

    public DodgeBlendFilter() {
        // Two inputs: the source frame and the mask.
        super(2);
    }

    public final void setMaskBitmap(Bitmap bitmap) {
        synchronized (getLockObject()) {
            maskBitmap = bitmap;
            maskUpdated = true;
        }
    }


    /**
     * Per channel the result is min(1, base/(1 - mask)), with base 0 giving 0 and mask 1 giving 1
     * so the division never hits zero. Example: base 0.4 and mask 0.5 give 0.4/0.5 = 0.8, and with
     * intensity 0.5 the mix outputs 0.6. Dodged alpha is computed, but output alpha is fixed at
     * 1.0.
     */
    protected final String getFragmentShader() {
        return "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "uniform sampler2D inputImageTexture1;\n" +
                "uniform float intensity;\n" +
                "varying vec2 textureCoordinate;\n" +

                "float dodgeColorChannel(float channel, float bg){\n" +
                "       if(channel == 0.0 ){\n" +
                "           return 0.0;\n" +
                "       }else if(bg == 1.0){\n" +
                "           return 1.0;\n" +
                "       }else{\n" +
                "           return min(1.0, channel/(1.0 - bg));\n" +
                "       }\n" +
                " }" +
                "void main(){\n" +
                "   vec4 color1 = texture2D(inputImageTexture0,textureCoordinate);\n" +
                "   vec4 color2 = texture2D(inputImageTexture1,textureCoordinate);\n" +
                "   vec4 dodgeColor = vec4(1.0);" +
                "   dodgeColor.r = dodgeColorChannel(color1.r, color2.r);" +
                "   dodgeColor.g = dodgeColorChannel(color1.g, color2.g);" +
                "   dodgeColor.b = dodgeColorChannel(color1.b, color2.b);" +
                "   dodgeColor.a = dodgeColorChannel(color1.a, color2.a);" +

                "   gl_FragColor = vec4(mix(color1.rgb, dodgeColor.rgb, intensity), 1.0);\n" +
                "}\n";

    }

    @Override
    protected final void initShaderHandles() {
        super.initShaderHandles();
        // The name must match the shader's "intensity" uniform.
        intensityHandle  = GLES20.glGetUniformLocation(programHandle, "intensity");
    }

    @Override
    protected final void passShaderValues() {
        super.passShaderValues();
        // Sent on every draw, so a change to intensity shows on the next frame.
        GLES20.glUniform1f(intensityHandle, intensity);
    }

    @Override
    public final void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        // Re-registers the slots when fewer than two are known or the frame source changed. The
        // source goes to slot 0 and this filter to slot 1, so the mask binds to
        // inputImageTexture1.
        if (filterLocations.size() < 2 || !source.equals(filterLocations.get(0))) {
            clearRegisteredFilterLocations();
            registerFilterLocation(source, 0);
            registerFilterLocation(this, 1);
        }
        // The mask and its flag are read under the lock that setMaskBitmap takes.
        synchronized (getLockObject()) {
            // Uploads when no texture exists yet or a new bitmap was set. Any old texture is
            // deleted first so that replacing the mask does not leave it allocated.
            if (maskTexture == 0 || maskUpdated){
                if (maskTexture != 0) {
                    int[] textures = new int[1];
                    textures[0] = maskTexture;
                    GLES20.glDeleteTextures(1, textures, 0);
                    maskTexture = 0;
                }
                maskTexture = ImageHelper.bitmapToTexture(maskBitmap);
                maskUpdated = false;
            }
        }
        // The mask is passed with this filter as its source to match slot 1, then the frame with
        // its real source for slot 0.
        super.newTextureReady(maskTexture, this, newData);
        super.newTextureReady(texture, source, newData);
    }

    @Override
    public final void destroy() {
        // Besides deleting the texture, this recycles the bitmap, so the filter needs a fresh
        // bitmap through setMaskBitmap before it is used again.
        super.destroy();
        if (maskTexture != 0) {
            int[] textures = new int[1];
            textures[0] = maskTexture;
            GLES20.glDeleteTextures(1, textures, 0);
            maskTexture = 0;
        }
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
    }

    @Override
    public final void releaseFrameBuffer() {
        super.releaseFrameBuffer();
        // Frees only the texture and keeps the bitmap. Because maskTexture is 0 again, the next
        // newTextureReady uploads the mask anew.
        if (maskTexture != 0) {
            int[] textures = new int[1];
            textures[0] = maskTexture;
            GLES20.glDeleteTextures(1, textures, 0);
            maskTexture = 0;
        }
    }
}
