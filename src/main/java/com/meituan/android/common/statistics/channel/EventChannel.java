/*
 * Declares the event side of a statistics channel: session, parameter and common-parameter lookup;
 * logging of generic, page, model and custom events; reporting of a queue of
 * EventCache.CachedEvent; and checks for enabled channels and blocked cids.
 */
package com.meituan.android.common.statistics.channel;

import androidx.annotation.NonNull;

import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.common.statistics.entity.EventName;

import java.util.Map;
import java.util.Queue;

import org.json.JSONObject;

public interface EventChannel {

    public String getSessionId();


    public String getParam(String paramName);


    public void logEventInfo(final String uri, final EventInfo eventInfo);


    public void logEvent(final String uri, final EventName eventName, final Map<String, Object> eventParams, final String categoryId, final String businessId, final String eventCid, final String reportType, final String transactionId);


    public void logPageEvent(final String pageUri, final String pageCid, final Map<String, Object> pageParams );


    public void logPageEventWithBid(@NonNull final String pageUri, final String pageCid, final Map<String, Object> pageParams, final String pageBid);


    /**
     * This variant takes an extra string and an int level alongside the page parameters, and the
     * sampled variant below takes a disableFloat flag instead.
     */
    public void logPageEventWithLevel(final String pageUri, final String pageCid, final Map<String, Object> pageParams, final String pageDnu, final int pageLevel);


    public void logPageEventSampled(@NonNull final String pageUri, final String pageCid, final Map<String, Object> pageParams, final String pageDnu, final boolean disableFloat);


    public void logCustomEvent(@NonNull final String options, final Map<String, Object> extraInfo);


    /**
     * Takes the queue type that EventCache.drainEvents returns, along with a separate JSON object
     * and a clearUUID flag.
     */
    public void reportCacheEventList(final Queue<EventCache.CachedEvent> cachedEventQueue, final JSONObject cachedImgJsons, final boolean clearUUID);


    public boolean isChannelEnabled(final String channel, final String provider);


    public long getTimestamp();


    public void logModelEventWithLevel(@NonNull final String uri, final String cid, final Map<String, Object> options, final String dnu, final int dnuLevel);


    public void logModelEventSampled(@NonNull final String uri, final String cid, final Map<String, Object> options, final String dnu, final boolean disableFloat);


    /**
     * Takes a cid and returns whether it is blocked.
     */
    public boolean isBlocked(final String cid);


    public Map<String, String> getCommonParams();


    public void writeModelEdit(final String pageUri, final String pageCid, final Map<String, Object> pageParams, final String pageBid, final boolean enableImage);
}
