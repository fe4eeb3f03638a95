package org.renvaren.app.lib.common.analytics;

/**
 * A finished usage session: "sessionDuration" in seconds, "sessionStart" and "sessionEnd" in
 * epoch milliseconds.
 */
public class SessionEvent
		extends AnalyticsEvent {
	@Override
	public String getEventName() {
		// The same fixed name for every session.
		return "ab_session";
	}
}
