/*
 * Screen view event carrying a screen name, which can be set directly or with the chaining
 * withScreenName.
 */
package org.renvaren.app.lib.common.analytics;

public class ScreenViewEvent
		extends AnalyticsEvent {
	/**
	 * Kept apart from the string parameters, so getStringParams never includes it.
	 */
	private String screenName;
	@Override
	public String getEventName() {
		return "ab_screen_view";
	}
	public void setScreenName(String value) {
		this.screenName = value;
	}
	public ScreenViewEvent withScreenName(String value) {
		this.setScreenName(value);
		return this;
	}
	public String getScreenName() {
		return this.screenName;
	}
}
