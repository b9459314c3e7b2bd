package com.mm.mediasdk.filters;

import com.core.glcore.cv.FaceDetectInterface;
import com.core.glcore.cv.MMCVInfo;

import project.android.imageprocessing.filter.MultiInputFilter;

/**
 * Blends two frames by the segmentation mask: slot 2 is the blurred mask, where it marks the
 * person the frame of slot 0 shows, elsewhere the frame of slot 1. The blurred mask edge gives a
 * soft seam.
 */
public final class FaceBlendFilter extends MultiInputFilter implements FaceDetectInterface {
    private MMCVInfo mmcvInfo;

    public FaceBlendFilter() {
        // Three inputs, matching the samplers inputImageTexture0 to inputImageTexture2 that the
        // shader reads.
        super(3);
    }

    @Override
    protected String getFragmentShader() {
        // mix weights the two frames by the mask's red channel only. A mask value of 0.25 gives
        // 25% person and 75% background. Output alpha is always 1, whatever the inputs hold.
        return "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "uniform sampler2D inputImageTexture1;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "varying vec2 textureCoordinate;\n" +

                "void main(){\n" +
                "   vec4 person = texture2D(inputImageTexture0, textureCoordinate);\n" +
                "   vec4 background = texture2D(inputImageTexture1, textureCoordinate);\n" +
                "   float mask = texture2D(inputImageTexture2, textureCoordinate).r;\n" +
                "   gl_FragColor = vec4(mix(background.rgb, person.rgb, mask), 1.0);\n" +
                "}\n";
    }

    @Override
    public void setMMCVInfo(MMCVInfo cvInfo) {
        // Only kept: the segment filter ahead of the mask slot turns the CV info into the mask.
        mmcvInfo = cvInfo;
    }

    public MMCVInfo getMMCVInfo() {
        return mmcvInfo;
    }
}
