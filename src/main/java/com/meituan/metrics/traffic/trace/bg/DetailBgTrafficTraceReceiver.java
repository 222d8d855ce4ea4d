package com.meituan.metrics.traffic.trace.bg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meituan.metrics.Metrics;
import com.meituan.metrics.traffic.TrafficBgSysManager;

/**
 * Each process's end of the background traffic broadcasts ("bgTraffic", with its "type"): switches
 * this process's background traces on, saves them, switches them off and saves them (before the
 * report reads them), or switches them off and clears them (back in the foreground).
 */
public class DetailBgTrafficTraceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent == null ? null : intent.getStringExtra("type");
        TrafficBgSysManager manager = TrafficBgSysManager.getInstance();
        if ("enableTrace".equals(type)) {
            manager.setAllTracesEnabled(true);
        } else if ("saveTrace".equals(type)) {
            manager.updateTraces();
        } else if ("disableSaveTrace".equals(type)) {
            manager.setAllTracesEnabled(false);
            // saved here, before the ordered broadcast goes on to the report
            for (BgTrafficTrace trace : manager.getTraces().values()) {
                trace.onDispatcherAttached(Metrics.getInstance().getConfig().getTrafficDispatcher());
            }
        } else if ("disableCleanResetTrace".equals(type)) {
            manager.setAllTracesEnabled(false);
            manager.flushAndReset();
        }
    }
}
