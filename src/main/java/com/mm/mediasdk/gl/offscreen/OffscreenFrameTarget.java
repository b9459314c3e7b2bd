/*
 * Draws each texture it is handed onto framebuffer 0 at the renderer's width and height, as a
 * full-viewport quad through a pass-through shader pair. newTextureReady builds the GL program
 * lazily on its first call, so it must run on a thread with a current GL context. The vertex and
 * texture-coordinate buffers are made once, at construction, in native byte order so GL can read
 * them directly on every draw.
 */
package com.mm.mediasdk.gl.offscreen;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import project.android.imageprocessing.input.GLTextureInputRenderer;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

/**
 * End target of the offscreen chain: draws the texture it receives over the whole offscreen
 * surface, where the renderer's capture reads it.
 */
public final class OffscreenFrameTarget implements GLTextureInputRenderer {

    /**
     * Positions go out unchanged: the quad's corners already span clip space from -1 to 1, so no
     * matrix is needed.
     */
    private static final String VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec2 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate;\n"
            + "}";
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private final OffscreenRenderer renderer;
    /**
     * Four corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right), two
     * floats each, covering clip space in both axes.
     */
    private final FloatBuffer vertices = toBuffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    /**
     * Same corner order as the vertices, so texture coordinate (0,0) lands at the bottom-left and
     * the texture is drawn without any flip.
     */
    private final FloatBuffer textureCoordinates = toBuffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});
    /**
     * Zero means not built yet; if program creation returns 0, it is tried again on the next
     * texture.
     */
    private int programHandle;

    public OffscreenFrameTarget(OffscreenRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Runs on the GL thread, inside the renderer's drawFrame; the program is made on the first
     * texture.
     */
    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        if (programHandle == 0) {
            programHandle = createProgram();
        }
        // Binding framebuffer 0 sends the draw to the surface itself rather than to a framebuffer
        // object left bound by an earlier stage.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, renderer.width, renderer.height);
        GLES20.glUseProgram(programHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // The sampler reads texture unit 0, the unit made active just above.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(programHandle, "inputImageTexture"), 0);
        int position = GLES20.glGetAttribLocation(programHandle, "position");
        int coordinate = GLES20.glGetAttribLocation(programHandle, "inputTextureCoordinate");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(coordinate);
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 0, textureCoordinates);
        // Four strip vertices make two triangles that fill the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // The attribute arrays are disabled again so later draws in the same context do not read
        // these client-side buffers.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coordinate);
    }

    private static int createProgram() {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer toBuffer(float[] values) {
        // A direct buffer of four bytes per float in native order; position is reset to 0 so GL
        // reads from the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
