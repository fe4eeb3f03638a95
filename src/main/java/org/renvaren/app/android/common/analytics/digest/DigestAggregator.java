/*
 * Folds a stream of analytics events into one summary: total play duration and played chapters per
 * damId, share count, session count and minutes, and whether a first-run event was seen. Callers
 * feed events through addEvent, which dispatches by type and ignores any other kind, then call
 * toJson to add the summary to a JSON object. eventCount counts only events that contributed, so a
 * caller can tell an empty digest apart. A first-run event switches the output to a single
 * firstRun flag.
 */
package org.renvaren.app.android.common.analytics.digest;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvaren.app.lib.common.analytics.AnalyticsEvent;
import org.renvaren.app.lib.common.analytics.AudioDurationEvent;
import org.renvaren.app.lib.common.analytics.SessionEvent;
import org.renvaren.app.lib.common.analytics.ShareAppEvent;

public class DigestAggregator
{
    /**
     * Raw playDuration sums keyed by damId; toJson turns them into minutes with the same +30, /60
     * rounding used for sessions.
     */
    private HashMap<String, Integer> damPlayDurations = new HashMap<>();
    /**
     * "book chapter" labels per damId in arrival order; repeats are kept.
     */
    private HashMap<String, List<String>> damChapters = new HashMap<>();
    private int shareCount = 0;
    private int sessionCount = 0;
    private int sessionMinutes = 0;
    private int eventCount = 0;
    private boolean isFirstRun = false;
    private Date lastSessionEnd = null;

    private void addToCount(HashMap<String, Integer> state, String key, int addend)
    {
        Integer val = state.get(key);
        if (val == null)
            val = addend;
        else
            val += addend;

        state.put(key, val);
    }

    private void addToChapters(HashMap<String, List<String>> state, String key, String chapter)
    {
        List<String> chapters = state.get(key);
        if (chapters == null)
        {
            chapters = new ArrayList<String>();
            state.put(key, chapters);
        }
        chapters.add(chapter);
    }

    /**
     * Counting it makes a digest that holds only this event non-empty.
     */
    private void onFirstRun(FirstRunEvent event)
    {
        // we only care that it happened
        eventCount++;
        isFirstRun = true;
    }

    /**
     * Events without playDuration are ignored entirely; a missing damId is grouped under
     * "unknown". A chapter label is recorded only when both bookId and chapter are present, so a
     * damId can have a duration but no chapters.
     */
    private void onAudioDuration(AudioDurationEvent event)
    {
        String damId = event.getStringParams().get("damId");
        if (damId == null)
            damId = "unknown";
        Integer duration = event.getIntParams().get("playDuration");
        if (duration != null)
        {
            addToCount(damPlayDurations, damId, duration);
            eventCount++;
            String book = event.getStringParams().get("bookId");
            String chapter = event.getStringParams().get("chapter");
            if (book != null && chapter != null)
            {
                addToChapters(damChapters, damId, book + " " + chapter);
            }
        }
    }

    private void onSession(SessionEvent event)
    {
        Integer duration = event.getIntParams().get("sessionDuration");
        if (duration != null)
        {
            final int roundMinutes = 30;
            // Rounds to the nearest minute with halves going up: 89 gives (89+30)/60 = 1, 90 gives
            // 2, and 29 gives 0, so sessions under 30 seconds are dropped by the check below.
            int minutes = (duration + roundMinutes) / 60;
            Log.i("AB-Analytics", String.format("FcbhDigest: sessionSecs: %d", duration));

            if (minutes > 0)
            {
                sessionMinutes += minutes;
                // A session starting within a minute of the previous one's end is counted as the same session
                final int grace = 60 * 1000;
                // If this session began less than 60,000 ms after the previous one ended, the
                // decrements cancel the increments below, so both count as one session while their
                // minutes still add up.
                if (lastSessionEnd != null
                        && (new Date(Long.parseLong(event.getStringParams().get("sessionStart"))).getTime()
                        - lastSessionEnd.getTime()) < grace)
                {
                    sessionCount--;
                    eventCount--;
                }
                sessionCount++;
                eventCount++;
                lastSessionEnd = new Date(Long.parseLong(event.getStringParams().get("sessionEnd")));
            }
        }
    }

    private void onShare(ShareAppEvent event)
    {
        String shareType = event.getStringParams().get("shareType");
        if (shareType != null)
        {
            shareCount++;
            eventCount++;
        }
    }

    public int getEventCount()
    {
        return eventCount;
    }

    /**
     * With the first-run flag set only firstRun is written and all other totals are left out.
     * Otherwise dams holds one object per damId with its rounded minutes and chapter list.
     */
    JSONObject toJson(JSONObject json)
    {
        try
        {
            if (isFirstRun) {
                json.put("firstRun", true);
            } else {
                json.put("sessions", sessionCount);
                json.put("sessionMins", sessionMinutes);
                json.put("shares", shareCount);

                final int roundMinutes = 30;
                JSONArray jsonDams = new JSONArray();
                for (String damId : damPlayDurations.keySet())
                {
                    // For example 150 summed seconds give (150+30)/60 = 3 minutes.
                    int minutes = (damPlayDurations.get(damId) + roundMinutes) / 60;
                    List<String> chapters = damChapters.get(damId);
                    jsonDams.put(
                            new JSONObject()
                                    .put("damid", damId)
                                    .put("playMins", minutes)
                                    .put("chaps", new JSONArray(chapters)));
                }
                json.put("dams", jsonDams);
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return json;
    }

    public void addEvent(AnalyticsEvent event)
    {
        if (event instanceof AudioDurationEvent)
        {
            onAudioDuration((AudioDurationEvent)event);
        }
        else if (event instanceof SessionEvent)
        {
            onSession((SessionEvent)event);
        }
        else if (event instanceof ShareAppEvent)
        {
            onShare((ShareAppEvent)event);
        }
        else if (event instanceof FirstRunEvent)
        {
            onFirstRun((FirstRunEvent)event);
        }
    }
}
