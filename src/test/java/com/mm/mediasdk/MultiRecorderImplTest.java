/*
 * Robolectric tests of the recorder from MoMediaManager.createRecorder, checked through the
 * MultiRecorder engine it wraps. They cover the preview lifecycle, fragment recording and merging,
 * photos, music, camera controls, beauty and filter settings, stickers, listeners and the mapping
 * of config to skin versions. setUp initialises the SDK, turns log analysis on and prepares the
 * recorder on a test Activity, then keeps the engine so its fields can be checked. heard collects
 * callback values in arrival order so each test can compare a whole sequence.
 */
package com.mm.mediasdk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.core.glcore.config.MRConfig;
import com.core.glcore.config.Size;
import com.core.glcore.cv.MMCVInfo;
import com.immomo.moment.config.MRecorderActions;
import com.immomo.moment.recorder.MultiRecorder;
import com.mm.mediasdk.bean.MRSDKConfig;
import com.mm.mediasdk.filters.CVInfoLineGroupFilter;
import com.mm.mediasdk.filters.RecorderFilterController;
import com.mm.mediasdk.filters.getter.IRecorderFilterGroupGetter;
import com.momo.mcamera.filtermanager.MMPresetFilter;
import com.momo.mcamera.filtermanager.SplitChangeFilter;
import com.momo.mcamera.mask.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.SingleLineGroupFilter;

