/*
 * Analytics event that only overrides the event name.
 */
package org.renvaren.app.lib.common.analytics;

public class AudioPlayEvent
		extends AnalyticsEvent
{
	@Override
	public String getEventName()
	{
		return "ab_audio_play";
	}

}
