/*
 * Moves an event's top-level cid_quality value into its lx_inner_data object.
 */
package com.meituan.android.common.statistics.enrich;

import android.content.Context;

import org.json.JSONObject;

public final class CidQualityEnricher extends DataEnricher {

    @Override
    protected final boolean isEnabled() {
        return enabled;
    }

    @Override
    protected final void appendFields(Context context, JSONObject originData, JSONObject enricherResult) {

        if (enricherResult == null) return;
        if (originData != null) {
            try {
                // optInt yields 0 when the field is missing or not numeric, so the result always
                // carries cid_quality once this line runs.
                enricherResult.put("cid_quality", originData.optInt("cid_quality"));
                // The field is removed only while the enricher is enabled, because enrich calls
                // appendFields only then.
                originData.remove("cid_quality");
            } catch (Exception e) {
                //ignore
            }
        }
    }

    // 内部类实现单例
    static final class InstanceHolder {
        static CidQualityEnricher instance = new CidQualityEnricher();
    }
}
