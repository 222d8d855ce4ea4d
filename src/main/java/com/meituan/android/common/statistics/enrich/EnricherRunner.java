/*
 * Static entry points that run fixed sequences of singleton enrichers over an event's JSON. Cached
 * events get only the sync-time enricher, while preProcessAll and preProcessCore each apply their
 * own list in the order written.
 */
package com.meituan.android.common.statistics.enrich;

import android.content.Context;

import com.meituan.android.common.statistics.cache.ICacheHandler;
import com.meituan.android.common.statistics.utils.SyncTimeUtil;

import java.util.List;

import org.json.JSONObject;

public final class EnricherRunner {

    public static void enrichCachedEvents(Context context, List<ICacheHandler.CachedEvent> events) {
        if (events == null || events.size() == 0) {
            return;
        }
        try {
            long tt = SyncTimeUtil.currentTime();
            // One shared try covers the whole loop, so an exception on one event, such as a null
            // entry, stops the rest of the batch.
            for (ICacheHandler.CachedEvent event : events) {
                SyncTimeEnricher.InstanceHolder.instance.enrich(context, event.getData(),
                        event.getExtension(), tt);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public static void preProcessAll(Context context, JSONObject eventOriginData) {
        try {
            // CidQualityEnricher runs first and strips cid_quality from the top level. The
            // enrichers after it write into the same lx_inner_data object, so a later put of an
            // existing key, for example an extra named seq, replaces the earlier value.
            CidQualityEnricher.InstanceHolder.instance.enrich(context, eventOriginData, null, SyncTimeUtil.currentTime());
            CustomFieldEnricher.getInstance().enrich(context, eventOriginData, null, SyncTimeUtil.currentTime());
            ExtensionFieldEnricher.getInstance().enrich(context, eventOriginData, null, SyncTimeUtil.currentTime());
            BidBlacklistEnricher.InstanceHolder.instance.enrich(context, eventOriginData, null, SyncTimeUtil.currentTime());
            // Runs last in the list. An exception escaping any enricher above skips every one
            // after it, including this one.
            SequenceEnricher.InstanceHolder.instance.enrich(context, eventOriginData, null, SyncTimeUtil.currentTime());
        } catch (Exception e) {
            // ignore
        }
    }

    public static void preProcessCore(Context context, JSONObject eventOriginData) {
        try {
            CoreInfoEnricher.InstanceHolder.instance.enrich(context, eventOriginData, null, SyncTimeUtil.currentTime());
            CoreExtraEnricher.InstanceHolder.instance.enrich(context, eventOriginData, null, SyncTimeUtil.currentTime());
        } catch (Exception e) {
            // ignore
        }
    }
}
