/*
 * Exercises the media SDK's filter building under Robolectric: the FilterInstanceGetter factories,
 * RecorderFilterController's preset switching, intensity, recycling and face-beauty chains, the
 * FilterUtils builders, and the group filters that hand CV info and face parameters to their
 * members. setUp initialises MoMediaManager and builds three presets over one temp file, with one,
 * two and three unit names, so units() tells which preset sits where. frame() places a filter
 * between two NormalFilters and draws one 8x8 frame. Probe counts destroy calls and keeps the face
 * parameters it is given.
 */
package com.mm.mediasdk.filters;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.core.glcore.config.MRConfig;
import com.core.glcore.cv.MMCVInfo;
import com.immomo.camerax.media.filter.effect.comic.ComicInkFilter;
import com.immomo.doki.filter.basic.MultipleFaceParameterInterface;
import com.immomo.doki.media.entity.FaceParameter;
import com.immomo.moment.recorder.MomoRecorder;
import com.immomo.moment.recorder.MultiRecorder;
import com.mm.mediasdk.MoMediaManager;
import com.mm.mediasdk.bean.MRSDKConfig;
import com.mm.mediasdk.filters.comic.ComicFilter;
import com.mm.mediasdk.filters.getter.impl.FilterInstanceGetter;
import com.mm.mediasdk.filters.inter.CVInfoUpdateListener;
import com.mm.mediasdk.utils.FilterUtils;
import com.momo.mcamera.filtermanager.MMPresetFilter;
import com.momo.mcamera.filtermanager.SplitChangeFilter;
import com.momo.mcamera.filtermanager.filterext.BitmapBlendFilter;
import com.momo.mcamera.mask.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.filter.*;
import project.android.imageprocessing.filter.effect.ColorHalftoneFilter;
import project.android.imageprocessing.filter.processing.fdk.FDKGaussianBlurFilter;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {
    /**
     * Gives each test a fresh folder. Files created in it exist, which the preset and lookup paths
     * rely on; names under it that are never created serve as missing files.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Presets 0, 1 and 2 carry one, two and three unit names, and units() counts the filters of
     * the group built from them, so a count of 3 means preset 2.
     */
    List<MMPresetFilter> presets;
    /**
     * Listener calls in the order they arrive, read by cvInfoListeners.
     */
    List<Object> heard = new ArrayList<>();

    /**
     * Segment filter that also accepts face parameters: params holds the last collection passed
     * in, and destroyed counts destroy() calls, which recycleFilterToFirstOwnerSet reads to see
     * which recycled filters were actually destroyed.
     */
    static class Probe extends CompatibleSegmentFilter implements MultipleFaceParameterInterface {
        Object params;
        int destroyed;
        public void setFaceParameters(java.util.Collection<FaceParameter> p) { params = p; }
        public void destroy() { destroyed++; }
    }

    /**
     * MoMediaManager is initialised before any filter is built. Both paths of every preset point
     * at the same empty temp file, so the presets differ only in their unit lists.
     */
    @Before public void setUp() throws Exception {
        MoMediaManager.init(RuntimeEnvironment.getApplication(), "id");
        String f = tmp.newFile().getPath();
        presets = List.of(new MMPresetFilter(f, f, List.of("a")), new MMPresetFilter(f, f, List.of("a", "b")),
                new MMPresetFilter(f, f, List.of("a", "b", "c")));
    }

    /** Sends one 8x8 frame into f; answers the filter f's output reached. */
    static BasicFilter frame(BasicFilter f) {
        // src fixes the 8x8 size, so a sink width of 8 shows the size travelled through f to its
        // target.
        NormalFilter src = new NormalFilter(), sink = new NormalFilter();
        src.setRenderSize(8, 8);
        src.addTarget(f);
        f.addTarget(sink);
        src.onDrawFrame();
        return sink;
    }

    static int units(BasicFilter f) {
        // Counts the member filters of a preset group; with the presets here the count equals the
        // number of unit names, 1 to 3.
        return ((SingleLineGroupFilter) f).getFilters().size();
    }

    static float intensity(ComicFilter f) throws Exception {
        // intensity is private to LutIntensityFilter, so it is read by reflection from the comic
        // filter's lookup filter.
        Field i = LutIntensityFilter.class.getDeclaredField("intensity");
        i.setAccessible(true);
        return i.getFloat(f.getMLookupFilter());
    }

    @Test public void instanceGetters() throws Exception {
        NormalFilter bg = new NormalFilter();
        assertTrue(((GroupFilter) FilterInstanceGetter.getSegmentWithBgFiltersFilter(bg)).getInitialFilters().contains(bg));
        assertTrue(FilterInstanceGetter.getSegmentWithBgBitmapFilter(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)) instanceof FaceSegmentGroupFilter);
        // A null scale falls back to 12x12, and a given point is used as is.
        assertEquals(new PointF(12, 12), ((HexMosaicFilter) FilterInstanceGetter.getCircleDotFilter(null)).scale);
        assertEquals(new PointF(3, 4), ((HexMosaicFilter) FilterInstanceGetter.getCircleDotFilter(new PointF(3, 4))).scale);
        assertEquals(5f, ((FDKGaussianBlurFilter) FilterInstanceGetter.getGaussianBlurFilter(5)).getBlurSize(), 0);
        assertTrue(FilterInstanceGetter.getColorHalftoneFilterFilter() instanceof ColorHalftoneFilter);

        // getComicTownFilter gives a ComicFilter ending in a ComicInkFilter. getComicInkFilter
        // gives one ending in its lookup filter, loaded from the given path at intensity 1.
        ComicFilter ink = (ComicFilter) FilterInstanceGetter.getComicTownFilter();
        assertEquals(8, frame(ink).getWidth());
        assertTrue(ink.getTerminalFilters().get(0) instanceof ComicInkFilter);
        String lut = tmp.newFile("lut.png").getPath();
        ComicFilter town = (ComicFilter) FilterInstanceGetter.getComicInkFilter(lut);
        assertEquals(lut, town.getMLookupFilter().getMaskPath());
        assertEquals(1f, intensity(town), 0);
        assertTrue(town.getTerminalFilters().get(0) instanceof NormalFilter);
        assertEquals(8, frame(town).getWidth());
        // The terminal NormalFilter checked above is the lookup filter itself.
        assertSame(town.getMLookupFilter(), town.getTerminalFilters().get(0));
        // After switching to ink mode and drawing a frame, the lookup filter no longer has the
        // group among its targets.
        town.setMode("ink");
        frame(town);
        assertFalse(town.getMLookupFilter().getTargets().contains(town));
    }

    @Test public void comicInkWithoutLookupFile() throws Exception {
        // A lookup path with no file behind it leaves the lookup filter with no mask path and
        // intensity 0, rather than failing.
        ComicFilter f = (ComicFilter) FilterInstanceGetter.getComicInkFilter(tmp.getRoot() + "/none.png");
        assertEquals("", f.getMLookupFilter().getMaskPath());
        assertEquals(0f, intensity(f), 0);
    }

    /**
     * Both segment groups pass a drawn frame through and end in a FaceBlendFilter, which must
     * receive the same MMCVInfo object given to the group.
     */
    @Test public void faceBlendInSegmentGroups() {
        MMCVInfo info = new MMCVInfo();
        for (GroupFilter g : List.of(new SegmentBlurGroupFilter(new NormalFilter()),
                new FaceSegmentGroupFilter(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))) {
            assertEquals(8, frame(g).getWidth());
            ((com.core.glcore.cv.FaceDetectInterface) g).setMMCVInfo(info);
            assertSame(info, ((FaceBlendFilter) g.getTerminalFilters().get(0)).getMMCVInfo());
        }
    }

    @Test public void changeFilterIndexPutsPresetIntoSplit() {
        // Traced with presets of 1, 2 and 3 units: index 1 unswiped puts preset 1 on the right at
        // 0.6 with mix 0. After intensity 0.2, a swipe at progress 0.3 from index 1 puts preset 1
        // on the left at 0.2 and preset 2 on the right at 0.6, with mix 1 - 0.3 = 0.7.
        RecorderFilterController c = new RecorderFilterController(presets);
        c.intensity = 0.6f;
        c.changeFilterIndex(1, false, 0);
        SplitChangeFilter s = c.splitFilter;
        assertEquals(2, units(s.getRightFilter()));
        assertEquals(0.6f, ((SingleLineGroupFilter) s.getRightFilter()).getIntensity(), 0);
        assertEquals(0f, s.getMix(), 0);
        c.setFilterIntensity(0.2f);
        c.changeFilterIndex(1, true, 0.3f);
        assertEquals(2, units(s.getLeftFilter()));
        assertEquals(3, units(s.getRightFilter()));
        assertEquals(0.2f, ((SingleLineGroupFilter) s.getLeftFilter()).getIntensity(), 0);
        assertEquals(0.6f, ((SingleLineGroupFilter) s.getRightFilter()).getIntensity(), 0);
        assertEquals(0.7f, s.getMix(), 1e-6);
        // The vertical-split flag is held by the split filter itself.
        c.setVerticalSplit(true);
        assertTrue(s.isVSplit());
        // Swiping from the last preset leaves no preset to its right, so the right side is a plain
        // NormalFilter.
        c.changeFilterIndex(2, true, 1);
        assertEquals(3, units(s.getLeftFilter()));
        assertTrue(s.getRightFilter() instanceof NormalFilter);
    }

    @Test public void swipeWrapsAndIntensityKeptOnSameIndex() {
        // After a swipe and a settle at index 0, the split shows preset 2 (3 units) on the left
        // and preset 0 (1 unit) on the right, so the preset before index 0 is the last one.
        RecorderFilterController c = new RecorderFilterController(presets);
        c.intensity = 0.6f;
        c.changeFilterIndex(0, true, 0.5f);
        c.changeFilterIndex(0, false, 0.5f);
        assertEquals(3, units(c.splitFilter.getLeftFilter()));
        assertEquals(1, units(c.splitFilter.getRightFilter()));
        c.changeFilterIndex(1, false, 0);
        // Intensity 0.2 set on index 1 survives re-selecting index 1, but moving to index 2 brings
        // back the controller's intensity of 0.6.
        c.setFilterIntensity(0.2f);
        c.changeFilterIndex(1, false, 1);
        assertEquals(0.2f, ((SingleLineGroupFilter) c.currentFilter).getIntensity(), 0);
        c.changeFilterIndex(2, false, 1);
        assertEquals(0.6f, ((SingleLineGroupFilter) c.currentFilter).getIntensity(), 0);
    }

    @Test public void recycleFilterToFirstOwnerSet() {
        // The recycled filter goes to the first owner that is set, checked in the order recorder,
        // multiRecorder, pipeline. a lands in the recorder's destroy list and null is ignored. b
        // lands in the multiRecorder's list and stays undestroyed. d is destroyed on the
        // pipeline's next frame. With no owner, e is destroyed by the time rootGroup draws, while
        // n, recycled with a callback set, is not.
        RecorderFilterController c = new RecorderFilterController(presets);
        MomoRecorder rec = new MomoRecorder();
        MultiRecorder mr = new MultiRecorder();
        FastImageProcessingPipeline p = new FastImageProcessingPipeline();
        Probe a = new Probe(), b = new Probe(), d = new Probe(), e = new Probe(), n = new Probe();
        c.recorder = rec;
        c.multiRecorder = mr;
        c.pipeline = p;
        c.recycleFilter(a);
        c.recycleFilter(null);
        assertEquals(List.of(a), rec.filtersToDestroy);
        assertTrue(mr.filtersToDestroy.isEmpty());
        c.recorder = null;
        c.recycleFilter(b);
        assertEquals(List.of(b), mr.filtersToDestroy);
        c.multiRecorder = null;
        c.recycleFilter(d);
        p.onDrawFrame();
        c.pipeline = null;
        c.recycleFilter(e);
        c.callback = new RecorderFilterController.FilterListener() {};
        c.recycleFilter(n);
        frame(c.rootGroup);
        assertEquals(List.of(0, 1, 1, 0), List.of(b.destroyed, d.destroyed, e.destroyed, n.destroyed));
    }

    @Test public void updateFaceBeauty() {
        // The list taken once reflects each update. A skin value of 0.5 puts BaseSkinComposeFilter
        // first. Zero skin puts FaceWarpFilter and BigEyeFilter first. A nonzero second value
        // gives four filters. Disabling with null gives six, with warp and big-eye first.
        RecorderFilterController c = new RecorderFilterController(RuntimeEnvironment.getApplication(),
                new StickerAdjustFilter(null), presets, new MRSDKConfig.Builder(new MRConfig()).build());
        List<BasicFilter> face = c.getFaceBeautySingleLineGroup().getFilters();
        c.updateFaceBeauty(true, new BeautyFace(0.5f, 0));
        assertTrue(face.get(0) instanceof BaseSkinComposeFilter);
        c.updateFaceBeauty(true, new BeautyFace(0, 0));
        assertTrue(face.get(0) instanceof FaceWarpFilter && face.get(1) instanceof BigEyeFilter);
        c.updateFaceBeauty(true, new BeautyFace(0, 0.5f));
        assertEquals(4, face.size());
        c.updateFaceBeauty(false, null);
        assertTrue(face.get(0) instanceof FaceWarpFilter && face.get(1) instanceof BigEyeFilter);
        assertEquals(6, face.size());
        // A controller built from presets alone must also accept updateFaceBeauty(false, null)
        // without throwing.
        new RecorderFilterController(presets).updateFaceBeauty(false, null);
    }

    @Test public void filterUtils() {
        // Index -1, index 3 (past three presets), a preset whose paths both lack files, and a null
        // preset all give a plain colour NormalFilter. One existing path, in either position, is
        // enough for a group with one filter per unit name.
        String none = tmp.getRoot() + "/none";
        assertTrue(FilterUtils.getFilterGroupByIndex(-1, presets) instanceof project.android.imageprocessing.filter.colour.NormalFilter);
        assertTrue(FilterUtils.getFilterGroupByIndex(3, presets) instanceof project.android.imageprocessing.filter.colour.NormalFilter);
        assertTrue(FilterUtils.getFilterGroupByIndex(0, List.of(new MMPresetFilter(none, none, List.of("a")))) instanceof project.android.imageprocessing.filter.colour.NormalFilter);
        assertEquals(2, units(FilterUtils.getFilterGroupByIndex(0, List.of(new MMPresetFilter(presets.get(0).lookupPath, none, List.of("a", "b"))))));
        assertEquals(2, units(FilterUtils.getFilterGroupByIndex(0, List.of(new MMPresetFilter(null, presets.get(0).lookupPath, List.of("a", "b"))))));
        assertTrue(FilterUtils.getFilterGroupByIndex(0, java.util.Collections.singletonList(null)) instanceof project.android.imageprocessing.filter.colour.NormalFilter);

        // gone is a recycled copy of bmp, used as the unusable bitmap.
        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), gone = bmp.copy(Bitmap.Config.ARGB_8888, false);
        gone.recycle();
        // Two usable bitmaps give a NormalFilter, a CanvasGroupFilter and a BitmapBlendFilter
        // blending bmp. With the second bitmap recycled, only two filters are built.
        List<BasicFilter> l = ((SingleLineGroupFilter) FilterUtils.newFilter(bmp, bmp)).getFilters();
        assertTrue(l.get(0) instanceof project.android.imageprocessing.filter.colour.NormalFilter && l.get(1) instanceof CanvasGroupFilter);
        assertSame(bmp, ((BitmapBlendFilter) l.get(2)).getBlendBitmap());
        assertEquals(2, ((SingleLineGroupFilter) FilterUtils.newFilter(bmp, gone)).getFilters().size());
        StickerAdjustFilter st = new StickerAdjustFilter(null);
        // The three-argument form puts the sticker filter first and a CanvasGroupFilter third, and
        // destroying that canvas group recycles bmp.
        l = ((SingleLineGroupFilterPlus) FilterUtils.newFilter(gone, bmp, st)).getFilters();
        assertSame(st, l.get(0));
        assertTrue(l.get(2) instanceof CanvasGroupFilter);
        assertEquals(3, l.size());
        l.get(2).destroy();
        assertTrue(bmp.isRecycled());
    }

    @Test public void cvInfoListeners() {
        Probe member = new Probe();
        CVInfoLineGroupFilter g = new CVInfoLineGroupFilter(List.of(member));
        MMCVInfo info = new MMCVInfo();
        // a logs whether member already held the info when a ran, so "atrue" shows the members are
        // updated before the listeners are told.
        CVInfoUpdateListener a = i -> heard.add("a" + (member.getMMCVInfo() == i)), b = i -> heard.add("b");
        g.addCVInfoUpdateListener(a);
        // Adding a twice still calls it once per update.
        g.addCVInfoUpdateListener(a);
        g.addCVInfoUpdateListener(b);
        g.setMMCVInfo(info);
        assertEquals(List.of("atrue", "b"), heard);
        // After a is removed, only b hears the next update. clearAll stops b too, leaving three
        // entries in all.
        g.removeCVInfoUpdateListener(a);
        g.setMMCVInfo(info);
        g.clearAll();
        g.setMMCVInfo(info);
        assertEquals(List.of("atrue", "b", "b"), heard);
    }

    @Test public void faceLinePassesCVInfoAndFaceParameters() {
        Probe p = new Probe();
        // Next to a plain NormalFilter member, the Probe still receives the very MMCVInfo and
        // parameter list given to the group.
        FaceLineGroupFilter g = new FaceLineGroupFilter(List.of(new NormalFilter(), p));
        MMCVInfo info = new MMCVInfo();
        List<FaceParameter> params = List.of(new FaceParameter());
        g.setMMCVInfo(info);
        g.setFaceParameters(params);
        assertSame(info, p.getMMCVInfo());
        assertSame(params, p.params);
    }
}
