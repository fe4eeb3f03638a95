/*
 * Queues analytics events in a file-backed queue and, once per digest period, drains them into a
 * DigestAggregator summary uploaded as JSON to an S3 bucket through TransferUtility with Cognito
 * credentials. init must be called first: it reads instance name, identity pool, bucket and period
 * from the config and fixes the device id and period start, both kept in per-instance shared
 * preferences. Each event callback queues its event and calls trySend, which builds and uploads
 * only once the period has passed or a first-run event was just queued. Session time is queued as
 * SessionEvents on pause and when a digest is built.
 */
package org.renvaren.app.android.common.analytics.digest;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.squareup.tape.FileException;
import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.ObjectQueue;
import com.squareup.tape.SerializedConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.renvaren.app.android.common.AnalyticsListener;
import org.renvaren.app.lib.common.analytics.AddUserEvent;
import org.renvaren.app.lib.common.analytics.AnalyticsEvent;
import org.renvaren.app.lib.common.analytics.AudioDurationEvent;
import org.renvaren.app.lib.common.analytics.AudioPlayEvent;
import org.renvaren.app.lib.common.analytics.ScreenViewEvent;
import org.renvaren.app.lib.common.analytics.SessionEvent;
import org.renvaren.app.lib.common.analytics.ShareAppEvent;
import org.renvaren.app.lib.common.data.AnalyticsConfig;

public class S3DigestAnalytics implements AnalyticsListener
{
    private Context context;
    /**
     * Start of the current digest period, mirrored in the START_DATE preference; trySend does
     * nothing while it is null.
     */
    private Date startDate = null;
    /**
     * Start of the running session, or null while the session is paused.
     */
    private Date sessionStart = null;
    private int digestPeriodMinutes;
    private TransferUtility transferUtility = null;
    private String identityPoolId;
    private String bucketId;
    private String instanceName;
    private UUID deviceId = null;
    private ObjectQueue<AnalyticsEvent> eventQueue = null;
    private File queueFile = null;
    /**
     * Set by init when no device id was stored yet, then cleared by the first trySend that queues
     * the first-run event.
     */
    private Boolean firstRunPending = false;

    /**
     * Appends to the persistent queue, opening it on first use, which also sets queueFile, and
     * returns the new queue size.
     */
    private int enqueueEvent(AnalyticsEvent evt)
    {
        getEventQueue().add(evt);
        int queueSize = getEventQueue().size();
        long fileSize = queueFile.length();
        Log.i("AB-Analytics", String.format("s3-digest: queue.size=%d, file.length=%d", queueSize, fileSize));
        return queueSize;
    }

    /**
     * Tries twice: after a first IOException the file, with any events in it, is deleted and
     * opened fresh; a second failure becomes a RuntimeException, so the final return null is never
     * reached.
     */
    private ObjectQueue<AnalyticsEvent> createEventQueue(File file)
    {
        for (int i = 0; i < 2; i++)
        {
            try
            {
                return new FileObjectQueue<AnalyticsEvent>(file, new SerializedConverter<AnalyticsEvent>());
            }
            catch (IOException e)
            {
                if (i == 0)
                {
                    Log.i("AB-Analytics", "Unable to create file queue.  Deleting and retrying.");
                    file.delete();
                }
                else
                {
                    throw new RuntimeException("Unable to create file queue and deleting didn't fix it", e);
                }
            }
        }
        return null;
    }

    private String getPref(String key)
    {
        // Preferences are scoped by instance name, so separately configured instances keep
        // separate device ids and start dates.
        String prefName = "S3_DIGEST_ANALYTICS^" + instanceName;
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return pref.getString(key, null);
    }

    /**
     * Returns the stored value, or stores and returns defaultValue when none exists, so the first
     * call fixes the value for later runs.
     */
    private String getPrefOrDefault(String key, String defaultValue)
    {
        String res = getPref(key);
        if (res == null)
            setPref(key, defaultValue);
        else
            defaultValue = res;

        Log.i("AB-Analytics", String.format("s3-digest: get pref: %s=%s", key, defaultValue));
        return defaultValue;
    }

    /**
     * Pairs the digest JSON with the aggregator's event count so trySend can skip uploading empty
     * digests.
     */
    private class DigestPayload
    {
        JSONObject json;
        int count;

        public DigestPayload(JSONObject json, int count)
        {
            this.json = json;
            this.count = count;
        }
    }

