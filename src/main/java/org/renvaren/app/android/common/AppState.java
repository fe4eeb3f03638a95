package org.renvaren.app.android.common;

import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.lib.common.analytics.AddUserEvent;
import org.renvaren.app.lib.common.analytics.AudioDurationEvent;
import org.renvaren.app.lib.common.analytics.AudioPlayEvent;
import org.renvaren.app.lib.common.analytics.ScreenViewEvent;
import org.renvaren.app.lib.common.analytics.ShareAppEvent;

/**
 * Top level app wrapper: hands the app's analytics events and usage sessions to the listeners
 * added to it.
 */
public class AppState {
    /**
     * Listeners are told in the order they were added; one added twice hears each call twice. None
     * is ever removed.
     */
    private final List<AnalyticsListener> listeners = new ArrayList<>();

    public void addListener(AnalyticsListener listener) {
        listeners.add(listener);
    }

    public void recordDuration(AudioDurationEvent event) {
        for (AnalyticsListener listener : listeners)
            listener.onAudioDuration(event);
    }

    public void recordPlay(AudioPlayEvent event) {
        for (AnalyticsListener listener : listeners)
            listener.onAudioPlay(event);
    }

    /**
     * The trackEvent overloads are chosen by the static type of the event passed.
     */
    public void trackEvent(AddUserEvent event) {
        for (AnalyticsListener listener : listeners)
            listener.onUserAdded(event);
    }

    public void trackEvent(ShareAppEvent event) {
        for (AnalyticsListener listener : listeners)
            listener.onShare(event);
    }

    public void trackEvent(ScreenViewEvent event) {
        for (AnalyticsListener listener : listeners)
            listener.onScreen(event);
    }

    /** The app comes to the front: a usage session starts. */
    public void resumeSession() {
        // Called from the host when the app comes to the front, so each listener can start timing
        // a session.
        for (AnalyticsListener listener : listeners)
            listener.onResumeSession();
    }

    /** The app leaves the front: the usage session ends. */
    public void pauseSession() {
        for (AnalyticsListener listener : listeners)
            listener.onSessionPause();
    }
}
