/*
 * Robolectric tests of the video processor from MoMediaManager that inspect what it hands to its
 * engine, the MomoProcess held in the private "process" field. They check the JSON command string,
 * the filter list whose first entry is a single-line group, and the engine's seek, audio-ratio and
 * mode fields. Before each test, setUp creates a 20000-byte file named v.mp4 to use as the video
 * path, cmd() reparses the engine's current command, and chain() returns the live filters of the
 * first group. Storage and effect calls throw before prepareVideo, and release followed by prepare
 * or restart rebuilds the engine state from the stored video.
 */
package com.mm.mediasdk;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;

import com.immomo.moment.config.MRecorderActions;
import com.immomo.moment.mediautils.cmds.AudioEffects;
import com.immomo.moment.mediautils.cmds.TimeRangeScale;
import com.immomo.moment.mediautils.cmds.VideoCut;
import com.immomo.moment.mediautils.cmds.VideoEffects;
import com.immomo.moment.recorder.MomoProcess;
import com.mm.mediasdk.filters.CVInfoLineGroupFilter;
import com.mm.mediasdk.videoprocess.MoVideo;
import com.momo.mcamera.filtermanager.MMPresetFilter;
import com.momo.mcamera.filtermanager.SplitChangeFilter;
import com.momo.mcamera.mask.MaskModel;
import com.momo.mcamera.mask.StickerAdjustFilter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import project.android.imageprocessing.ext.BitmapBlendFilter;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.SingleLineGroupFilter;

