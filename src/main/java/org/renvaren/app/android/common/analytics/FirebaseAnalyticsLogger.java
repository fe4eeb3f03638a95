/*
 * Sends the app's analytics events to Firebase Analytics. init must run first, because it gets the
 * FirebaseAnalytics instance that every event handler uses. Each event handler builds a fresh
 * Bundle. It copies the shared book, chapter and position keys from the event's string map, adds
 * the keys specific to that event, logs the bundle under the event's own name and writes the same
 * bundle to the Android log. Session pause and resume only write to the Android log and send
 * nothing to Firebase.
 */
package org.renvaren.app.android.common.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

import org.renvaren.app.android.common.AnalyticsListener;
import org.renvaren.app.lib.common.analytics.AnalyticsEvent;
import org.renvaren.app.lib.common.analytics.AudioDurationEvent;
import org.renvaren.app.lib.common.analytics.AudioPlayEvent;
import org.renvaren.app.lib.common.analytics.ScreenViewEvent;
import org.renvaren.app.lib.common.analytics.ShareAppEvent;
import org.renvaren.app.lib.common.data.AnalyticsConfig;
import org.renvaren.app.lib.common.util.StringUtil;

public class FirebaseAnalyticsLogger implements AnalyticsListener
{
    /**
     * Null until init() runs. Every log method uses it, so init must be called before
     * any event is logged.
     */
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Kept only so init can pass it to FirebaseAnalytics.getInstance.
     */
    private Context context;

    public FirebaseAnalyticsLogger(Context context) {
        this.context = context;
    }

    /**
     * Values that fail StringUtil.isNotEmpty are left out, so the bundle has no entry for that key
     * rather than an empty one.
     */
    private void putIfNotEmpty(Bundle bundle, String key, String value)
    {
        if (StringUtil.isNotEmpty(value))
            bundle.putString(key, value);
    }

    /**
     * The same key names both the map entry and the bundle entry. A key absent from the map gives
     * null from Map.get, which putIfNotEmpty then skips.
     */
    private void putFromMap(Bundle bundle, String key, Map<String, String> map)
    {
        putIfNotEmpty(bundle, key, map.get(key));
    }

    /**
     * Every event carries these three keys whenever the event's string map holds non-empty values
     * for them.
     */
    private void putCommonParams(Bundle bundle, AnalyticsEvent event)
    {
        putEventParam(bundle, event, "bookCol");
        putEventParam(bundle, event, "bookId");
        putEventParam(bundle, event, "chapter");
    }

    private void putEventParam(Bundle bundle, AnalyticsEvent event, String key)
    {
        putFromMap(bundle, key, event.getStringParams());
    }

    @Override
    public void onSessionPause()
    {
        // Nothing is sent to Firebase here; the pause is only written to the device log.
        Log.i("AB-Analytics","fb-analytics: onSessionPause");
    }

    @Override
    public void onUserAdded(org.renvaren.app.lib.common.analytics.AddUserEvent event)
    {
        String eventName = event.getEventName();

        Bundle bundle = new Bundle();
        putCommonParams(bundle, event);
        putFromMap(bundle, "addUserAppName", event.getStringParams());
        putFromMap(bundle, "addUserAppVersion", event.getStringParams());
        putFromMap(bundle, "addUserAdminId", event.getStringParams());
        // Throws NullPointerException if init has not run, since firebaseAnalytics is still null.
        firebaseAnalytics.logEvent(eventName, bundle);

        Log.i("AB-Analytics", String.format("fb-analytics: %s: %s", eventName, bundle.toString()));
    }

    @Override
    public void onAudioDuration(AudioDurationEvent event)
    {
        String eventName = event.getEventName();

        Bundle bundle = new Bundle();
        putCommonParams(bundle, event);
        putFromMap(bundle, "damId", event.getStringParams());
        // The Integer from the map is unboxed for putInt, so an event without a "playDuration"
        // entry throws NullPointerException here.
        bundle.putInt("playDuration", event.getIntParams().get("playDuration"));
        firebaseAnalytics.logEvent(eventName, bundle);

        Log.i("AB-Analytics", String.format("fb-analytics: %s: %s", eventName, bundle.toString()));
    }

    @Override
    public void onAudioPlay(AudioPlayEvent event)
    {
        String eventName = event.getEventName();

        Bundle bundle = new Bundle();
        putCommonParams(bundle, event);
        putFromMap(bundle, "damId", event.getStringParams());
        firebaseAnalytics.logEvent(eventName, bundle);

        Log.i("AB-Analytics", String.format("fb-analytics: %s: %s", eventName, bundle.toString()));
    }

    @Override
    public void onScreen(ScreenViewEvent event)
    {
        String eventName = event.getEventName();

        Bundle bundle = new Bundle();
        putCommonParams(bundle, event);
        // Unlike the other keys, the screen name comes from the event's getter rather than its
        // string map.
        putIfNotEmpty(bundle, "screenName", event.getScreenName());
        firebaseAnalytics.logEvent(eventName, bundle);

        Log.i("AB-Analytics", String.format("fb-analytics: %s: %s", eventName, bundle.toString()));
    }

    @Override
    public void onShare(ShareAppEvent event)
    {
        String eventName = event.getEventName();

        Bundle bundle = new Bundle();
        putCommonParams(bundle, event);
        putFromMap(bundle, "shareType", event.getStringParams());
        putFromMap(bundle, "shareAppName", event.getStringParams());
        putFromMap(bundle, "shareAppVersion", event.getStringParams());
        firebaseAnalytics.logEvent(eventName, bundle);

        Log.i("AB-Analytics", String.format("fb-analytics: %s: %s", eventName, bundle.toString()));
    }

    /**
     * The config argument is not read; only the stored context is used.
     */
    @Override
    public void init(AnalyticsConfig config)
    {
        // Obtain the FirebaseAnalytics instance
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Log.i("AB-Analytics","fb-analytics: onInitialise");
    }

    @Override
    public void onResumeSession()
    {
        // Like onSessionPause, this only writes to the device log.
        Log.i("AB-Analytics","fb-analytics: resumeSession");
    }
}