    /**
     * Adds period start in UTC at minute precision, period length, device id, and package name,
     * version and label. An exception is printed and the object is returned with whatever was put
     * before the failure.
     */
    private JSONObject addAppInfo(JSONObject json)
    {
        try
        {
            PackageManager manager = context.getPackageManager();
            String appId = context.getPackageName();
            String versionName = manager.getPackageInfo(appId, 0).versionName;
            ApplicationInfo appInfo = manager.getApplicationInfo(appId, PackageManager.GET_META_DATA);
            String appName = (String) manager.getApplicationLabel(appInfo);

            DateFormat fmt = createDateFormat();
            json.put("startTime", fmt.format(getStartDate()));
            json.put("period", digestPeriodMinutes);
            json.put("id", getDeviceId().toString());
            json.put("package", appId);
            json.put("version_name", versionName);
            json.put("app_name", appName);
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }
        catch (PackageManager.NameNotFoundException ex)
        {
            ex.printStackTrace();
        }

        return json;
    }

    private void setStartDate(Date date)
    {
        DateFormat fmt = createDateFormat();
        setPref("START_DATE", fmt.format(date));
        startDate = date;
    }

    /**
     * Closes the running session, if any, by queuing its length in whole seconds, rounded as
     * (ms+500)/1000 so 1,499 ms gives 1 and 1,500 gives 2, plus start and end epoch millis. A new
     * session starts at now only when isStart is true.
     */
    private void trackSession(boolean isStart)
    {
        if (sessionStart != null)
        {
            Date now = new Date();
            int sessionSecs = (int)((now.getTime() - sessionStart.getTime() + 500) / 1000);
            Log.i("AB-Analytics", String.format("s3-digest: trackSession: now=%d, state=%d durationSeconds=%d",
                    now.getTime(), sessionStart.getTime(), sessionSecs));
            SessionEvent event = new SessionEvent();
            event.putInt("sessionDuration", sessionSecs)
                    .putString("sessionStart", Long.toString(sessionStart.getTime()))
                    .putString("sessionEnd", Long.toString(now.getTime()));
            enqueueEvent(event);
        }
        sessionStart = (isStart) ? new Date() : null;
    }

    /**
     * Takes the region name from the text before the first colon of the pool id; a pool id with no
     * colon makes substring throw.
     */
    private Regions parseRegion(String identityPoolId)
    {
        return Regions.fromName(identityPoolId.substring(0, identityPoolId.indexOf(':')));
    }

    private void setPref(String key, String value)
    {
        String prefName = "S3_DIGEST_ANALYTICS^" + instanceName;
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is stored before this method returns.
        editor.commit();
        Log.i("AB-Analytics", String.format("s3-digest: set pref: %s=%s", key, value));
    }