@RunWith(RobolectricTestRunner.class)
public class VideoEditorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private IVideoProcessor ed;
    private MomoProcess p;
    private String v;

    @Before
    public void setUp() throws Exception {
        MoMediaManager.init(RuntimeEnvironment.getApplication(), "id");
        ed = MoMediaManager.createVideoProcessor();
        // ReflectionHelpers reads the private engine field, and the test then reads its public
        // fields such as cmd, filters and seekPosition directly.
        p = ReflectionHelpers.getField(ed, "process");
        File f = tmp.newFile("v.mp4");
        // The file only needs to exist at a real path. Its zero-filled bytes are never checked.
        Files.write(f.toPath(), new byte[20000]);
        v = f.getPath();
    }

    private JSONObject cmd() throws Exception {
        // The command is parsed again on every call, so each assertion sees the latest state sent
        // to the engine.
        return new JSONObject(p.cmd);
    }

    private List<BasicFilter> chain() {
        // Returns the live filter list of the first engine group, so changes the processor makes
        // later are visible through it.
        return ((SingleLineGroupFilter) p.filters.get(0)).getFilters();
    }

    @Test
    public void prepareTellsEngineVideoMusicAndRatiosAndHeadsChainWithRootOnce() throws Exception {
        // The last two arguments are percentages: 80 and 30 become the source ratio 0.8 and the
        // music ratio 0.3. The music keeps its 100 to 900 start and end times.
        assertTrue(ed.prepareVideo(v, "m.mp3", 100, 900, 80, 30));
        JSONObject a = cmd().getJSONObject("audioEffects");
        assertEquals(v, cmd().getString("mediaSource"));
        assertEquals(0.8, a.getJSONObject("audioSource").getDouble("ratio"), 1e-6);
        JSONObject bg = a.getJSONArray("audioBackgrounds").getJSONObject(0);
        assertEquals("m.mp3", bg.getString("path"));
        assertEquals(100, bg.getInt("startTime"));
        assertEquals(900, bg.getInt("endTime"));
        assertEquals(0.3, bg.getDouble("ratio"), 1e-6);
        MoVideo mv = new MoVideo();
        mv.path = v + "x";
        // A path that does not exist makes prepare return false on every try, yet it still becomes
        // the mediaSource.
        assertFalse(ed.prepareVideo(mv));
        assertFalse(ed.prepareVideo(mv));
        assertEquals(mv.path, cmd().getString("mediaSource"));
        assertTrue(chain().get(0) instanceof CVInfoLineGroupFilter);
        // After three prepare calls, the chain is still headed by exactly one root group.
        int roots = 0;
        for (BasicFilter f : chain()) roots += f instanceof CVInfoLineGroupFilter ? 1 : 0;
        assertEquals(1, roots);
    }

    @Test
    public void storedVideoChangesOnlyAfterPrepare() throws Exception {
        VideoEffects fx = new VideoEffects();
        fx.setVideoCuts(Collections.singletonList(new VideoCut(1, 2)));
        // Before any prepare, each storage or effect call throws a RuntimeException.
        assertThrows(RuntimeException.class, () -> ed.setMusic("m", 0, 1));
        assertThrows(RuntimeException.class, () -> ed.updateVideo(v));
        assertThrows(RuntimeException.class, () -> ed.setVideoEffect(fx));
        assertThrows(RuntimeException.class, () -> ed.updateEffect(null, 0, false));
        assertThrows(RuntimeException.class, () -> ed.makeVideo(v));
        ed.prepareVideo(v, null, 0, 0, 100, 0);
        ed.setMusic("b.mp3", 5, 6);
        ed.updateVideo("w.mp4");
        ed.setVideoEffect(fx);
        // Resending the effect pushes the stored changes to the command: the new video, the music
        // ending at 6, and the cut ending at 2.
        ed.updateEffect(0, false);
        assertEquals("w.mp4", cmd().getString("mediaSource"));
        JSONObject bg = cmd().getJSONObject("audioEffects").getJSONArray("audioBackgrounds").getJSONObject(0);
        assertEquals("b.mp3", bg.getString("path"));
        assertEquals(6, bg.getInt("endTime"));
        assertEquals(2, cmd().getJSONObject("videoEffects").getJSONArray("videoCuts").getJSONObject(0).getInt("end"));
    }

    @Test
    public void makeVideoWritesOutputReportsAndMixesRatios() throws Exception {
        List<Float> progress = new ArrayList<>();
        boolean[] done = {false};
        ed.setOnStatusListener(new MRecorderActions.OnProcessProgressListener() {
            public void onProcessProgress(float f) { progress.add(f); }
            public void onProcessFinished() { done[0] = true; }
        });
        // Ratios of 100 and 100 are then overridden to 0.5 and 0.25, and the effect model must
        // hold the overridden values after makeVideo.
        ed.prepareVideo(v, "m.mp3", 0, 500, 100, 100);
        ed.setPlayingSrcAudioRatio(0.5f);
        ed.setPlayingMusicAudioRatio(0.25f);
        File out = new File(tmp.getRoot(), "out.mp4");
        // Log analysis is switched on only around makeVideo, so the "processFinished" line it
        // writes can be found in ShadowLog.
        MoMediaManager.openLogAnalyze(true);
        ed.makeVideo(out.getPath());
        MoMediaManager.openLogAnalyze(false);
        assertTrue(out.exists());
        assertTrue(progress.size() > 1);
        // Progress arrives in several steps and ends at exactly 1.
        assertEquals(1f, progress.get(progress.size() - 1), 0f);
        assertTrue(done[0]);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("processFinished")));
        AudioEffects a = p.effectModel.getAudioEffects();
        assertEquals(0.5f, a.getAudioSource().getRatio(), 0f);
        assertEquals(0.25f, a.getAudioBackgrounds().get(0).getRatio(), 0f);
        int[] error = {0};
        ed.setOnProcessErrorListener((what, detail) -> error[0] = what);
        // With a missing video, makeVideo reports -1 both to the error listener and in the log.
        ed.updateVideo(v + ".missing");
        MoMediaManager.openLogAnalyze(true);
        ed.makeVideo(out.getPath());
        MoMediaManager.openLogAnalyze(false);
        assertEquals(-1, error[0]);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("error type:-1")));
    }

    @Test
    public void pitchShiftWritesItsResultIntoTheTmpFolder() throws Exception {
        // The video is overwritten with three known bytes so the pitch-shift output can be
        // compared byte for byte.
        Files.write(new File(v).toPath(), new byte[]{1, 2, 3});
        ed.prepareVideo(v, null, 0, 0, 100, 0);
        String[] result = {null};
        File folder = new File(tmp.getRoot(), "pitch");
        // The callback path must lie directly in the requested folder and hold the same bytes as
        // the source.
        ed.setPitchShiftProcessMode(folder.getPath(), v, 3, path -> result[0] = path);
        assertEquals(folder, new File(result[0]).getParentFile());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(result[0]).toPath()));
    }

    @Test
    public void updateEffectSendsCutsAndScales() throws Exception {
        // A ratio of 40 here becomes a source audio ratio of 0.4.
        ed.prepareVideo(v, null, 0, 0, 40, 0);
        // The scale from 10 to 20 at speed 2 goes into the command, and 7 becomes the engine's
        // seek position.
        ed.updateEffect(Collections.singletonList(new TimeRangeScale(10, 20, 2f)), 7, true);
        JSONObject s = cmd().getJSONObject("videoEffects").getJSONArray("timeRangeScales").getJSONObject(0);
        assertEquals(20, s.getInt("end"));
        assertEquals(2.0, s.getDouble("speed"), 0);
        assertEquals(7, p.seekPosition);
        assertEquals(0.4f, p.srcAudioRatio, 1e-6);
        // Sending cuts with null scales drops the timeRangeScales key entirely.
        ed.updateEffect(Arrays.asList(new VideoCut(1, 3), new VideoCut(5, 8)), null, 9, false);
        JSONObject e = cmd().getJSONObject("videoEffects");
        assertEquals(5, e.getJSONArray("videoCuts").getJSONObject(1).getInt("start"));
        assertFalse(e.has("timeRangeScales"));
        ed.setPlayingSrcAudioRatio(0.6f);
        // The short overload resends the two stored cuts, picks up the current 0.6 source ratio,
        // and seeks to 11.
        ed.updateEffect(11, false);
        assertEquals(2, cmd().getJSONObject("videoEffects").getJSONArray("videoCuts").length());
        assertEquals(0.6, cmd().getJSONObject("audioEffects").getJSONObject("audioSource").getDouble("ratio"), 1e-6);
        assertEquals(11, p.seekPosition);
    }

    @Test
    public void stickersReachStickerFilterAndBlendGroupIsBuiltOnce() {
        ed.prepareVideo(v, null, 0, 0, 100, 0);
        // Index 1 of the chain is a group whose first filter is the sticker filter.
        SingleLineGroupFilter group = (SingleLineGroupFilter) chain().get(1);
        StickerAdjustFilter s = (StickerAdjustFilter) group.getFilters().get(0);
        ed.addMaskModel(new MaskModel(new ArrayList<>()), 7, 1, 2);
        // The sticker added with id 7 is centred at the given point (1, 2).
        assertEquals(new PointF(1, 2), s.getHaniSticker(7).center);
        // Updating with a scale of 2 and an angle of 30 also marks the sticker as moved.
        ed.updateMaskModel(new PointF(3, 4), 2f, 30f, 7);
        StickerAdjustFilter.HaniSticker h = s.getHaniSticker(7);
        assertEquals(30f, h.angle, 0);
        assertEquals(2f, h.scale, 0);
        assertTrue(h.moved);
        ed.setStickerTimeRange(7, 5, 9);
        assertEquals(9, h.timeRange.endTime);
        ed.removeMaskModel(7);
        assertNull(s.getHaniSticker(7));
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The blend call is made twice and prepare runs again, yet the chain keeps two entries and
        // the same group. That group grows to three filters with the sticker filter moved to the
        // end.
        ed.setBlendBitmap(b, b);
        ed.setBlendBitmap(b, b);
        ed.prepareVideo(v, null, 0, 0, 100, 0);
        assertEquals(2, chain().size());
        assertSame(group, chain().get(1));
        assertEquals(3, group.getFilters().size());
        assertSame(s, group.getFilters().get(2));
    }

    /**
     * Adds a watermark and finds where it was drawn on the blend bitmap of the last chain filter.
     * That bitmap is output-sized: 1087x735 rounded down to multiples of 16 gives 67*16=1072 by
     * 45*16=720.
     */
    private Rect watermark(int w, int h, int gravity) {
        ed.addWatermark(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888), gravity, 10, 10);
        Bitmap out = ((BitmapBlendFilter) chain().get(chain().size() - 1)).getBlendBitmap();
        assertEquals(1072, out.getWidth());
        assertEquals(720, out.getHeight());
        // legacy bitmap shadows draw no pixels; the canvas records where it drew
        Matcher m = Pattern.compile("at \\((\\d+),(\\d+)\\) with height=(\\d+) and width=(\\d+)")
                .matcher(Shadows.shadowOf(out).getDescription());
        assertTrue(m.find());
        int l = Integer.parseInt(m.group(1)), t = Integer.parseInt(m.group(2));
        // The rectangle takes left and top from the first two groups, width from the fourth and
        // height from the third, matching the description's field order.
        return new Rect(l, t, l + Integer.parseInt(m.group(4)), t + Integer.parseInt(m.group(3)));
    }

    @Test
    public void watermarkIsPlacedByGravityOnOutputRoundedTo16() {
        ed.prepareVideo(v, null, 0, 0, 100, 0);
        ed.setOutVideoInfo(1087, 735, 30, 1000);
        // With gravity 3 and a 10 margin, the bottom-right placement is 1072-10-100=962 by
        // 720-10-50=660. Gravities 0, 1 and 2 give top-left, bottom-left and top-right.
        assertEquals(new Rect(962, 660, 1062, 710), watermark(100, 50, 3));
        assertEquals(new Rect(10, 10, 110, 60), watermark(100, 50, 0));
        assertEquals(new Rect(10, 660, 110, 710), watermark(100, 50, 1));
        assertEquals(new Rect(962, 10, 1062, 60), watermark(100, 50, 2));
        // A watermark wider than the 1072-pixel output is drawn over the whole canvas.
        assertEquals(new Rect(0, 0, 1072, 720), watermark(1100, 50, 0));
    }

    @Test
    public void previewModeTakesTheWatermarkOut() {
        ed.prepareVideo(v, null, 0, 0, 100, 0);
        ed.setOutVideoInfo(1087, 735, 30, 4000000);
        ed.addWatermark(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), 0, 0, 0);
        BasicFilter mark = chain().get(chain().size() - 1);
        assertTrue(mark instanceof BitmapBlendFilter);
        // Switching to preview mode removes the watermark blend filter from the chain.
        ed.changeToPreviewMode();
        assertFalse(chain().contains(mark));
    }

    @Test
    public void previewAndPlayback() throws Exception {
        // The shadow retriever reports a 1234 ms duration for this path, which getDuration later
        // returns.
        ShadowMediaMetadataRetriever.addMetadata(v, MediaMetadataRetriever.METADATA_KEY_DURATION, "1234");
        ed.prepareVideo(v, null, 0, 0, 100, 0);
        // Before startPreview, seek, resume and play have no effect: play returns false and the
        // seek position stays 0.
        ed.seekVideo(100, false);
        ed.resume();
        assertFalse(ed.playVideo());
        assertEquals(0, p.seekPosition);
        assertFalse(ed.isPlaying());
        ed.startPreview();
        assertTrue(ed.isPreviewMode());
        ed.pause();
        assertFalse(ed.isPlaying());
        assertTrue(ed.playVideo());
        // A seek with true moves the position to 500 and leaves the video not playing.
        ed.seekVideo(500, true);
        assertEquals(500, p.seekPosition);
        assertFalse(ed.isPlaying());
        ed.restartVideo(null);
        assertTrue(ed.isPlaying());
        // With auto-play off, playVideo after a pause returns false.
        ed.setNeedAutoPlay(false);
        ed.pause();
        assertFalse(ed.playVideo());
        ed.setLoopBack(true);
        assertTrue(p.loopBack);
        assertEquals(1234, ed.getDuration());
        ed.stopPreview();
        assertFalse(ed.isPreviewMode());
        ed.changeToPreviewMode();
        assertTrue(ed.isPreviewMode());
        // After release, restarting with a surface rebuilds the engine from the stored video: it
        // registers the surface, sets the same mediaSource, and builds a two-entry chain headed by
        // the root group.
        ed.release();
        SurfaceTexture st = new SurfaceTexture(1);
        ed.restartVideo(st);
        assertTrue(p.surfaces.contains(st));
        assertEquals(v, cmd().getString("mediaSource"));
        assertTrue(chain().get(0) instanceof CVInfoLineGroupFilter);
        assertEquals(2, chain().size());
    }

    @Test
    public void restartOrReleaseThenPrepareKeepsOneStickerGroup() {
        ed.prepareVideo(v, null, 0, 0, 100, 0);
        StickerAdjustFilter sticker = ReflectionHelpers.getField(ed, "stickerFilter");
        ed.restartVideo(null);
        // After a restart, the last engine group holds two entries, and the second is the group
        // that contains the sticker filter.
        List<BasicFilter> line = ((SingleLineGroupFilter) p.filters.get(p.filters.size() - 1)).getFilters();
        assertEquals(2, line.size());
        assertTrue(((SingleLineGroupFilter) line.get(1)).getFilters().contains(sticker));
        ed.release();
        ed.prepareVideo(v, null, 0, 0, 100, 0);
        // Release followed by prepare does not add a second sticker group.
        assertEquals(2, chain().size());
    }

    @Test
    public void filtersAndAudioSettings() {
        assertThrows(RuntimeException.class, () -> ed.initFilters(null));
        ed.initFilters(Arrays.asList(new MMPresetFilter(null, null, Arrays.asList("a")),
                new MMPresetFilter(null, null, Arrays.asList("a", "b"))));
        ed.prepareVideo(v, null, 0, 0, 100, 0);
        // The next default intensity of 0.6 replaces the 0 passed to changeToFilter.
        ed.setNextDefaultIntensity(0.6f);
        ed.changeToFilter(1, false, 0);
        // The split filter is the first filter inside the root group at chain index 0, and its
        // right side holds the chosen two-entry preset.
        SplitChangeFilter split = (SplitChangeFilter) ((SingleLineGroupFilter) chain().get(0)).getFilters().get(0);
        SingleLineGroupFilter preset = (SingleLineGroupFilter) split.getRightFilter();
        assertEquals(2, preset.getFilters().size());
        assertEquals(0.6f, preset.getIntensity(), 0);
        ed.setFilterIntensity(0.3f);
        assertEquals(0.3f, preset.getIntensity(), 0);
        BasicFilter f = new BasicFilter(), g = new BasicFilter();
        ed.addFilter(f);
        ed.addSpecialFilter(Collections.singletonList(g));
        // Added filters come after the root group and the sticker group, at indexes 2 and 3.
        assertEquals(Arrays.asList(f, g), chain().subList(2, 4));
        ed.deleteFilter(f);
        assertFalse(chain().contains(f));
        ed.setPlayingSrcAudioRatio(0.4f);
        ed.setPlayingMusicAudioRatio(0.2f);
        ed.setAudioMixMode(true);
        ed.setMediaEncoderMode(2);
        assertEquals(0.4f, p.srcAudioRatio, 0);
        assertEquals(0.2f, p.musicAudioRatio, 0);
        assertTrue(p.useBgChanger);
        assertEquals(2, p.encoderMode);
        ed.startPreview();
        // Releasing during preview stops playback and empties the engine's filter list.
        ed.release();
        assertFalse(ed.isPlaying());
        assertTrue(p.filters.isEmpty());
    }

    @Test
    public void emptyMusicPathMeansNoMusic() throws Exception {
        // An empty music path adds no audioBackgrounds key, and after a null setMusic, makeVideo
        // leaves the background list null.
        ed.prepareVideo(v, "", 0, 100, 50, 50);
        assertFalse(cmd().getJSONObject("audioEffects").has("audioBackgrounds"));
        ed.setMusic(null, 0, 100);
        ed.makeVideo(new File(tmp.getRoot(), "o.mp4").getPath());
        assertNull(p.effectModel.getAudioEffects().getAudioBackgrounds());
    }
}
