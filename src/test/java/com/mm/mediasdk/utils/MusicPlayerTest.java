/*
 * Tests MusicPlayer against the AudioSpeedControlPlayer it wraps, read through p. It covers
 * choosing a file, start, pause, resume, seek, stop, reset and release, the pending seek position,
 * the clock-driven play position and the listeners it forwards. Robolectric's
 * ShadowMediaMetadataRetriever supplies the durations, and heard collects the positions that
 * listeners report.
 */
package com.mm.mediasdk.utils;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static org.junit.Assert.*;

import com.immomo.moment.mediautils.AudioSpeedControlPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final MusicPlayer mp = new MusicPlayer();
    private final AudioSpeedControlPlayer p = mp.getPlayer();
    /**
     * Copy-on-write because listeners may add to it while the test iterates over it.
     */
    private final List<Integer> heard = new CopyOnWriteArrayList<>();

    @Test
    public void setMusicSetsSourceOfExistingFile() throws Exception {
        String path = tmp.newFile("a.mp3").getPath();
        // An empty path is refused, while a missing file still returns true but sets no data
        // source.
        assertFalse(mp.setMusic(""));
        assertTrue(mp.setMusic(path + ".missing"));
        assertNull(p.dataSource);
        assertTrue(mp.setMusic(path));
        // The duration is registered after setMusic and still reads as 9000, so getDuration looks
        // it up when called.
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_DURATION, "9000");
        assertEquals(9000, mp.getDuration());
    }

    @Test
    public void playbackControls() throws Exception {
        String path = tmp.newFile("a.mp3").getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_DURATION, "9000");
        mp.setMusic(path);
        mp.start(100, 2000, true, 1f);
        assertTrue(mp.isPlaying());
        mp.pause();
        assertFalse(mp.isPlaying());
        mp.resume(2f);
        assertTrue(mp.isPlaying());
        assertEquals(2f, p.speed, 0);
        // Seeking keeps playback going and makes the range 3000 to the file's 9000 ms duration,
        // replacing the end of 2000 given to start.
        mp.seekTo(3000);
        assertTrue(mp.isPlaying());
        assertEquals(Arrays.asList(3000, 9000), Arrays.asList(p.startTime, p.endTime));
        mp.stop();
        assertFalse(mp.isPlaying());
        mp.resume(1f);
        // reset, and later release, each leave the player stopped even right after a resume.
        mp.reset();
        assertFalse(mp.isPlaying());
        mp.resume(1f);
        mp.release();
        assertFalse(mp.isPlaying());
    }

    @Test
    public void startPreparesAndUsesPendingSeekOnce() {
        mp.addOnPlayingPositionListener((s, pos) -> heard.add(pos));
        mp.setSeekPos(500);
        mp.start(100, 2000, false, 1.5f);
        assertTrue(mp.isPlaying());
        assertEquals(1.5f, p.speed, 0);
        // The first two positions heard are the pending seek of 500.
        assertEquals(Arrays.asList(500, 500), heard.subList(0, 2));
        // At speed 0 the position stays where the second start puts it: the range's start.
        mp.start(100, 2000, false, 0f);
        assertTrue(mp.isPlaying());
        mp.pause();
        assertEquals(100, p.position);
    }

    @Test
    public void positionMovesWithTheClockWhilePlayingAndStopsAtTheEnd() throws Exception {
        mp.setMusic(tmp.newFile("a.wav").getPath());
        mp.addOnPlayingPositionListener((s, pos) -> heard.add(pos));
        long started = System.nanoTime();
        mp.start(100, 1200, false, 1.25f);
        Thread.sleep(300);
        mp.pause();
        long playedMs = (System.nanoTime() - started) / 1_000_000;
        int held = mp.getCurrentPosition();
        assertTrue(heard.size() > 3);
        for (int i = 1; i < heard.size(); i++) {
            assertTrue(heard.get(i) >= heard.get(i - 1));
        }
        assertEquals(held, (int) heard.get(heard.size() - 1));
        // The lower bound counts 200 of the 300 ms slept: 100 + 200 * 1.25 = 350. The upper bound
        // uses measured time; for example, 320 ms gives 100 + 400 = 500.
        assertTrue(held >= 100 + 200 * 1.25 && held <= 100 + playedMs * 1.25);
        Thread.sleep(100);
        assertEquals(held, mp.getCurrentPosition());
        // A 100 ms range at speed 2 lasts about 50 ms of clock time. The loop waits up to 2
        // seconds for playback to stop, and the position must then rest on the range's end.
        mp.start(1000, 1100, true, 2f);
        for (int i = 0; i < 100 && mp.isPlaying(); i++) {
            Thread.sleep(20);
        }
        assertFalse(mp.isPlaying());
        assertEquals(1100, mp.getCurrentPosition());
    }

    @Test
    public void positionListenersHearEachPositionOnce() {
        // The same listener added twice is called once for the seek to 700, and release detaches
        // it, so a later seek on the player reaches no listener.
        AudioSpeedControlPlayer.OnPlayPositionListener l = (s, pos) -> heard.add(mp.getCurrentPosition());
        mp.addOnPlayingPositionListener(l);
        mp.addOnPlayingPositionListener(l);
        mp.setSeekPos(700);
        assertEquals(Arrays.asList(700), heard);
        mp.release();
        p.seekPlayTime(800);
        assertEquals(Arrays.asList(700), heard);
    }

    @Test
    public void ownListenersReachThePlayer() {
        AudioSpeedControlPlayer[] prepared = {null};
        // With a prepared listener set, start hands the player to that listener and leaves it not
        // playing at position 0, without applying the pending seek of 400.
        mp.setOnPreparedListener(s -> prepared[0] = s);
        mp.setSeekPos(400);
        mp.start(0, 1000, false, 1f);
        assertSame(p, prepared[0]);
        assertFalse(mp.isPlaying());
        assertEquals(0, p.position);
        AudioSpeedControlPlayer.OnErrorListener e = (s, what, extra) -> { };
        mp.setOnErrorListener(e);
        // The error listener is passed to the player as the same object.
        assertSame(e, p.errorListener);
    }
}
