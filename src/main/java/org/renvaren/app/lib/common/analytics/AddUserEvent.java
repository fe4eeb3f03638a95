/*
 * Analytics event that only overrides the event name.
 */
package org.renvaren.app.lib.common.analytics;

public class AddUserEvent
		extends AnalyticsEvent {
	@Override
	public String getEventName() {
		return "ab_add_user";
	}

}
