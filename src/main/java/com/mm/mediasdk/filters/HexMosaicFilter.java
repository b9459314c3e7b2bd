/*
 * Turns each frame into a grid of round dots on white. Pixels are grouped into cells of scale.x by
 * scale.y, and odd columns are shifted half a cell vertically. Each pixel within 0.45·scale.x of
 * its cell centre takes the colour sampled at that centre, and other pixels become white.
 * passShaderValues sends the output size and the cell size on every draw.
 */
package com.mm.mediasdk.filters;

import android.graphics.PointF;
import android.opengl.GLES20;

import project.android.imageprocessing.filter.BasicFilter;

public final class HexMosaicFilter extends BasicFilter {
    private int iResolutionHandle;
    private int iScaleHandle;
    /**
     * Cell size in pixels; public and mutable, and read on every draw.
     */
    public PointF scale = new PointF(12, 12);

    @Override
    protected final void initShaderHandles() {
        super.initShaderHandles();
        iResolutionHandle = GLES20.glGetUniformLocation(programHandle, "iResolution");
        iScaleHandle = GLES20.glGetUniformLocation(programHandle, "iScale");
    }

    @Override
    protected final void passShaderValues() {
        super.passShaderValues();

        // The shader uses this size to turn normalized coordinates into pixels and back.
        GLES20.glUniform2f(iResolutionHandle, getWidth(), getHeight());
        GLES20.glUniform2f(iScaleHandle, scale.x, scale.y);
    }


    /**
     * With scale 12, pixel (30, 20) is in column 2 (even) and row 1, so its centre is (30, 18).
     * The distance is 2, within the radius 5.4, so it takes the colour at (30, 18). Odd columns
     * use rows rounded from y+6 with centres at multiples of 12, which gives the half-cell offset.
     */
    protected final String getFragmentShader(){
        return " precision highp float;\n" +
                " varying highp vec2 textureCoordinate;\n" +
                " uniform sampler2D inputImageTexture0;\n" +
                " uniform highp vec2  iResolution ;\n" +
                " uniform highp vec2 iScale ;\n" +
                " void main() {\n" +
                "   highp vec2 currentTextureCoordinate = textureCoordinate * iResolution ;\n" +
                "   int col = int(floor(currentTextureCoordinate.x / iScale.x)) ;\n" +
                "   bool flag =  int(mod(float(col) , float(2))) == int(0) ;\n" +
                "   int row = flag ? int(floor(currentTextureCoordinate.y / iScale.y)) : int((currentTextureCoordinate.y + iScale.y * 0.5) / iScale.y);\n" +
                "   highp vec2 samplePos;\n" +
                "   samplePos.x = iScale.x * 0.5 + iScale.x * float(col);\n" +
                "   samplePos.y = flag ? (iScale.y * 0.5 + iScale.y * float(row)) : iScale.y * float(row);\n" +
                "   float r = iScale.x * 0.45;\n" +
                "   bool inner = distance(currentTextureCoordinate, samplePos) <= r;\n" +
                "   gl_FragColor = inner ?  texture2D(inputImageTexture0,samplePos/iResolution) : vec4(1,1,1,1);\n" +
                "   ;\n" +
                " }";
    }
}
