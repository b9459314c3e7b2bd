/*
 * Robolectric tests that drive the image processor from MoMediaManager through its public
 * interface and check the results in the shared edit-photo log data, in private processor fields
 * read by reflection, in the live beauty filter line, and in JPEG files written to a temporary
 * folder. Before each test, setUp does four things: it initializes the manager, clears the static
 * log data, gives a texture view a 300x400 layout, and registers a listener that pushes every
 * completion path, or "failed", into a blocking queue. process() starts a job and waits up to five
 * seconds for that queue, and drain() waits until the view has run all work queued before a marker
 * event. Each test calls init on the processor before anything else.
 */
package com.mm.mediasdk;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ViewGroup;

import com.core.glcore.cv.MMFrameInfo;
import com.mm.mediasdk.filters.FaceSegmentGroupFilter;
import com.mm.mediasdk.filters.RecorderFilterController;
import com.mm.mediasdk.log.cache.EditPhotoLogData;
import com.mm.mediasdk.log.cache.EditPhotoLogHolder;
import com.momo.mcamera.filtermanager.MMPresetFilter;
import com.momocv.MMFrame;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import project.android.imageprocessing.FastImageGLTextureView;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.SingleLineGroupFilter;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

@RunWith(RobolectricTestRunner.class)
public class PhotoProcessorTest {
    /**
     * JUnit gives each test a fresh directory and deletes it afterwards, so output paths never
     * collide between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The listener produces into this queue and process() consumes from it, with "failed" marking
     * a failure so it cannot be mistaken for a path.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Each test instance gets a new 40x30 source bitmap, and several tests assert that it ends up
     * recycled after the source is replaced or the processor is released.
     */
    private final Bitmap src = image(40, 30);
    private FastImageGLTextureView view;
    private IImageProcess p;
    private String out;

    @Before
    public void setUp() {
        MoMediaManager.init(app, "test");
        // The holder is static and outlives a single test, so the log values one test writes must
        // not be seen by the next.
        EditPhotoLogHolder.logData = null;
        view = new FastImageGLTextureView(app);
        view.setLayoutParams(new ViewGroup.LayoutParams(300, 400));
        out = tmp.getRoot() + "/out.jpg";
        p = MoMediaManager.createImageProcessor();
        p.setImageProcessListener(new IImageProcess.ImageProcessListener() {
            public void onProcessCompleted(String path) { events.add(path); }
            public void onProcessFailed() { events.add("failed"); }
        });
    }

    /**
     * Only the size matters to these tests, and the solid fill just makes the bitmap a valid image
     * to compress and decode.
     */
    private static Bitmap image(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(Color.RED);
        return b;
    }

