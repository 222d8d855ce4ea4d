/*
 * Reports how many times each bid has been counted by BidBlacklistCounter. The counts go into a
 * "bid_blacklist" array inside the lx_inner_data object that DataEnricher.enrich passes in. Events
 * whose nt is "8" get nothing.
 */
package com.meituan.android.common.statistics.enrich;

import android.content.Context;

import com.meituan.android.common.statistics.datacenter.blacklist.BidBlacklistCounter;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BidBlacklistEnricher extends DataEnricher{

    @Override
    protected final boolean isEnabled() {
        return enabled;
    }

    @Override
    protected final void appendFields(Context context, JSONObject originData, JSONObject enricherResult) {
        if (enricherResult == null) return;

        // nt为"8"时不附加
        String nt = originData.optString("nt");
        if ("8".equals(nt)) {
            return;
        }
        // Counts are read fresh on every event, and a null map adds no field at all.
        Map<String, Integer> map = BidBlacklistCounter.getInstance().getCounts();
        if (map == null) {
            return;
        }
        try {
            JSONArray badEvtArray = new JSONArray();
            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                if (entry != null && entry.getKey() != null && entry.getValue() != null) {
                    String key = entry.getKey();
                    int value = entry.getValue();
                    // Only positive counts become entries, so counts {a=3, b=0} give
                    // [{"bid":"a","num":3}].
                    if (value > 0) {
                        JSONObject badObj = new JSONObject();
                        badObj.put("bid", key);
                        badObj.put("num", value);
                        badEvtArray.put(badObj);
                    }
                }
            }
            // The array is written even when it is empty, as [], as long as the map itself is
            // non-null.
            enricherResult.put("bid_blacklist", badEvtArray);
        } catch (Exception e) {
            // ignore
        }
    }

    // 内部类实现单例
    static final class InstanceHolder {
        static BidBlacklistEnricher instance = new BidBlacklistEnricher();
    }
}
