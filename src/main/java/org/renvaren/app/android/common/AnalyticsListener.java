/*
 * Contract for one analytics service. The common AppState keeps a list of these and passes each
 * recorded event, and each session pause or resume, to every one of them in the order they were
 * added.
 */
package org.renvaren.app.android.common;

import org.renvaren.app.lib.common.analytics.AddUserEvent;
import org.renvaren.app.lib.common.analytics.AudioDurationEvent;
import org.renvaren.app.lib.common.analytics.AudioPlayEvent;
import org.renvaren.app.lib.common.analytics.ScreenViewEvent;
import org.renvaren.app.lib.common.analytics.ShareAppEvent;
import org.renvaren.app.lib.common.data.AnalyticsConfig;

/**
 * An analytics service: set up once with its config, then told of sessions and events.
 */
public interface AnalyticsListener {
    void init(AnalyticsConfig config);

    /**
     * Called by AppState.pauseSession when the app leaves the front; onResumeSession is its pair.
     */
    void onSessionPause();

    void onResumeSession();

    void onUserAdded(AddUserEvent event);

    void onAudioDuration(AudioDurationEvent event);

    void onAudioPlay(AudioPlayEvent event);

    void onScreen(ScreenViewEvent event);

    void onShare(ShareAppEvent event);
}