    /**
     * Writes the digest into a uniquely named file in the cache directory. It returns null only
     * when the file could not be created; if writing fails afterwards the partly written file is
     * still returned.
     */
    private File writeTempFile(String contents)
    {
        File tempFile = null;
        try
        {
            tempFile = File.createTempFile("s3digest-", ".json", context.getCacheDir());

            FileOutputStream out = new FileOutputStream(tempFile);
            OutputStreamWriter writer = new OutputStreamWriter(out);
            writer.append(contents);
            writer.close();
            out.flush();
            out.close();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        return tempFile;
    }

    /**
     * Minute precision in UTC, so a start date read back from preferences has its seconds dropped.
     */
    private DateFormat createDateFormat()
    {
        TimeZone gmt = TimeZone.getTimeZone("UTC");
        DateFormat fmt = new SimpleDateFormat("yyyyMMdd'T'HHmm'Z'", Locale.US);
        fmt.setTimeZone(gmt);
        return fmt;
    }

    /**
     * True only before any DEVICE_ID is stored, so init must call this before getDeviceId stores
     * one.
     */
    private Boolean isNewDevice()
    {
        return (getPref("DEVICE_ID") == null);
    }

    /**
     * Lazily reads the stored id, generating and storing a random UUID the first time.
     */
    private UUID getDeviceId()
    {
        if (deviceId == null)
        {
            String id = getPrefOrDefault("DEVICE_ID", UUID.randomUUID().toString());
            deviceId = UUID.fromString(id);
        }
        return deviceId;
    }

    /**
     * Lazily loads the period start from preferences, storing now as the start on first use. A
     * parse failure leaves startDate null, which makes trySend return early.
     */
    private Date getStartDate()
    {
        if (startDate == null)
        {
            DateFormat fmt = createDateFormat();
            try
            {
                String date = getPrefOrDefault("START_DATE", fmt.format(new Date()));
                startDate = fmt.parse(date);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        return startDate;
    }

    /**
     * Builds the S3 client once, with Cognito credentials for the pool in the region parsed from
     * the pool id.
     */
    private TransferUtility getTransferUtility()
    {
        if (transferUtility == null)
        {
            Regions region = parseRegion(identityPoolId);

            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                    context,
                    identityPoolId,
                    region
            );

            transferUtility = new TransferUtility(new AmazonS3Client(credentialsProvider), context);
            Log.i("AB-Analytics", String.format("s3-digest: region=%s, bucket-id=%s, identity-pool-id=%s, digest-period=%d",
                    region.toString(), bucketId, identityPoolId, digestPeriodMinutes));
        }
        return transferUtility;
    }

    /**
     * Only logs transfer progress, state changes and errors; it does not act on them.
     */
    private class TransferProgressListener implements TransferListener
    {
        /**
         * A label for log lines only.
         */
        private String label;
        public TransferProgressListener(String label)
        {
            this.label = label;
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal)
        {
            Log.i("AB-Analytics", String.format("s3-digest: Transfer: context=%s, id=%d, count=%d, total=%d",
                label, id, bytesCurrent, bytesTotal));
        }

        @Override
        public void onStateChanged(int id, TransferState transferState)
        {
            Log.i("AB-Analytics", String.format("s3-digest: Transfer: context=%s, id=%d, state=%s",
                label, id, transferState.toString()));
        }

        @Override
        public void onError(int id, Exception e)
        {
            Log.i("AB-Analytics", String.format("s3-digest: Transfer: context=%s, id=%d, exc=%s",
                label, id, e.toString()));
        }
    }

    /**
     * Reads the field directly, so getTransferUtility must already have run, as init ensures.
     * Completed transfer records are deleted; every other one is resumed and given a logging
     * listener labelled with its state at that moment.
     */
    private void resumeTransfers()
    {
        List<TransferObserver> pending = transferUtility.getTransfersWithType(TransferType.ANY);
        Log.i("AB-Analytics", String.format("s3-digest: tryResume: size=%d", pending.size()));
        for (TransferObserver item : pending)
        {
            if (item.getState() == TransferState.COMPLETED)
            {
                transferUtility.deleteTransferRecord(item.getId());
            }
            else
            {
                Log.i("AB-Analytics", String.format("s3-digest: id=%d, state=%s",
                        item.getId(), item.getState().toString()));
                transferUtility.resume(item.getId());
                item.setTransferListener(new TransferProgressListener(item.getState().toString()));
            }
        }
    }

    /**
     * queueFile is set together with the queue, as a file in internal storage named after the
     * instance.
     */
    private ObjectQueue<AnalyticsEvent> getEventQueue()
    {
        if (eventQueue == null)
        {
            queueFile = new File(context.getFilesDir(), instanceName + ".s3evt");
            Log.i("AB-Analytics", String.format("s3-digest: queue file=%s", queueFile.getAbsolutePath()));
            eventQueue = createEventQueue(queueFile);
        }
        return eventQueue;
    }

    /**
     * Closes and deletes the queue file and clears both fields, so the next getEventQueue call
     * starts an empty file; does nothing if the queue was never opened.
     */
    private void resetQueue()
    {
        if (eventQueue != null && queueFile != null)
        {
            ((FileObjectQueue<AnalyticsEvent>) eventQueue).close();
            eventQueue = null;
            queueFile.delete();
            queueFile = null;
        }
    }

    /**
     * Queues the first-run event at most once per process and reports whether it did, letting
     * trySend send a digest at once for a new device.
     */
    private Boolean queueFirstRunIfNeeded()
    {
        if (firstRunPending)
        {
            firstRunPending = false;
            enqueueEvent(new FirstRunEvent());
            Log.i("AB-Analytics", "s3-digest: queuing first run event");
            return true;
        }
        return false;
    }

    private void trySend()
    {
        if (startDate == null)
            return;

        Date now = new Date();
        // 60L keeps the product in long: a 1,440-minute period adds 86,400,000 ms to the start.
        Date updateDate = new Date(startDate.getTime() + digestPeriodMinutes * 60L * 1000);
        DateFormat fmt = createDateFormat();

        Boolean queuedFirstRun = queueFirstRunIfNeeded();

        Log.i("AB-Analytics", String.format("s3-digest: trySend start=%s, update=%s, now=%s, period=%d",
            fmt.format(startDate), fmt.format(updateDate), fmt.format(now), digestPeriodMinutes));
        if (now.after(updateDate) || queuedFirstRun)
        {
            // resume any pending transfers
            resumeTransfers();

            // record the session so far and start a new one, unless the session is paused
            trackSession(sessionStart != null);

            // Built after trackSession, so the session just closed is part of this digest.
            DigestPayload payload = buildDigest();
            String contents = payload.json.toString();
            Log.i("AB-Analytics", String.format("s3-digest: trySend eventCount=%d, digest=%s", payload.count, contents));
            // The new period starts now whether or not anything is uploaded, so an empty period is
            // simply skipped.
            setStartDate(now);

            // Only upload a digest when there were events
            if (payload.count > 0)
            {
                File tempFile = writeTempFile(contents);
                if (tempFile != null)
                {
                    String objectId = UUID.randomUUID().toString();
                    // Each digest gets a random object key under the f1/ prefix.
                    String keyName = "f1/" + objectId + ".json";
                    try {
                        getTransferUtility().upload(bucketId, keyName, tempFile).setTransferListener(
                                new TransferProgressListener("UPLOAD"));
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    Log.i("AB-Analytics", String.format("s3-digest: bucket=%s, id=%s", bucketId, objectId));
                    // The upload runs in the background and reads the file later, so the file is
                    // only marked for deletion at exit.
                    tempFile.deleteOnExit();
                }
            }
        }
    }

    /**
     * Each event is removed only after the aggregator has taken it, via peek then remove. On a
     * FileException the queue is reset and an empty payload with count 0 is returned, so nothing
     * is uploaded for that period.
     */
    private DigestPayload buildDigest()
    {
        DigestAggregator aggregator = new DigestAggregator();
        ObjectQueue<AnalyticsEvent> queue = getEventQueue();

        try
        {
            AnalyticsEvent evt;
            while ((evt = queue.peek()) != null)
            {
                aggregator.addEvent(evt);
                queue.remove();
            }
        }
        // a corrupt queue file is discarded together with its events
        catch (FileException ex)
        {
            resetQueue();
            Log.i("AB-Analytics", String.format("s3-digest: queue corrupt: reseting queue"));
            return new DigestPayload(new JSONObject(), 0);
        }

        JSONObject state = new JSONObject();
        addAppInfo(state);
        aggregator.toJson(state);
        return new DigestPayload(state, aggregator.getEventCount());
    }

    public S3DigestAnalytics(Context context)
    {
        this.context = context;
    }

    @Override
    public void onSessionPause()
    {
        // Closes the session without starting a new one, so a digest built by trySend includes it.
        trackSession(false);
        trySend();
        Log.i("AB-Analytics", String.format("s3-digest: onSessionPause"));
    }

    @Override
    public void onUserAdded(AddUserEvent evt)
    {
        enqueueEvent(evt);
        trySend();
        Log.i("AB-Analytics", String.format("s3-digest: addUser: admin=%s", evt.getStringParams().get("addUserAdminId")));
    }

    @Override
    public void onAudioDuration(AudioDurationEvent evt)
    {
        enqueueEvent(evt);
        trySend();
        Log.i("AB-Analytics", String.format("s3-digest: audioDuration: damId=%s chap=%s %s duration=%d",
            evt.getStringParams().get("damId"), evt.getStringParams().get("bookId"),
            evt.getStringParams().get("chapter"),
            evt.getIntParams().get("playDuration").intValue()));
    }

    @Override
    public void onAudioPlay(AudioPlayEvent evt)
    {
        enqueueEvent(evt);
        trySend();
        Log.i("AB-Analytics", String.format("s3-digest: audioPlay: damId=%s chap=%s %s",
                evt.getStringParams().get("damId"), evt.getStringParams().get("bookId"),
                evt.getStringParams().get("chapter")));
    }

    @Override
    public void onScreen(ScreenViewEvent evt)
    {
        enqueueEvent(evt);
        trySend();
        Log.i("AB-Analytics", String.format("s3-digest: screenName=%s", evt.getScreenName()));
    }

    @Override
    public void onShare(ShareAppEvent evt)
    {
        enqueueEvent(evt);
        trySend();
        Log.i("AB-Analytics", String.format("s3-digest: shareApp: type=%s version=%s", evt.getStringParams().get("shareType"), evt.getStringParams().get("shareAppVersion")));
    }

    @Override
    public void init(AnalyticsConfig config)
    {
        sessionStart = new Date();
        instanceName = config.getName();
        identityPoolId = config.getProperties().get("identity-pool-id");
        bucketId = config.getProperties().get("bucket-id");
        // parseInt throws if digest-period-minutes is missing or not a number.
        digestPeriodMinutes = Integer.parseInt(config.getProperties().get("digest-period-minutes"));
        // Must run before getDeviceId below, which stores an id and would make every device look
        // old.
        firstRunPending = isNewDevice();

        // Builds the S3 client and fixes the device id and period start in preferences.
        getTransferUtility();
        getDeviceId();
        getStartDate();
    }

    @Override
    public void onResumeSession()
    {
        // Starts a fresh session; the paused time is never queued as a SessionEvent.
        sessionStart = new Date();
        trySend();
        Log.i("AB-Analytics", String.format("s3-digest: resumeSession"));
    }
}
