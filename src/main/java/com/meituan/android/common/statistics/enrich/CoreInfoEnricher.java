/*
 * Fills an event's enrichment result with the core identity read from the analytics environment:
 * the device uuid, the user id and the channel. isEnabled lets the enricher run only while an
 * environment exists, appendFields reads that environment again and writes the three keys, and
 * InstanceHolder keeps one shared instance.
 */
package com.meituan.android.common.statistics.enrich;

import android.content.Context;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.Interface.AbsEnvironment;

import org.json.JSONObject;

/**
 * Adds the event's core identity from the analytics environment: device uuid, user id and channel.
 */
public final class CoreInfoEnricher extends DataEnricher {

    @Override
    protected final boolean isEnabled() {
        return enabled && Statistics.getEnvironment() != null;
    }

    @Override
    protected final void appendFields(Context context, JSONObject originData, JSONObject enricherResult) {
        if (enricherResult == null) return;
        AbsEnvironment env = Statistics.getEnvironment();
        // A failure part way leaves the keys already put and skips the rest; a null environment
        // throws here and is swallowed the same way.
        try {
            enricherResult.put("uuid", env.getUUID());
            enricherResult.put("uid", env.getUid());
            enricherResult.put("ch", env.getCh());
        } catch (Exception e) {
            // ignore
        }
    }

    static final class InstanceHolder {
        static CoreInfoEnricher instance = new CoreInfoEnricher();
    }
}
