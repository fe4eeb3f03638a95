/*
 * Robolectric tests of chapter audio. Before each test, external storage is mounted, its
 * SampleAudio folder gets a 200-byte John 1 file that ShadowMediaPlayer knows, and the app is
 * launched through AppStart. The tests tap the audio menu and answer the permission request. They
 * also act as DownloadManager: they read the requests the app queued, set their size, progress and
 * status, and write the file the request names. waitFor polls while idling the main looper, so
 * steps posted from other threads have time to finish. The requests counter carries over between
 * download() calls within one test, so each call reads the next queued request.
 */
package org.renvaren.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.common.files.StorageUtils;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.android.scripture.audio.AudioController;
import org.renvaren.app.android.scripture.audio.AudioState;
import org.renvaren.app.android.scripture.e.ScriptureSelectorPopup;
import org.renvaren.app.lib.passage.MediaClip;
import org.renvaren.app.lib.passage.Scripture;
import org.renvaren.app.lib.passage.parser.PassageParser;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Job 17: the chapters' audio files are found in the storage folder of their source, or
 * downloaded into it with progress, once the storage permission is given. The downloads go to
 * DownloadManager, which the tests answer in its stead.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    /**
     * The SampleAudio folder on the shadow external storage; files are added here and player data
     * sources are checked against paths in it.
     */
    private File folder;
    private Activity activity;
    private AudioController audio;
    /**
     * Index of the next queued request that download() reads; it starts at the field default 0 and
     * goes up by one per call.
     */
    private long requests;

    /** A mounted storage card, whose folder of the audio sources holds a file for John 1. */
    @Before
    public void setUp() throws Exception {
        // Set before the folder is made and the app launched, so every later step runs against a
        // mounted card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder = new File(Environment.getExternalStorageDirectory(), "SampleAudio");
        // Added before launch, so John 1's file is already in place when the app starts.
        addFile("JHN_01.mp3", 200);
        activity = AppStart.launch();
        audio = ((ScriptureApp) RuntimeEnvironment.getApplication()).getAudioController();
    }

    /**
     * Writes a zero-filled file of the given size and registers its path with ShadowMediaPlayer as
     * 1000 ms long with no preparation delay, so a player given that path can prepare and play it.
     */
    private File addFile(String name, int size) throws Exception {
        File file = new File(folder, name);
        // Files.write does not create parent folders; mkdirs only returns false when the folder
        // already exists, so repeated calls are harmless.
        folder.mkdirs();
        Files.write(file.toPath(), new byte[size]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return file;
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 seconds), idling the main looper each round so
     * posted callbacks run. The final assert makes a timeout fail the test instead of passing
     * silently.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Grants the permission only when the last request is for one still not granted, after
     * checking that READ_MEDIA_AUDIO alone was asked for. Once it has been granted, a later call
     * just taps the menu.
     */
    private void playAudio() throws Exception {
        shadowOf(activity).clickMenuItem(R.string.menu_audio);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked != null && activity.checkSelfPermission(asked.requestedPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            assertArrayEquals(new String[] { Manifest.permission.READ_MEDIA_AUDIO }, asked.requestedPermissions);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[] { PackageManager.PERMISSION_GRANTED });
        }
    }

    /** The next request handed to DownloadManager, once it is there. */
    private ShadowDownloadManager.ShadowRequest download() throws InterruptedException {
        // The shadow of the system DownloadManager keeps the requests the app enqueued.
        ShadowDownloadManager downloads = Shadow.extract(activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // The app may enqueue the request after the menu tap returns, so the test waits for it to
        // appear.
        waitFor(() -> downloads.getRequest(requests) != null);
        return Shadow.extract(downloads.getRequest(requests++));
    }

    @Test
    public void chapterAudioFoundOrDownloaded() throws Exception {
        playAudio();
        waitFor(() -> audio.getPlaybackState() == AudioState.PLAYING);
        assertEquals(DataSource.toDataSource(new File(folder, "JHN_01.mp3").getPath()), shadowOf(audio.getAudioPlayer()).getDataSource());

        // John 2's file is on the audio server
        ((ScriptureSelectorPopup.OnSelectListener) activity).onChapterSelected(2);
        playAudio();
        ShadowDownloadManager.ShadowRequest request = download();
        assertEquals("http://localhost:8080/audio/JHN_02.mp3", request.getUri().toString());
        assertEquals(Uri.fromFile(new File(folder, "JHN_02.mp3")), request.getDestination());
        // 100 of 400 bytes running must show as 25 in the progress dialog (100 / 400 × 100).
        request.setTotalSize(400);
        request.setBytesSoFar(100);
        request.setStatus(DownloadManager.STATUS_RUNNING);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> progress.getProgress() == 25);
        // The shadow transfers nothing, so the test writes the 400-byte file before reporting
        // success.
        File second = addFile("JHN_02.mp3", 400);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        waitFor(() -> DataSource.toDataSource(second.getPath()).equals(shadowOf(audio.getAudioPlayer()).getDataSource()));
        assertEquals(AudioState.PLAYING, audio.getPlaybackState());
        assertTrue(new File(folder, ".nomedia").exists());

        // a removable card is listed first among the storage volumes, as removable
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
        assertTrue(StorageUtils.getStorageVolumes().get(0).isRemovable());
    }

    /** A timing file's label that names a heading of the page is read as that heading, whatever its characters. */
    @Test
    public void timingLabelNamesHeadingAsItStands() {
        MediaClip clip = new MediaClip();
        new PassageParser().parse(Arrays.asList("0\t900\ts1(a)", "900\t2000\t1"), clip, Arrays.asList("c", "s1(a)"));
        assertEquals("s1(a)", clip.getItems().get(0).getKey());
    }

    /**
     * Refused the permission, nothing plays; a chapter without audio, a download taken off the
     * download queue, and one too small to be the file (which is deleted), are reported.
     */
    @Test
    public void failures() throws Exception {
        // This repeats playAudio's menu tap but answers with PERMISSION_DENIED.
        shadowOf(activity).clickMenuItem(R.string.menu_audio);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioState.OFF, audio.getPlaybackState());

        ScriptureSelectorPopup.OnSelectListener selector = (ScriptureSelectorPopup.OnSelectListener) activity;
        Scripture bible = ((ScriptureApp) RuntimeEnvironment.getApplication()).getLibrary().getPrimaryBook();
        // Acts 1 has no file in the folder; playing it must end in the not-found toast.
        selector.onVerseSelected(bible.findBook("ACT"), 1, 1);
        playAudio();
        waitFor(() -> "The audio file was not found.".equals(ShadowToast.getTextOfLatestToast()));

        selector.onVerseSelected(bible.findBook("JHN"), 2, 1);
        playAudio();
        ShadowDownloadManager.ShadowRequest request = download();
        ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).remove(request.getId());
        waitFor(() -> "The audio could not be downloaded. Check the internet connection.".equals(ShadowToast.getTextOfLatestToast())
                && !ShadowDialog.getLatestDialog().isShowing());
        // Clears the earlier toast, so the next wait cannot be met by the same message left over
        // from the removed download.
        ShadowToast.reset();
        playAudio();
        request = download();
        // A 50-byte file reported as a successful download must be deleted, reported as failed,
        // and leave nothing playing.
        addFile("JHN_02.mp3", 50);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        waitFor(() -> "The audio could not be downloaded. Check the internet connection.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(folder, "JHN_02.mp3").exists());
        assertEquals(AudioState.OFF, audio.getPlaybackState());
    }
}