@RunWith(RobolectricTestRunner.class)
public class MultiRecorderImplTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Activity act;
    IMultiRecorder r;
    MultiRecorder eng;
    /**
     * Callback values in arrival order; listeners of every kind add to this one list.
     */
    List<Object> heard = new ArrayList<>();

    @Before public void setUp() {
        MoMediaManager.init(RuntimeEnvironment.getApplication(), "id");
        // Analysis on so logged() can find event lines; tearDown turns it off again because the
        // switch is static.
        MoMediaManager.openLogAnalyze(true);
        act = Robolectric.buildActivity(Activity.class).setup().get();
        r = MoMediaManager.createRecorder();
        assertTrue(r.prepare(act, new MRSDKConfig.Builder(new MRConfig()).build()));
        eng = ((MultiRecorderImpl) r).recorder;
    }

    @After public void tearDown() {
        MoMediaManager.openLogAnalyze(false);
    }

    boolean logged(String event) {
        // Matches by suffix because each analysis line ends with its event name; a photoSaved line
        // ends with the record, not the name.
        return ShadowLog.getLogsForTag("SDK_LOG_ANALYZE").stream().anyMatch(l -> l.msg.endsWith(event));
    }

    /**
     * Each call makes one fragment by starting, waiting ms and pausing; fragments shows the waits
     * summed by getTotalLength, 300 + 500 = 800.
     */
    void record(long ms) {
        r.startRecording();
        assertTrue(r.isRecording());
        SystemClock.sleep(ms);
        r.pauseRecording();
        assertFalse(r.isRecording());
    }

    /**
     * Takes a photo at w x h in the given scale mode into a fresh folder and returns the saved
     * file's pixel size.
     */
    int[] photo(int w, int h, int mode) throws Exception {
        File dir = tmp.newFolder();
        r.takePhoto(dir.getPath(), w, h, mode, (s, e) -> {});
        return size(dir);
    }

    static int[] size(File dir) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // A bounds-only decode of the single file in the folder.
        BitmapFactory.decodeFile(dir.listFiles()[0].getPath(), o);
        return new int[] {o.outWidth, o.outHeight};
    }

    @Test public void previewLifecycle() {
        MRConfig mr = new MRConfig();
        // A second prepare with a bare MRConfig gives the engine that very config object and the
        // activity as context.
        assertTrue(r.prepare(act, mr));
        MultiRecorder e = ((MultiRecorderImpl) r).recorder;
        assertSame(mr, e.config);
        assertSame(act, e.context);
        SurfaceHolder h = new SurfaceView(act).getHolder();
        r.setPreviewDisplay(h);
        r.startPreview();
        assertSame(h, e.surfaceHolder);
        assertTrue(e.previewing);
        r.stopPreview();
        assertFalse(e.previewing);
        // After release the engine's filter is null and startPreview no longer sets previewing.
        r.release();
        assertNull(e.filter);
        r.startPreview();
        assertFalse(e.previewing);
    }

    /**
     * Records progress values as ints, then "done" or "error", so the test sees the full finish
     * sequence.
     */
    final MRecorderActions.OnRecordFinishedListener finished = new MRecorderActions.OnRecordFinishedListener() {
        public void onFinishingProgress(int p) { heard.add(p); }
        public void onRecordFinished() { heard.add("done"); }
        public void onFinishError(String m) { heard.add("error"); }
    };

    /**
     * Overwrites fragment i's file with the one byte b, so the merged output shows which fragments
     * were joined and in what order.
     */
    void fill(int i, int b) throws Exception {
        Files.write(Paths.get(r.getVideoFragments().get(i).getPath()), new byte[] {(byte) b});
    }

    @Test public void fragments() throws Exception {
        File out = new File(tmp.getRoot(), "final.mp4");
        r.setMediaOutPath(out.getPath());
        record(300);
        record(500);
        assertEquals(2, r.getFragmentCount());
        assertEquals(800, r.getTotalLength());
        fill(0, 1);
        fill(1, 2);
        // removeLast drops the 500 ms fragment, leaving one of 300 ms.
        r.removeLast();
        assertEquals(1, r.getFragmentCount());
        assertEquals(300, r.getTotalLength());
        record(100);
        // The new fragment takes index 1; its byte 3 stands where the removed fragment's 2 was.
        fill(1, 3);
        assertTrue(r.finishRecord(finished));
        // Two fragments give progress 50 then 100, then done, and the output holds bytes 1 and 3.
        assertEquals(List.of(50, 100, "done"), heard);
        assertArrayEquals(new byte[] {1, 3}, Files.readAllBytes(out.toPath()));
        assertTrue(logged("recordFinished"));
    }

    @Test public void fragmentEdges() throws Exception {
        File out = tmp.newFolder("out");
        r.setMediaOutPath(out.getPath());
        // With no fragments, finishRecord returns false without calling the listener, and
        // removeLast leaves the count at 0.
        assertFalse(r.finishRecord(finished));
        r.removeLast();
        assertEquals(0, r.getFragmentCount());
        record(200);
        r.startRecording();
        SystemClock.sleep(400);
        // Cancelling the running take discards it: one 200 ms fragment and one file in out +
        // "_fragments" remain.
        r.cancelRecording();
        assertFalse(r.isRecording());
        assertEquals(1, r.getFragmentCount());
        assertEquals(200, r.getTotalLength());
        assertEquals(1, new File(out + "_fragments").list().length);
        // With the output path set to a folder, finishRecord returns true yet the listener hears
        // only error, with no progress.
        assertTrue(r.finishRecord(finished));
        assertEquals(List.of("error"), heard);
    }

    @Test public void takePhoto() throws Exception {
        File dir = tmp.newFolder();
        // The plain takePhoto reports status 0 with a null error, writes one file, logs takePhoto
        // and saves at 720x1280.
        r.takePhoto(dir.getPath(), (s, e) -> heard.add(s + " " + e));
        assertEquals(List.of("0 null"), heard);
        assertEquals(1, dir.list().length);
        assertTrue(logged("takePhoto"));
        assertArrayEquals(new int[] {720, 1280}, size(dir));
    }

    @Test public void photoCropOfEachScaleMode() throws Exception {
        // WIDTH_FIXED at 720x720 saves 720x720, and HEIGHT_FIXED at 200x720 saves 200x720.
        assertArrayEquals(new int[] {720, 720}, photo(720, 720, RecorderConstants.ScaleMode.SCALE_MODE_WIDTH_FIXED));
        assertArrayEquals(new int[] {200, 720}, photo(200, 720, RecorderConstants.ScaleMode.SCALE_MODE_HEIGHT_FIXED));
    }

    @Test public void music() throws Exception {
        File f = tmp.newFile("m.mp3");
        // A missing music file is refused; an existing one is accepted and sets the engine path
        // and end time 900.
        assertFalse(r.setMusic(new File(tmp.getRoot(), "none.mp3").getPath(), 0, 1000, true));
        assertTrue(r.setMusic(f.getPath(), 100, 900, true));
        assertEquals(f.getPath(), eng.musicPath);
        assertEquals(900, eng.musicEndTime);
        assertTrue(r.cancelMusic());
        assertNull(eng.musicPath);
    }

    @Test public void cameraControls() {
        assertTrue(r.isSupportFrontCamera());
        assertFalse(r.isFrontCamera());
        // The back camera reports 90 degrees and auto flash; after switching to the front camera,
        // flash is unsupported.
        assertEquals(90, r.getRotateDegree());
        assertTrue(r.supportAutoFlash());
        r.setFlashMode(2);
        assertEquals(2, eng.flashMode);
        r.switchCamera();
        assertTrue(r.isFrontCamera());
        assertFalse(r.supportFlash());
        // Touching (360, 320) on a 720x1280 view gives focusY = 320 / 1280 = 0.25.
        r.focusOnTouch(360, 320, 720, 1280);
        assertEquals(0.25, eng.focusY, 0);
        assertTrue(eng.focusByTouch);
        Rect rect = new Rect(1, 2, 3, 4);
        r.focusOnRect(rect, null);
        assertSame(rect, eng.focusRect);
        assertTrue(r.isSupportZoom());
        // The maximum zoom level reads back as 30; the exposure compensation bounds are -12 and
        // 12.
        r.setZoomLevel(r.getMaxZoomLevel());
        assertEquals(30, r.getCurrentZoomLevel());
        assertTrue(r.isSupportExposureAdjust());
        r.setExposureCompensation(r.getMinExposureCompensation());
        assertEquals(-12, eng.exposureCompensation);
        r.setExposureCompensation(r.getMaxExposureCompensation());
        assertEquals(12, eng.exposureCompensation);
        Size s = new Size(1080, 1920);
        r.switchCameraResolution(s);
        assertSame(s, eng.previewSize);
    }

    @Test public void beautyAndFilters() throws Exception {
        // Filters of the face line by index: 1 big eye, 2 skin compose, 3 whitening.
        List<BasicFilter> face = r.getRecorderFilterGroupGetter().getFaceBeautySingleLineGroup().getFilters();
        assertTrue(r.isEnableBeautyFaceAdjust());
        r.setSkinAndLightingLevel(0.5f, 1);
        r.setFaceEyeAndThinScale(0.4f, 0.2f);
        r.setSlimmingScale(0.3f);
        r.setLongLegScale(0.6f);
        assertEquals(0.4f, ((BigEyeFilter) face.get(1)).getEyeScale(), 0);
        assertEquals(0.5f, ((BaseSkinComposeFilter) face.get(2)).getSkinLevel(), 0);
        assertEquals(0.3f, ((AISkinWhiteningFilter) face.get(3)).getSkinLightLevel(), 1e-6);
        assertEquals(0.2f, eng.faceThinScale, 0);
        assertEquals(0.3f, eng.slimmingScale, 0);
        assertEquals(0.6f, eng.longLegScale, 0);

        String lut = tmp.newFile().getPath();
        // Two presets over one empty temp file, with one and two list entries. Changing to index 1
        // puts a two-filter group on the split's right side at the 0.6 intensity set just before.
        r.initFilters(List.of(new MMPresetFilter(lut, lut, List.of("a")), new MMPresetFilter(lut, lut, List.of("a", "b"))));
        r.setNextDefaultIntensity(0.6f);
        r.changeToFilter(1, false, 1);
        SplitChangeFilter split = (SplitChangeFilter) r.getRecorderFilterGroupGetter().getSplitSingleLineGroup().getFilters().get(0);
        SingleLineGroupFilter cur = (SingleLineGroupFilter) split.getRightFilter();
        assertEquals(2, cur.getFilters().size());
        assertEquals(0.6f, cur.getIntensity(), 0);
        r.setFilterIntensity(0.3f);
        assertEquals(0.3f, cur.getIntensity(), 0);
        r.setFilterOrientation(true);
        assertTrue(split.isVSplit());
        // Switching back to index 0 places the previous group in the engine's filtersToDestroy.
        r.changeToFilter(0, false, 1);
        assertTrue(eng.filtersToDestroy.contains(cur));
    }

    @Test public void stickersOperatorsAndListeners() throws Exception {
        IRecorderFilterGroupGetter g = r.getRecorderFilterGroupGetter();
        List<BasicFilter> face = g.getFaceBeautySingleLineGroup().getFilters();
        // filterController is private, so reflection is used to call updateFaceBeauty directly.
        Field f = MultiRecorderImpl.class.getDeclaredField("filterController");
        f.setAccessible(true);
        ((RecorderFilterController) f.get(r)).updateFaceBeauty(true, new BeautyFace(1, 0));
        // After updateFaceBeauty the face line holds four filters, with FaceWarpFilter first and
        // BigEyeFilter second.
        assertEquals(4, face.size());
        r.setStickerStateChangeListener(n -> heard.add(n));
        // Adding a one-sticker model and drawing the sticker filter once reports 1 and then 0 to
        // the state listener.
        assertTrue(r.addMaskModel(new MaskModel(List.of(new Sticker(1)))));
        g.getStickerSingleLineGroup().getFilters().get(0).onDrawFrame();
        assertEquals(List.of(1, 0), heard);
        assertTrue(face.get(0) instanceof FaceWarpFilter && face.get(1) instanceof BigEyeFilter);
        // Adding through the operator and then clearing appends another 1, 0.
        r.getRecorderMaskModelOperator().addMaskModel(new MaskModel(List.of(new Sticker(0))));
        r.clearMaskModel();
        assertEquals(List.of(1, 0, 1, 0), heard);

        BasicFilter extra = new BasicFilter();
        // addFilter with false appends to the end of the engine's root line; the root filter
        // operator removes it again.
        r.addFilter(extra, false);
        List<BasicFilter> root = ((CVInfoLineGroupFilter) eng.filter).getFilters();
        assertSame(extra, root.get(root.size() - 1));
        g.getRootFilterOperator().removeFilter(extra);
        assertFalse(root.contains(extra));
        MMCVInfo info = new MMCVInfo();
        // The listener receives the same info object when it is set on the root line, at index 4
        // after the four sticker states.
        r.getCVInfoListenerOperator().addCVInfoUpdateListener(heard::add);
        ((CVInfoLineGroupFilter) eng.filter).setMMCVInfo(info);
        assertSame(info, heard.get(4));

        // Cleared so the listener order below is counted from zero.
        heard.clear();
        r.setOnErrorListener((m, what, extra2) -> heard.add(what));
        r.setOnFirstFrameRenderedListener(() -> heard.add("first"));
        r.setOnCameraSetListener(front -> heard.add(front));
        r.setPreviewInfoListener((w, h) -> heard.add(w + "x" + h));
        r.startPreview();
        r.startRecording();
        // Expected order: camera set with false (back camera), preview size 720x1280, first frame,
        // then the fragment-file error once recording starts.
        assertEquals(List.of(false, "720x1280", "first", MultiRecorder.ERROR_FRAGMENT_FILE), heard);
    }

    @Test public void configBuilder() {
        MRConfig c = new MRConfig();
        // The builder changes the MRConfig passed in: both forbidden audio record and person
        // authentication read true afterwards.
        MRSDKConfig s = new MRSDKConfig.Builder(c).setBuffingType(2).setWhiteningType(1)
                .setEnableAudioRecorder(false).setEnableSourceVideoRecord(true).build();
        assertTrue(c.getForbiddenAudioRecord());
        assertFalse(s.isEnableAudioRecorder());
        assertTrue(c.getPersonAuthentication());
        // prepare with the MRSDKConfig gives the engine that same MRConfig; buffing type 2 and
        // whitening type 1 show as skin VersionType3 and whitening VersionType2.
        assertTrue(r.prepare(act, s));
        assertSame(c, ((MultiRecorderImpl) r).recorder.config);
        List<BasicFilter> face = r.getRecorderFilterGroupGetter().getFaceBeautySingleLineGroup().getFilters();
        assertEquals(VersionType.CXSkinVersion.VersionType3, ((BaseSkinComposeFilter) face.get(2)).getVersion());
        assertEquals(VersionType.CXSkinVersion.VersionType2, ((AISkinWhiteningFilter) face.get(3)).getVersion());
    }

    @Test public void skinVersionMapping() {
        // Indexed by skin version ordinal: the requested buffing and whitening types 5 and 5 come
        // back as 0,0 for ordinal 0, 1,0 for ordinal 1 and 2,1 for ordinal 2.
        int[][] want = {{0, 0}, {1, 0}, {2, 1}};
        for (VersionType.CXSkinVersion v : VersionType.CXSkinVersion.values()) {
            MRSDKConfig s = new MRSDKConfig.Builder(new MRConfig()).setBuffingType(5).setWhiteningType(5)
                    .setBeautyFaceVersion(v).build();
            assertArrayEquals(want[v.ordinal()], new int[] {s.getBuffingType(), s.getWhiteningType()});
        }
    }
}
