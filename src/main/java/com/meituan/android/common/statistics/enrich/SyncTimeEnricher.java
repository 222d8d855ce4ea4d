/*
 * Adds rtm, the synced current time, and echoes an event's stm_sync flag inside lx_inner_data.
 * preProcess takes the flag off the event and holds it on the singleton for isEnabled and
 * appendFields. reset then clears it, so those steps must run in that order within one enrich
 * call.
 */
package com.meituan.android.common.statistics.enrich;

import android.content.Context;

import com.meituan.android.common.statistics.utils.SyncTimeUtil;

import org.json.JSONObject;

public final class SyncTimeEnricher extends DataEnricher{

    private boolean stmSync = false;

    @Override
    protected final void preProcess(JSONObject eventOriginData) {
        try {
            if (eventOriginData != null && eventOriginData.has("stm_sync")) {
                // The key is removed before the cast, so a non-boolean value is still stripped and
                // the flag stays false.
                stmSync = (boolean) eventOriginData.remove("stm_sync");
            }
        } catch (Exception e) {
            // ignore
        }
    }


    @Override
    protected final void appendFields(Context context, JSONObject originData, JSONObject enricherResult) {
        if (enricherResult == null) return;
        try {
            // 时间已同步时附加rtm
            if (SyncTimeUtil.isSynced()) {
                enricherResult.put("rtm", SyncTimeUtil.currentTime());
            }
            if (Boolean.TRUE.equals(stmSync)) {
                enricherResult.put("stm_sync", true);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public final boolean isEnabled() {
        // Runs when either the clock is synced or the event carried stm_sync as true.
        return enabled && (SyncTimeUtil.isSynced() || stmSync);
    }

    public static SyncTimeEnricher getInstance() {
        return  SyncTimeEnricher.InstanceHolder.instance;
    }


    // 内部类实现单例
    static final class InstanceHolder {
        static SyncTimeEnricher instance = new SyncTimeEnricher();
    }

    @Override
    protected final void reset() {
        stmSync = false;
    }
}
