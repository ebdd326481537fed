/*
 * Exercises two things on a launched game. MediaPlayerManager runs against Robolectric's
 * ShadowMediaPlayer, and ResourceDownloader's full-resource download runs against a server holding
 * a 60000-byte random pack. The download tests call Yodo1Common.startDownloadFullResource, wait
 * for the end or no-network toast, then check the pack file and its side files (.rec, .tmp0,
 * .tmp1) beside ResourceDownloader.getResourceFile(). Resume and merge are tested by writing
 * record and part files by hand before the download starts. After every test the resource
 * directory is emptied, so no leftover record starts the next download part-way.
 */
package com.melsator.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.redrocketgames.olympus.OpenGLView;
import com.redrocketgames.olympus.ResourceDownloader;
import com.welrivel.olympus.omggoogleplay.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import testsupport.GameLaunch;
import testsupport.ServerRule;
import testsupport.Wait;

/** Sound on the asset placeholder; the full-resource download, its resume and merge. */
@RunWith(RobolectricTestRunner.class)
public class SoundAndDownloadTest {

    /**
     * Path of the pack on the server. launch() registers it before the game starts.
     */
    private static final String PACK_PATH = "/olympus/OlympusFullResource.zip";

    @Rule
    public ServerRule server = new ServerRule();

    private OpenGLView game;
    /**
     * 60000 bytes, so the 1000-byte prefixes the resume and merge tests write leave 59000 bytes to
     * fetch.
     */
    private final byte[] pack = new byte[60000];

    @Before
    public void launch() {
        // Seed 7 makes the bytes the same on every run. They are registered before launch, so any
        // download the game starts finds them.
        new Random(7).nextBytes(pack);
        server.get().putDownload(PACK_PATH, pack);
        game = GameLaunch.start(1).get();
    }

    @After
    public void clean() {
        // Deletes every file in the resource directory (pack, record and parts), so the next test
        // starts with no resource.
        for (File f : ResourceDownloader.getResourceDir().listFiles()) {
            f.delete();
        }
    }

    @Test
    public void soundOnAssets() {
        // Every media source reports a 100 ms duration and no preparation delay, so preparing
        // finishes as soon as the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        int id = MediaPlayerManager.AddStreamMusic("assets/silence.wav");
        // Adding the same path twice returns the same id, so a path is registered only once.
        assertEquals(id, MediaPlayerManager.AddStreamMusic("assets/silence.wav"));
        ShadowMediaPlayer mp = shadowOf(player(id));
        MediaPlayerManager.Play(id);
        assertEquals(State.PREPARED, mp.getState());
        GameJobsTest.idle(); // the player reports prepared on the main thread; then it starts
        assertEquals(State.STARTED, mp.getState());
        // Volume starts at full, 1.
        assertEquals(1f, mp.getLeftVolume(), 0);
        MediaPlayerManager.SetVolume(id, 0.5f);
        MediaPlayerManager.SetLooping(id, true);
        assertEquals(0.5f, mp.getLeftVolume(), 0);
        assertTrue(player(id).isLooping());

        // onoffMusic(true) silences the player. onoffMusic(false) brings it back at 1, not at the
        // 0.5 set above, so the resume ignores SetVolume.
        MediaPlayerManager.onoffMusic(true);
        assertEquals(0f, mp.getLeftVolume(), 0);
        MediaPlayerManager.onoffMusic(false);
        assertEquals(1f, mp.getLeftVolume(), 0);
        // Muted: pause-all's resume leaves it silent, and a new play plays at volume 0.
        MediaPlayerManager.onMute(id, 1);
        MediaPlayerManager.onoffMusic(false);
        assertEquals(0f, mp.getLeftVolume(), 0);
        // Stop moves the player to STOPPED. The next Play must prepare again, which is why the
        // looper is idled before STARTED.
        MediaPlayerManager.Stop(id);
        assertEquals(State.STOPPED, mp.getState());
        MediaPlayerManager.Play(id);
        GameJobsTest.idle();
        assertEquals(State.STARTED, mp.getState());
        assertEquals(0f, mp.getLeftVolume(), 0);
        // Unmuting restores volume 1 at once, without another Play.
        MediaPlayerManager.onMute(id, 0);
        assertEquals(1f, mp.getLeftVolume(), 0);

        // RemoveMedia releases the player (END). Adding the same path again then yields a new id,
        // so removal dropped the path's entry.
        MediaPlayerManager.RemoveMedia(id);
        assertEquals(State.END, mp.getState());
        int again = MediaPlayerManager.AddStreamMusic("assets/silence.wav");
        assertNotEquals(id, again);
        ShadowMediaPlayer next = shadowOf(player(again));
        // StopAllStream followed by ReleaseAllMedia releases every remaining player.
        MediaPlayerManager.StopAllStream();
        MediaPlayerManager.ReleaseAllMedia();
        assertEquals(State.END, next.getState());
        // Registered again after the release: a new player that plays and mutes.
        int fresh = MediaPlayerManager.AddStreamMusic("assets/silence.wav");
        // Ids keep growing after the release; the new one is larger than the last, so it is not
        // reused.
        assertTrue(fresh > again);
        MediaPlayerManager.onMute(fresh, 1);
        assertEquals(0f, shadowOf(player(fresh)).getLeftVolume(), 0);
    }

