/*
 * Robolectric tests that analytics events reach two places: the Firebase log, read back through
 * ShadowLog, and the digest path, where events wait in a queue file and are folded into JSON
 * digests handed to the S3 transfer utility for upload. The uploads helper reads back each upload
 * whose file lies in the app's cache and checks its bucket and key shape, while firebaseLog
 * gathers the messages logged under the Firebase tag. One test follows a launch, a share and a
 * pause, one plays audio, and one builds the digest analytics directly, then starts a second
 * instance after its period to force the fold.
 */
package org.renvaren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.view.View;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.SerializedConverter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.common.analytics.digest.S3DigestAnalytics;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.android.scripture.audio.AudioController;
import org.renvaren.app.lib.common.analytics.AnalyticsEvent;
import org.renvaren.app.lib.common.analytics.AudioDurationEvent;
import org.renvaren.app.lib.common.analytics.ShareAppEvent;
import org.renvaren.app.lib.common.data.AnalyticsConfig;
import org.renvaren.app.lib.common.data.ProviderType;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Job 19: analytics events go to the Firebase logger and, queued in a file, into digests for upload. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /** The digest files of this app's cache handed to the transfer utility, oldest first. */
    private static List<JSONObject> uploads(Context context, String bucket) throws Exception {
        List<JSONObject> digests = new ArrayList<>();
        // Lists every upload the transfer utility knows of; files outside this app's cache are
        // skipped, so only digests written by the app under test are checked.
        for (TransferObserver upload : new TransferUtility(new AmazonS3Client(), context).getTransfersWithType(TransferType.UPLOAD)) {
            if (!upload.getAbsoluteFilePath().startsWith(context.getCacheDir().getPath()))
                continue;
            assertEquals(bucket, upload.getBucket());
            // The key is the f1 folder, then 36 characters of hex digits and dashes (the shape of
            // a UUID), then .json.
            assertTrue(upload.getKey(), upload.getKey().matches("f1/[-0-9a-f]{36}\\.json"));
            // Reads the uploaded file itself as UTF-8 JSON, so the digest content can be asserted
            // without any network.
            digests.add(new JSONObject(new String(Files.readAllBytes(new File(upload.getAbsoluteFilePath()).toPath()), StandardCharsets.UTF_8)));
        }
        return digests;
    }

    /** The events that the Firebase logger logged. */
    private static List<String> firebaseLog() {
        List<String> logged = new ArrayList<>();
        // Only messages logged under the FirebaseAnalytics tag count, so other logging cannot
        // disturb the assertions.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics"))
            logged.add(item.msg);
        return logged;
    }

    @Test
    public void eventsGoToFirebaseAndDigest() throws Exception {
        Activity activity = AppStart.launch();
        // A new install's first run is sent at once: a digest with the flag alone.
        JSONObject digest = uploads(activity, "sample-digests").get(0);
        // The first-run digest carries the flag and the package name but no share count.
        assertTrue(digest.getBoolean("firstRun"));
        assertEquals(activity.getPackageName(), digest.getString("package"));
        assertFalse(digest.has("shares"));
        // The upload is started through the transfer service, so that service must be the next one
        // the application started.
        assertEquals(TransferService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());

        // Opens the share screen from the menu and clicks the view whose text is the share-link
        // option.
        Ui.menu(activity, R.string.menu_share_app);
        ArrayList<View> link = new ArrayList<>();
        Ui.screen(activity).getView().findViewsWithText(link, "Share app link", View.FIND_VIEWS_WITH_TEXT);
        link.get(0).performClick();
        List<String> logged = firebaseLog();
        assertTrue(logged.toString(), logged.contains("ab_screen_view Bundle[{screenName=ShareDialog}]"));
        // Opening the dialog logs a screen view; the share itself must be the second logged
        // message, index 1, carrying its share type.
        assertTrue(logged.toString(), logged.get(1).startsWith("ab_share_app") && logged.get(1).contains("shareType=share-link"));

        // Until the period is over the events wait in the queue file; leaving the app adds its session.
        new Instrumentation().callActivityOnPause(activity);
        // Removing entries from a FileObjectQueue rewrites its file, so the queue is read from a
        // copy and the app's own queue stays as it was.
        File copy = new File(activity.getCacheDir(), "queue");
        Files.copy(new File(activity.getFilesDir(), "digest.s3evt").toPath(), copy.toPath());
        FileObjectQueue<AnalyticsEvent> queue = new FileObjectQueue<>(copy, new SerializedConverter<AnalyticsEvent>());
        List<String> queued = new ArrayList<>();
        // Drains the copy head first, recording each event name with its shareType parameter,
        // which is null for events without one.
        for (; queue.size() > 0; queue.remove())
            queued.add(queue.peek().getEventName() + " " + queue.peek().getStringParams().get("shareType"));
        // Events queue in the order they happened: screen view, share, then the session added on
        // pause.
        assertEquals("[ab_screen_view null, ab_share_app share-link, ab_session null]", queued.toString());
        // Still only the first-run digest, because the digest period has not elapsed.
        assertEquals(1, uploads(activity, "sample-digests").size());
    }

    /** Playing audio is reported for the current chapter, and so is the time listened when it pauses. */
    @Test
    public void audioPlayAndTimeListenedAreReported() throws Exception {
        Activity activity = AppStart.launch();
        File file = new File(activity.getCacheDir(), "JHN_01.mp3");
        Files.write(file.toPath(), new byte[200]);
        // Registers media info for this path with ShadowMediaPlayer, 5000 ms long and 0 ms to
        // prepare, so the player can play it under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        AudioController audio = ((ScriptureApp) activity.getApplication()).getAudioController();
        audio.play(file.getPath());
        // Lets some real time pass while playing, so the pause has a duration to report.
        Thread.sleep(700);
        audio.pause();
        List<String> logged = firebaseLog();
        assertTrue(logged.toString(), logged.contains("ab_audio_play Bundle[{bookId=JHN, chapter=1}]"));
        // Only the prefix is checked because playDuration depends on elapsed real time.
        assertTrue(logged.toString(), logged.toString().contains("ab_audio_duration Bundle[{bookId=JHN, chapter=1, playDuration="));
    }

    private static AnalyticsEvent audio(String damId, String chapter, int seconds) {
        // Builds a duration event for book JHN; the chained put calls return the base type, so
        // callers cast back to AudioDurationEvent.
        return new AudioDurationEvent().putString("damId", damId).putString("bookId", "JHN").putString("chapter", chapter)
                .putInt("playDuration", seconds);
    }

    /**
     * The app started again a period later folds the queued events into one digest: shares that
     * have a type, and per dam the seconds played rounded to minutes with the chapters played.
     */
    @Test
    public void digestFoldsQueuedEventsOncePeriodIsOver() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Fixes the device id in the digest's shared preferences, whose name ends with the config
        // name "test", so the digest's id can be asserted.
        context.getSharedPreferences("S3_DIGEST_ANALYTICS^test", 0).edit()
                .putString("DEVICE_ID", "00000000-0000-0000-0000-000000000001").commit();
        // Configures the digest provider with a pool, a bucket and a 60-minute period; test-bucket
        // is the bucket the uploads helper is asked to check.
        AnalyticsConfig config = new AnalyticsConfig(ProviderType.FCBH_DIGEST);
        config.setName("test");
        config.getProperties().put("identity-pool-id", "us-east-1:test");
        config.getProperties().put("bucket-id", "test-bucket");
        config.getProperties().put("digest-period-minutes", "60");
        S3DigestAnalytics analytics = new S3DigestAnalytics(context);
        analytics.init(config);
        // One share with a type and one without; only the typed share is expected in the count.
        analytics.onShare((ShareAppEvent) new ShareAppEvent().putString("shareType", "share-link"));
        analytics.onShare(new ShareAppEvent());
        // Dam A gets 100 + 50 = 150 seconds over chapters 1 and 2; dam B gets 29 seconds in
        // chapter 3.
        analytics.onAudioDuration((AudioDurationEvent) audio("A", "1", 100));
        analytics.onAudioDuration((AudioDurationEvent) audio("A", "2", 50));
        analytics.onAudioDuration((AudioDurationEvent) audio("B", "3", 29));
        // Nothing is uploaded yet because the period that began at init has not passed.
        assertEquals(0, uploads(context, "test-bucket").size());

        // Moves the stored period start far into the past, so the next instance finds the period
        // over.
        context.getSharedPreferences("S3_DIGEST_ANALYTICS^test", 0).edit().putString("START_DATE", "20000101T0000Z").commit();
        S3DigestAnalytics later = new S3DigestAnalytics(context);
        later.init(config);
        // The new instance reads the queued events and the start date; resuming the session is
        // what triggers the fold and the upload.
        later.onResumeSession();
        JSONObject digest = uploads(context, "test-bucket").get(0);
        // The share without a type is not counted.
        assertEquals(1, digest.getInt("shares"));
        assertEquals(0, digest.getInt("sessions"));
        assertEquals("00000000-0000-0000-0000-000000000001", digest.getString("id"));
        JSONArray dams = digest.getJSONArray("dams");
        // The order of the dams array is not assumed: A is picked by its damid and B is whichever
        // entry is left.
        JSONObject a = dams.getJSONObject(0).getString("damid").equals("A") ? dams.getJSONObject(0) : dams.getJSONObject(1);
        JSONObject b = (a == dams.getJSONObject(0)) ? dams.getJSONObject(1) : dams.getJSONObject(0);
        // 150 seconds is 2.5 minutes, rounded to 3; B's 29 seconds round to 0.
        assertEquals(3, a.getInt("playMins"));
        // A's chapters are listed as book and chapter, in the order they were reported.
        assertEquals("[\"JHN 1\",\"JHN 2\"]", a.getJSONArray("chaps").toString());
        assertEquals(0, b.getInt("playMins"));
    }
}
