package org.renvaren.app.lib.common.analytics;

/**
 * Receives session start and stop and one callback per event type.
 */
public interface AnalyticsListener {
    void onStart();

    void onStop();

    // build-in event
    void onEvent(AddUserEvent pageEvent);

    void onEvent(AudioPlayEvent pageEvent);

    void onEvent(ShareAppEvent pageEvent);

    void onEvent(ScreenViewEvent pageEvent);

    void onEvent(AudioDurationEvent pageEvent);

}
