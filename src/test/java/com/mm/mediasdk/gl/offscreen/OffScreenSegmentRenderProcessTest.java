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

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

@RunWith(RobolectricTestRunner.class)
public class OffScreenSegmentRenderProcessTest {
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
        return frames.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void captureGivesFrameOfSourceSizeFromRenderThread() throws Exception {
        process.switchInnerFilter(new BasicFilter());
        Bitmap frame = capture();
        assertEquals(48 + "x" + 32, frame.getWidth() + "x" + frame.getHeight());
        assertEquals("GLThread", renderThread.getName());
        process.release();
        renderThread.join(5000);
        assertFalse(renderThread.isAlive());
    }

    static class Probe extends BasicFilter {
        volatile GLTextureOutputRenderer from;

        @Override
        public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
            from = source;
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
        assertNotSame(first, second.from);
        process.release();
    }
}