    /**
     * Finds the MediaPlayer behind an id by reading the manager's private static wrapper list and
     * each wrapper's private mMediaPlayer field. It fails the test when no wrapper has the id, and
     * it throws if either field name no longer matches.
     */
    private static MediaPlayer player(int id) {
        List<MediaPlayerWrapper> all = ReflectionHelpers.getStaticField(MediaPlayerManager.class, "mMediaPlayerWrapperArray");
        for (MediaPlayerWrapper w : all) {
            if (w.GetUniIndex() == id) {
                return ReflectionHelpers.getField(w, "mMediaPlayer");
            }
        }
        throw new AssertionError("no player " + id);
    }

    @Test
    public void fullResourceDownload() {
        // A fresh launch with an empty resource directory has no full resource.
        assertFalse(Yodo1Common.isFullResource());
        download();
        // The downloaded file must equal the served pack byte for byte.
        assertArrayEquals(pack, read(ResourceDownloader.getResourceFile()));
        assertTrue(Yodo1Common.isFullResource());
        // The record may still exist when the end toast shows, so the test waits for its deletion.
        Wait.waitFor("record deleted", () -> !file(".rec").exists());
    }

    @Test
    public void aConnectionClosedEarlyStopsWithNoNetworkAndTheNextDownloadFinishes() throws Exception {
        // For one request the proxy answers the whole pack's headers but only its first 1000 bytes.
        ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // The JVM's HTTP proxy port is swapped to the cut socket for one request and restored
        // below.
        String proxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "" + cut.getLocalPort());
        // Reads the request, promises all 60000 bytes with range support, then sends 1000 and
        // closes. The client sees the stream end early.
        new Thread(() -> {
            try (Socket s = cut.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                // Skips the request headers up to the empty line that ends them.
                while (!in.readLine().isEmpty()) {
                }
                s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + pack.length
                        + "\r\nAccept-Ranges: bytes\r\n\r\n").getBytes());
                s.getOutputStream().write(pack, 0, 1000);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }).start();
        Yodo1Common.startDownloadFullResource();
        // A body shorter than Content-Length ends in the no-network toast, not in a finished pack.
        Wait.waitFor("no network", () -> game.getString(R.string.download_nonetwork_prompt)
                .equals(ShadowToast.getTextOfLatestToast()));
        // Closing the socket and restoring the port puts the normal server back in the route for
        // the second download.
        cut.close();
        System.setProperty("http.proxyPort", proxyPort);

        // The second download must complete the same pack, whatever the first one left in the
        // directory.
        download();
        assertArrayEquals(pack, read(ResourceDownloader.getResourceFile()));
    }

    @Test
    public void resumesFromTheRecordLeftByAPause() throws Exception {
        // What a pause leaves: the record and the first part of the one segment. The part holds
        // marks, so the result shows that only the rest was fetched.
        record(new long[] {0, pack.length - 1, 1000});
        // The part holds 1000 zero bytes where the pack holds random ones. The record says segment
        // 0 spans bytes 0 to 59999 with 1000 already done.
        Files.write(file(".tmp0").toPath(), new byte[1000]);
        // With a record present the check reports 1, a started download. The other tests show 0
        // for none and 2 for complete.
        assertEquals(1, ResourceDownloader.checkDownloadResource());
        download();
        byte[] expected = pack.clone();
        // The expected bytes are 1000 zeros kept from the part, then the served pack from byte
        // 1000 on. This shows the download resumed at byte 1000 rather than starting over.
        Arrays.fill(expected, 0, 1000, (byte) 0);
        assertArrayEquals(expected, read(ResourceDownloader.getResourceFile()));
    }

    @Test
    public void mergesTheSegmentsOfARecord() throws Exception {
        // Two segments: bytes 0 to 999 already done (1000 bytes), and bytes 1000 to 59999 not
        // started. .tmp1 is empty to match its done count of 0.
        record(new long[] {0, 999, 1000}, new long[] {1000, pack.length - 1, 0});
        Files.write(file(".tmp0").toPath(), new byte[1000]);
        Files.write(file(".tmp1").toPath(), new byte[0]);
        download();
        byte[] expected = pack.clone();
        Arrays.fill(expected, 0, 1000, (byte) 0);
        assertArrayEquals(expected, read(ResourceDownloader.getResourceFile()));
        // After the merge, both part files are gone.
        assertFalse(file(".tmp0").exists() || file(".tmp1").exists());
        Wait.waitFor("record deleted", () -> !file(".rec").exists());
    }

    @Test
    public void noServerStopsWithNoNetwork() throws Exception {
        // The server is stopped before the request, so the connection fails.
        server.get().stop();
        Yodo1Common.startDownloadFullResource();
        Wait.waitFor("no network", () -> game.getString(R.string.download_nonetwork_prompt)
                .equals(ShadowToast.getTextOfLatestToast()));
        // After the failed start, the check still reports 0, the same as before any download.
        assertEquals(0, ResourceDownloader.checkDownloadResource());
    }

    /** The engine's call, then the main thread's watcher until it reports the pack complete. */
    private void download() {
        // Each poll advances the main looper by 500 ms, so the watcher can run, then reads the
        // latest toast.
        Yodo1Common.startDownloadFullResource();
        Wait.waitFor("download", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return game.getString(R.string.download_end_prompt).equals(ShadowToast.getTextOfLatestToast());
        });
        // 2 means the pack is complete.
        assertEquals(2, ResourceDownloader.checkDownloadResource());
    }

    /** The record file as SmallYoDownloader writes it: count, then begin, end, done and id each. */
    private static void record(long[]... segments) throws Exception {
        // DataOutputStream writes big-endian: a 4-byte count, then 28 bytes per segment (three
        // 8-byte longs and a 4-byte id). Two segments give 4 + 56 = 60 bytes.
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file(".rec")));
        out.writeInt(segments.length);
        for (int i = 0; i < segments.length; i++) {
            out.writeLong(segments[i][0]);
            out.writeLong(segments[i][1]);
            out.writeLong(segments[i][2]);
            // The id is the segment's index, matching the .tmp0 and .tmp1 part files the tests
            // write.
            out.writeInt(i);
        }
        out.close();
    }

    private static File file(String suffix) {
        // Side files sit next to the pack, named as its path plus a suffix: the pack's path
        // followed by .rec.
        return new File(ResourceDownloader.getResourceFile().getPath() + suffix);
    }

    /**
     * Rethrows the checked exception unchecked, so callers inside assertions need no throws
     * clause.
     */
    private static byte[] read(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
