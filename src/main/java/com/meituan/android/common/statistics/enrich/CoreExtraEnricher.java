/*
 * Fills an event's enrichment result with the analytics environment's latitude, longitude and
 * launch channel. isEnabled lets the enricher run only while an environment exists, appendFields
 * reads that environment again and writes the three keys, and InstanceHolder keeps one shared
 * instance.
 */
package com.meituan.android.common.statistics.enrich;

import android.content.Context;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.Interface.AbsEnvironment;

import org.json.JSONObject;

/**
 * Adds the environment's extra fields to a core event: latitude, longitude and launch channel.
 */
public final class CoreExtraEnricher extends DataEnricher {

    @Override
    protected final boolean isEnabled() {
        // appendFields calls the environment's getters directly, so a run with no environment is
        // ruled out here.
        return enabled && Statistics.getEnvironment() != null;
    }

    @Override
    protected final void appendFields(Context context, JSONObject originData, JSONObject enricherResult) {
        if (enricherResult == null) return;
        AbsEnvironment env = Statistics.getEnvironment();
        // A failure part way leaves the keys already put and skips the rest; a null environment
        // throws here and is swallowed the same way.
        try {
            enricherResult.put("lat", env.getLat());
            enricherResult.put("lng", env.getLng());
            enricherResult.put("lch", env.getLch());
        } catch (Exception e) {
            // ignore
        }
    }

    static final class InstanceHolder {
        static CoreExtraEnricher instance = new CoreExtraEnricher();
    }
}
