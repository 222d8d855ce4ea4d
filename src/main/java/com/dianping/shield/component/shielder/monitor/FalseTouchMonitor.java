/*
 * Reports a likely accidental tap: a navigation that happens during or shortly after a scroll
 * gesture. handleMotionEvent marks when a finger is down. onScroll sets hasScrolled while a touch
 * is active. Lifting the finger schedules a reset of that flag after delayMillis on the base class
 * handler. If onPageDisappear sees GO_AHEAD or GO_BACK while the flag is still set,
 * reportFalseTouch dumps the page view captured by onViewChange and sends it along with the last
 * touch coordinates.
 */
package com.dianping.shield.component.shielder.monitor;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.dianping.shield.component.shielder.base.MonitorMotionEvent;
import com.dianping.shield.component.shielder.base.ReportConfig;
import com.dianping.shield.component.shielder.dump.ViewDumper;
import com.dianping.shield.component.shielder.dump.ViewDumperManager;
import com.dianping.shield.component.shielder.dump.ViewDumpsReader;
import com.dianping.shield.env.ShieldEnvironment;
import com.dianping.shield.lifecycle.PageDisappearType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public class FalseTouchMonitor extends BaseShieldMonitor {

    private ViewGroup pageView;
    private MonitorMotionEvent lastMotionEvent;
    private boolean hasScrolled;
    private boolean touchDown;

    /**
     * Read once when the monitor is built, so later config changes do not affect an existing
     * instance.
     */
    private final long delayMillis = ReportConfig.getInstance().getFalseTouchCheckThreshold();

    /**
     * Ends the window in which a navigation still counts as following a scroll; posted only after
     * an up or cancel that came after a scroll.
     */
    private final Runnable resetScrollRunnable = new Runnable() {
        @Override
        public void run() {
            hasScrolled = false;
        }
    };

    private static final String FALSE_TOUCH_KEY = "MFFalseTouch";

    public FalseTouchMonitor(String pageName) {
        super(pageName);
    }

    /**
     * Dumps the page view synchronously through the per-page dumper and reads that dump back. It
     * returns without reporting when no page view was captured yet or the dump is null.
     */
    private void reportFalseTouch(float lastRawX, float lastRawY) {

        if (pageView == null) {
            return;
        }

        ViewDumper viewDumper = ViewDumperManager.getDumper(pageName);

        viewDumper.dump(pageView);
        JSONObject jsonObject = viewDumper.getLastDump();

        if (jsonObject == null) {
            return;
        }

        // Works on a copy so the per-report keys "mk", "v", "vdc" and "vp" never land in the
        // shared params map.
        Map<String, String> paramsCopy = new HashMap<>(params);

        // Only the vertical coordinate is passed to the position filter; X is used only in "vp".
        List<Float> location = new ArrayList<>();
        location.add(lastRawY);

        // 设置 Key
        if (!paramsCopy.containsKey("v")) {
            // Only modes 3 and 4 attach tree data; other modes still report with just "vdc" and
            // "vp".
            if (reportMode == 4 || reportMode == 3) {
                try {
                    JSONObject viewInfo = ViewDumpsReader.getViewData(jsonObject);
                    JSONArray vc = viewInfo.optJSONArray("vc");
                    // The result pairs a module key with the filtered child array; a null result
                    // means no "mk" and, in mode 3, no "v" either.
                    Pair<String, JSONArray> result = ViewDumpsReader.filterByPosition(vc, location);
                    if (result != null) {
                        String key = result.first;
                        if (!TextUtils.isEmpty(key)) {
                            paramsCopy.put("mk", key);
                        }
                    }

                    // 根据模式增加树
                    if (reportMode == 4) {
                        paramsCopy.put("v", ViewDumpsReader.getViewData(jsonObject).toString());
                    } else {
                        // Mode 3 copies only the "vr" field and swaps in the filtered children
                        // when there are any, so an empty filter result leaves "v" holding "vr"
                        // alone.
                        JSONObject viewInfoCopy = new JSONObject(viewInfo, new String[]{"vr"});
                        if (result != null) {
                            JSONArray filteredVc = result.second;
                            if (filteredVc != null && filteredVc.length() > 0) {
                                viewInfoCopy.put("vc", filteredVc);
                            }
                            paramsCopy.put("v", viewInfoCopy.toString());
                        }
                    }

                } catch (Throwable e) {
                    ShieldEnvironment.INSTANCE.getLogger().logError(getClass(), "FalseTouchMonitor, VIEW_TREE and ModuleKey error: " + e.getMessage());
                }
            }
        }

        // 设置DumpCount
        paramsCopy.put("vdc", String.valueOf(viewDumper.getDumpCount()));

        // 设置点击坐标
        paramsCopy.put("vp", lastRawX + "-" + lastRawY);

        // 执行上报
        reportMetrics(FALSE_TOUCH_KEY, paramsCopy, CollectionsKt.listOf(1.0f));
    }

    /**
     * Returns true only when the view's context is itself an Activity; any other context, or no
     * captured view, counts as not finishing.
     */
    private boolean isActivityFinishing() {
        if (pageView == null) {
            return false;
        }
        Context context = pageView.getContext();
        if (context instanceof Activity) {
            return ((Activity) context).isFinishing();
        }
        return false;
    }

    @Override
    public void onPageDisappear(@NonNull PageDisappearType disappearType) {
        super.onPageDisappear(disappearType);
        // While finishing, pending callbacks are dropped and nothing is reported; the gesture
        // flags are left as they are.
        if (isActivityFinishing()) {
            handler.removeCallbacksAndMessages(null);
            return;
        }
        MonitorMotionEvent event = lastMotionEvent;
        // 不是跳转上报，不是误点没上报
        if ((disappearType == PageDisappearType.GO_AHEAD || disappearType == PageDisappearType.GO_BACK) && event != null && !TextUtils.isEmpty(pageName) && hasScrolled) {
            reportFalseTouch(event.getRawX(), event.getRawY());
        }
        // Clears all gesture state and any pending reset, so nothing carries over to the page's
        // next appearance.
        hasScrolled = false;
        touchDown = false;
        lastMotionEvent = null;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void handleMotionEvent(@NonNull MonitorMotionEvent motionEvent) {
        super.handleMotionEvent(motionEvent);
        if (!pageVisible) {
            return;
        }
        // Kept for every action, so the reported coordinates are those of the most recent event,
        // usually the final up.
        this.lastMotionEvent = motionEvent;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture keeps a recent scroll and cancels any reset still pending from the
                // previous one, so a tap right after a scroll still counts.
                touchDown = true;
                handler.removeCallbacks(resetScrollRunnable);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchDown = false;
                // Removing first keeps at most one pending reset, so a second lift restarts the
                // countdown instead of stacking another.
                if (hasScrolled) {
                    handler.removeCallbacks(resetScrollRunnable);
                    handler.postDelayed(resetScrollRunnable, delayMillis);
                }
                break;
        }
    }

    @Override
    protected void onScroll(int scrollState) {
        super.onScroll(scrollState);
        if (!pageVisible) {
            return;
        }
        // A scroll counts only while a finger is down and the list is dragging or settling; idle
        // notifications are ignored.
        if (touchDown && scrollState != RecyclerView.SCROLL_STATE_IDLE) {
            hasScrolled = true;
        }
    }

    @Override
    protected void onViewChange(@NonNull ViewGroup pageView) {
        super.onViewChange(pageView);
        if (!pageVisible) {
            return;
        }
        // Each visible view change refreshes the device info from the page context and replaces
        // the stored page view used for dumps.
        putDeviceInfo(pageView.getContext());
        this.pageView = pageView;
    }
}
