/*
 * Analytics event that only overrides the event name.
 */
package org.renvaren.app.lib.common.analytics;

public class ShareAppEvent extends AnalyticsEvent
{
	@Override
	public String getEventName()
	{
		return "ab_share_app";
	}
}
