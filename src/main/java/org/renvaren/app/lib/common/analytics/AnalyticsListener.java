/*
 * Callbacks a dispatcher invokes for session start and stop, with one onEvent overload per event
 * type.
 */
package org.renvaren.app.lib.common.analytics;

public interface AnalyticsListener {
    void onStart();

    void onStop();

    // build-in event
    void onEvent(AddUserEvent event);

    void onEvent(AudioPlayEvent event);

    void onEvent(ShareAppEvent event);

    void onEvent(ScreenViewEvent event);

    void onEvent(AudioDurationEvent event);

}