    /**
     * Writes a lossless PNG of the given size to a new temp file and returns its path, for the
     * init and updateSourceImage overloads that take a file.
     */
    private String file(int w, int h) throws Exception {
        File f = tmp.newFile();
        try (FileOutputStream os = new FileOutputStream(f)) {
            image(w, h).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return f.getPath();
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) throws Exception {
        Field f = PhotoProcessor.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(p);
    }

    /**
     * GL events on the view run in order, so once this marker counts down, every event queued
     * before it has finished. The test fails if that takes more than five seconds.
     */
    private void drain() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private String process() throws Exception {
        p.startImageProcess(image(80, 40), image(80, 40), 20, 10);
        // Returns the listener's path or "failed", or null if nothing arrives within five seconds.
        return events.poll(5, TimeUnit.SECONDS);
    }

    private static void assertJpeg(String path, int w, int h) throws Exception {
        byte[] b = Files.readAllBytes(new File(path).toPath());
        // A JPEG starts with the bytes 0xFF 0xD8, and masking each with 0xff undoes Java's sign
        // extension so that, for example, (0xFF << 8) | 0xD8 equals 0xFFD8.
        assertEquals(0xFFD8, (b[0] & 0xff) << 8 | b[1] & 0xff);
        BufferedImage i = ImageIO.read(new File(path));
        // The dimensions are compared as one "WxH" string, so a mismatch shows both values at
        // once.
        assertEquals(w + "x" + h, i.getWidth() + "x" + i.getHeight());
    }

    @Test
    public void initLoadsFileCappedOrTakesBitmap() throws Exception {
        // The same log object is read after every init below, so each init must overwrite its
        // origin size.
        EditPhotoLogData log = EditPhotoLogHolder.getLogData();
        String big = file(2000, 1000);
        assertTrue(p.init(app, big, view, out));
        // Under the default display qualifiers a 2000x1000 file is loaded as 320x160, keeping the
        // 2:1 aspect.
        assertEquals(320 + "x" + 160, log.getPhotoOriginWidth() + "x" + log.getPhotoOriginHeight());
        // A larger screen raises the load cap, and the same file then loads as 720x360.
        RuntimeEnvironment.setQualifiers("w1000dp-h2000dp");
        assertTrue(MoMediaManager.createImageProcessor().init(app, big, view, out));
        assertEquals(720 + "x" + 360, log.getPhotoOriginWidth() + "x" + log.getPhotoOriginHeight());
        // A bitmap passed in directly keeps its own 40-pixel width rather than being scaled.
        assertTrue(MoMediaManager.createImageProcessor().init(app, src, view, out));
        assertEquals(40, log.getPhotoOriginWidth());
        // Robolectric's bitmap factory decodes any bytes by default, so this switch is what makes
        // the empty file undecodable and init return false.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        assertFalse(MoMediaManager.createImageProcessor().init(app, tmp.newFile().getPath(), view, out));
    }

    @Test
    public void presetFilterReachesSplitFilter() throws Exception {
        p.init(app, src, view, out);
        // Two presets with one and three entries, so index 1 can be recognised later by a filter
        // count of 3.
        p.initFilters(Arrays.asList(new MMPresetFilter(null, null, Arrays.asList("a")),
                new MMPresetFilter(null, null, Arrays.asList("a", "b", "c"))));
        p.changeToFilter(1, false, 1f);
        p.setFilterIntensity(0.4f);
        p.setFilterOrientation(true);
        RecorderFilterController c = field("filterChain");
        // The preset chosen by changeToFilter sits on the right side of the controller's split
        // filter and carries the intensity set afterwards.
        SingleLineGroupFilter preset = (SingleLineGroupFilter) c.splitFilter.getRightFilter();
        assertEquals(3, preset.getFilters().size());
        assertEquals(0.4f, preset.getIntensity(), 0);
        assertTrue(c.splitFilter.isVSplit());
        // A null preset list is rejected with a RuntimeException instead of being treated as
        // empty.
        assertThrows(RuntimeException.class, () -> p.initFilters(null));
    }

    @Test
    public void beautySettersRecordTheirValues() {
        p.init(app, src, view, out);
        EditPhotoLogData log = EditPhotoLogHolder.getLogData();
        p.setSkinLevel(0.1f);
        p.setSkinLightingLevel(0.2f);
        p.updateBigEye(0.3f);
        p.updateThinFace(0.4f);
        p.updateBodyWrap(0.5f);
        p.updateLegLen(0.6f);
        // Each single setter records its value in the order that values() reads them: smooth,
        // whiten, big eye, thin face, body, leg length.
        assertArrayEquals(new float[]{0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f}, values(log), 0);
        // The paired setters overwrite both of their fields, which replaces all six values
        // recorded before.
        p.updateBigEyeAndThin(0.7f, 0.8f);
        p.updateBodyWarpAndLegLen(0.9f, 1f);
        p.setSkinAndLightingLevel(0.25f, 0.35f);
        assertArrayEquals(new float[]{0.25f, 0.35f, 0.7f, 0.8f, 0.9f, 1f}, values(log), 0);
    }

    private static float[] values(EditPhotoLogData l) {
        return new float[]{l.getPhotoBeautySkinsmooth(), l.getPhotoBeautySkinwhiten(), l.getPhotoBeautyBigeye(),
                l.getPhotoBeautyThinface(), l.getPhotoBeautyBodythin(), l.getPhotoBeautyLegLenght()};
    }

    @Test
    public void atMostOneSegmentFilterEndsTheBeautyLine() throws Exception {
        p.init(app, src, view, out);
        // This is the live list, so n, the size right after init, is the index where a segment
        // filter is appended.
        List<BasicFilter> line = ((SingleLineGroupFilter) field("beautyFilter")).getFilters();
        int n = line.size();
        BasicFilter g = new BasicFilter();
        // Calling twice checks that a second background does not add a second segment group.
        // get(n) would throw if none had been appended.
        p.setSegmentBackground(image(4, 4));
        p.setSegmentBackground(image(4, 4));
        assertTrue(line.get(n) instanceof FaceSegmentGroupFilter);
        p.switchSegmentFilter(new BasicFilter());
        // A second switch replaces the filter at index n instead of appending after it.
        p.switchSegmentFilter(g);
        assertEquals(g, line.get(n));
        // Setting a background replaces the custom filter with a segment group while the size
        // stays n+1, and clearing removes the slot entirely.
        p.setSegmentBackground(image(4, 4));
        assertEquals(n + 1, line.size());
        assertTrue(line.get(n) instanceof FaceSegmentGroupFilter);
        p.clearSegmentBackground();
        assertEquals(n, line.size());
    }

    @Test
    public void updateSourceImageSwapsTheSource() throws Exception {
        p.init(app, src, view, out);
        p.updateBodyWrap(0.5f);
        Bitmap b = image(50, 60);
        // Swapping in a new bitmap recycles the old source.
        p.updateSourceImage(b);
        assertTrue(src.isRecycled());
        p.updateLegLen(0.5f);
        MMFrame body = ((MMFrameInfo) field("bodyFrameInfo")).getFrame();
        // The body frame describes the new 50x60 image, and step 200 is 50 pixels times 4 bytes
        // per ARGB_8888 pixel.
        assertEquals(50 + "x" + 60 + " " + 200, body.width_ + "x" + body.height_ + " " + body.step_);
        p.updateSourceImage(file(64, 48));
        assertTrue(b.isRecycled());
        // An undecodable file is ignored, so the following job still renders the 64x48 source
        // loaded from the PNG file.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        p.updateSourceImage(tmp.newFile().getPath());
        assertEquals(out, process());
        assertJpeg(out, 64, 48);
    }

    @Test
    public void processSavesJpegOfSourceSize() throws Exception {
        p.init(app, src, view, out);
        // Three back-to-back jobs each complete with the same path, and none is left running
        // afterwards.
        for (int i = 0; i < 3; i++) {
            assertEquals(out, process());
        }
        assertFalse(p.isProcessing());
        // The saved JPEG has the 40x30 source size, not the 80x40 size of the bitmaps passed to
        // startImageProcess.
        assertJpeg(out, 40, 30);
    }

    @Test
    public void unwritableSavePathFails() throws Exception {
        // The "no" directory does not exist, so saving to this path cannot succeed.
        p.init(app, src, view, tmp.getRoot() + "/no/out.jpg");
        assertEquals("failed", process());
        // Once queued GL work has drained, the queue must still be empty, so a failed job reports
        // exactly one callback.
        drain();
        assertNull(events.poll());
    }

    @Test
    public void onResumeDrawsAFrameAndReleaseStopsDrawing() throws Exception {
        // The array lets the anonymous filter increment a counter that the test body can read.
        int[] frames = {0};
        p.init(app, src, view, out);
        // The counting filter takes the segment slot at the end of the beauty line, so it sees
        // each frame rendered through that line.
        p.switchSegmentFilter(new BasicFilter() {
            @Override public void newTextureReady(int t, GLTextureOutputRenderer s, boolean d) { frames[0]++; }
        });
        // Frames triggered by init and the switch finish first, so n is a stable baseline.
        drain();
        int n = frames[0];
        // onResume renders exactly one more frame.
        p.onResume();
        drain();
        assertEquals(n + 1, frames[0]);
        // After release, onResume renders nothing, and the source bitmap has been recycled.
        p.release();
        p.onResume();
        drain();
        assertEquals(n + 1, frames[0]);
        assertTrue(src.isRecycled());
    }
}
