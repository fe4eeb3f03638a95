package org.renvaren.app.android.common;

import java.util.Calendar;

import org.renvaren.app.lib.common.analytics.AudioDurationEvent;
import org.renvaren.app.lib.common.analytics.AudioPlayEvent;

/**
 * Timer to time usage
 */
public class UsageTimer {

    private AppState app;
    /** Time when started */
    private long startTime = 0;
    /** Event that reports the duration */
    private AudioDurationEvent reporter;
    /** Event reported when the timer starts */
    private AudioPlayEvent tracker;

    /**
     * Create a usage timer for the given app
     * @param app the app
     */
    public UsageTimer(AppState app) {
        this.app = app;
        this.tracker = new AudioPlayEvent();
        this.reporter = new AudioDurationEvent();
    }

    /**
     * Report the duration to the app
     * @param duration time in seconds
     */
    private void logDuration(int duration) {
        reporter.putInt("playDuration", duration);
        app.recordDuration(reporter);
    }

    /**
     * Report the tracker to the app
     */
    private void reportTracker() {
        app.recordPlay(tracker);
    }

    /**
     * Change the duration reporter
     * @param reporter change to this
     */
    public UsageTimer setReporter(AudioDurationEvent reporter) {
        this.reporter = reporter;
        return this;
    }

    /**
     * Change the tracker reported on start
     * @param tracker change to this
     */
    public UsageTimer setTracker(AudioPlayEvent tracker) {
        this.tracker = tracker;
        return this;
    }

    /**
     * Start the timer
     */
    public void start() {
        // Starting again before a stop restarts the clock, and the earlier span is never logged.
        // Each start reports the play event at once.
        startTime = Calendar.getInstance().getTimeInMillis();
        reportTracker();
    }

    public void stop() {
        int duration;
        long stopTime = Calendar.getInstance().getTimeInMillis();
        // A stop with no start before it (startTime 0) gives a duration of 0, so nothing is
        // logged.
        if (startTime == 0) {
            duration = (int)startTime;
        } else {
            // Rounds to the nearest second: 1499 ms gives 1 and 1500 ms gives 2. Anything under
            // 500 ms gives 0 and is not logged.
            duration = (int)((stopTime - startTime + 500) / 1000);
        }
        // The reset means onPause followed by onStop or onDestroy logs the span only once.
        startTime = 0;
        if (duration > 0) {
            logDuration(duration);
        }
    }

    public void onResume()
    {
        start();
    }

    public void onPause()
    {
        stop();
    }
    public void onStop()
    {
        stop();
    }

    public void onDestroy()
    {
        stop();
    }
}
