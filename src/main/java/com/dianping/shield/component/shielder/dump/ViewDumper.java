/*
 * Keeps a rolling window of JSON snapshots of one page's view tree. scheduleDump debounces through
 * a main-thread handler: each call cancels the pending dump and posts it again after dumpInterval,
 * so a dump runs only after that long with no new call. dump checks visibility again, builds the
 * ViewNode JSON, drops the oldest entry beyond maxDumps and tags the new one with an id. paused
 * blocks both methods. reset cancels the pending dump and zeroes the count but keeps the stored
 * dumps.
 */
package com.dianping.shield.component.shielder.dump;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.dianping.shield.component.shielder.base.ReportConfig;
import com.dianping.shield.component.shielder.base.ReportKeys;
import com.dianping.shield.component.shielder.dump.filter.CellInfoFilter;
import com.dianping.shield.component.shielder.dump.filter.NodeInfoFilter;
import com.dianping.shield.component.shielder.dump.node.ViewNode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.collections.CollectionsKt;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewDumper {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final AtomicInteger idGenerator = new AtomicInteger(1);

    /**
     * The target is carried in the runnable so one instance can be cancelled by identity and
     * posted again with a new view.
     */
    private abstract static class DumpRunnable implements Runnable {
        ViewGroup target;
    }

    private final DumpRunnable dumpRunnable = new DumpRunnable() {
        @Override
        public void run() {
            dump(target);
        }
    };
    private String pageKey;
    private final List<JSONObject> dumps = new ArrayList<>();
    private final int maxDumps;
    private final long dumpInterval;
    private NodeInfoFilter filter;
    private int dumpCount = 0;
    private boolean paused;

    public ViewDumper(String pageKey) {
        this.pageKey = pageKey;
        ReportConfig config = ReportConfig.getInstance();
        this.maxDumps = config.getMaxDumpsPerPage();
        this.dumpInterval = config.getDumpsInterval();
        // Only pages sampled as SAMPLE_CELL_INFO get a filter; for all other pages null is passed
        // to toJson.
        if (config.getSampleType(pageKey) == ReportConfig.SAMPLE_CELL_INFO) {
            filter = new CellInfoFilter();
        }
    }

    public void dump(ViewGroup v) {
        if (paused) {
            return;
        }
        if (v != null && v.isShown() && v.getMeasuredHeight() > 0 && v.getMeasuredWidth() > 0) {
            ViewNode viewNode = new ViewNode(v);
            if (!viewNode.isVisibleOnScreen()) {
                return;
            }
            // With the default of 10, the tenth stored dump is removed before the eleventh is
            // added, so the newest 10 remain.
            if (dumps.size() >= maxDumps) {
                dumps.remove(0);
            }
            // Counted before the JSON is stored, so a failed put still raises the count.
            dumpCount++;
            JSONObject viewJson = ViewNode.create(v).toJson(filter);
            JSONObject dump = new JSONObject();
            try {
                dump.put(ReportKeys.KEY_VIEW, viewJson);
                // The counter is static, so ids are unique across every page's dumper and start at
                // 2.
                dump.put(ReportKeys.KEY_ID, idGenerator.incrementAndGet());
                dumps.add(dump);
            } catch (JSONException e) {
                // ignore
            }
        }
    }

    public final void reset() {
        mainHandler.removeCallbacks(dumpRunnable);
        dumpCount = 0;
    }

    public final void scheduleDump(@Nullable ViewGroup v) {
        // Doing the dump's checks here keeps an unusable view from replacing the target of a dump
        // that is already pending; dump checks again when it runs.
        if (v == null || paused || !v.isShown() || v.getMeasuredHeight() <= 0 || v.getMeasuredWidth() <= 0) {
            return;
        }
        ViewNode viewNode = new ViewNode(v);
        if (!viewNode.isVisibleOnScreen()) {
            return;
        }
        mainHandler.removeCallbacks(dumpRunnable);
        dumpRunnable.target = v;
        mainHandler.postDelayed(dumpRunnable, dumpInterval);
    }

    public int getDumpCount() {
        return dumpCount;
    }

    public final @Nullable JSONObject getLastDump() {
        // Null when nothing has been dumped yet.
        JSONObject dump = CollectionsKt.lastOrNull(dumps);
        return dump;
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }
}
