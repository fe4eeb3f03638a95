/*
 * An analytics event carrying only the name ab_first_run, queued by the digest analytics for a
 * device with no stored id.
 */
package org.renvaren.app.android.common.analytics.digest;

import org.renvaren.app.lib.common.analytics.AnalyticsEvent;

public class FirstRunEvent extends AnalyticsEvent
{
    @Override
    public String getEventName()
    {
        return "ab_first_run";
    }
}
