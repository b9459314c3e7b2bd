/*
 * Tests the offscreen segment render process that MoMediaManager creates. After init with a
 * bitmap, capture hands back a frame of the bitmap's size on the GL thread. The tests also check
 * that switchInnerFilter replaces the filter in use, that a released frame buffer is refilled from
 * the bitmap, and that a second init replaces the renderer thread. Each test starts from a 48x32
 * blue source and calls release at its end.
 */
package com.mm.mediasdk.gl.offscreen;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.mm.mediasdk.MoMediaManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

@RunWith(RobolectricTestRunner.class)
public class OffScreenSegmentRenderProcessTest {
    /**
     * Filled by capture callbacks on the render thread and drained by the test thread; the
     * volatile renderThread records which thread delivered the frame.
     */
    private final BlockingQueue<Bitmap> frames = new LinkedBlockingQueue<>();
    private volatile Thread renderThread;
    private IOffScreenSegmentRenderProcess process;

    @Before
    public void setUp() {
        MoMediaManager.init(RuntimeEnvironment.getApplication(), "test");
        Bitmap source = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
        new Canvas(source).drawColor(Color.BLUE);
        process = MoMediaManager.createOffScreenSegmentRenderProcess();
        process.init(source);
    }

    private Bitmap capture() throws InterruptedException {
        process.capture(bitmap -> {
            renderThread = Thread.currentThread();
            frames.add(bitmap);
        });
        // Returns null if no frame arrives within 5 seconds, so a stalled render thread shows as a
        // failed assertion instead of a hung test.
        return frames.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void captureGivesFrameOfSourceSizeFromRenderThread() throws Exception {
        process.switchInnerFilter(new BasicFilter());
        Bitmap frame = capture();
        assertEquals(48 + "x" + 32, frame.getWidth() + "x" + frame.getHeight());
        assertEquals("GLThread", renderThread.getName());
        process.release();
        // Release must end the render thread within 5 seconds.
        renderThread.join(5000);
        assertFalse(renderThread.isAlive());
    }

    static class Probe extends BasicFilter {
        /**
         * Volatile because newTextureReady runs on the render thread, and the test reads these
         * fields afterwards.
         */
        volatile GLTextureOutputRenderer from;
        volatile int texture;

        @Override
        public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
            from = source;
            this.texture = texture;
            super.newTextureReady(texture, source, newData);
        }
    }

    @Test
    public void secondInnerFilterReplacesTheFirst() throws Exception {
        Probe first = new Probe(), second = new Probe();
        process.switchInnerFilter(first);
        process.switchInnerFilter(second);
        assertNotNull(capture());
        assertNotNull(second.from);
        // second's input does not come from first, so first was taken out rather than chained in
        // front of second.
        assertNotSame(first, second.from);
        process.release();
    }

    @Test
    public void releasedFrameBufferUploadsTheBitmapAgain() throws Exception {
        Probe probe = new Probe();
        process.switchInnerFilter(probe);
        // renderer is private, so it is read by reflection. The queued task releases the first
        // renderer's frame buffer on the render thread before the capture, and a nonzero texture
        // shows the bitmap was uploaded again.
        OffscreenRenderer renderer = ReflectionHelpers.getField(process, "renderer");
        renderer.taskQueue.add(renderer.renderers.get(0)::releaseFrameBuffer);
        assertNotNull(capture());
        assertNotEquals(0, probe.texture);
        process.release();
    }

    @Test
    public void secondInitReplacesRendererAndFrame() throws Exception {
        OffscreenRenderer first = ReflectionHelpers.getField(process, "renderer");
        process.init(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888));
        first.join(5000);
        assertFalse(first.isAlive());
        Bitmap frame = capture();
        assertEquals(20 + "x" + 10, frame.getWidth() + "x" + frame.getHeight());
        Object cvInfo = ReflectionHelpers.getField(process, "cvInfo");
        byte[] data = ReflectionHelpers.getField(cvInfo, "frameData");
        // The CV info follows the new frame: 20 * 10 pixels at 4 bytes each give 800 bytes, and
        // the width is 20.
        assertEquals(20 * 10 * 4 + " " + 20, data.length + " " + ReflectionHelpers.<Integer>getField(cvInfo, "width"));
        process.release();
    }
}
