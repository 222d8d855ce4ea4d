/*
 * Common base for page monitors. onEvent is the single entry point for view changes, motion events
 * and scroll states. It checks the sampling mode and a start gate, then sends each event to an
 * overridable hook. Motion events are grouped into streams that open on ACTION_DOWN and close on
 * ACTION_UP or ACTION_CANCEL. Subclasses get onStreamStarted and onStreamEnded for each stream.
 * reportMetrics turns a value list and tag map into one ShieldMetricsData send, and adjusts the
 * tags by mode and page URL.
 */
package com.dianping.shield.component.shielder.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dianping.shield.component.shielder.base.MonitorMotionEvent;
import com.dianping.shield.component.shielder.base.MonitorMotionEventStream;
import com.dianping.shield.component.shielder.base.ReportConfig;
import com.dianping.shield.component.shielder.utils.BundleUtils;
import com.dianping.shield.lifecycle.PageAppearType;
import com.dianping.shield.lifecycle.PageDisappearType;
import com.dianping.shield.monitor.ShieldMetricsData;
import com.dianping.util.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseShieldMonitor implements ShieldMonitor {
    /**
     * Initial state for monitors that start on the first motion event.
     */
    protected static final int STATE_UNSET = -2;
    /**
     * Initial state for monitors that start when the page appears.
     */
    protected static final int STATE_APPEARED = -1;

    protected final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read once per page name from ReportConfig. Mode 1 blocks events unless isSkipped is true,
     * and always blocks reporting. Mode 2 blanks a "v" tag.
     */
    protected final int reportMode;
    /**
     * Shared tags that describe the device and page. putDeviceInfo fills them once.
     */
    protected final Map<String, String> params = new HashMap<>();
    protected String bundleName;
    protected String pageName;
    protected String pageUrl = "";
    protected boolean pageVisible = false;
    /**
     * Once true it is not reset by any code here, so the start gate is passed only once per
     * monitor.
     */
    protected boolean started = false;
    private MonitorMotionEventStream currentStream;

    public BaseShieldMonitor(String pageName) {
        this.pageName = pageName;
        this.bundleName = BundleUtils.getBundleName(pageName);
        this.reportMode = ReportConfig.getInstance().getSampleType(pageName);
    }

    @Override
    public final void onEvent(@NonNull ShieldMonitorEvent type, @Nullable Object obj) {
        // In mode 1 events get through only when isSkipped returns true.
        if (reportMode == 1 && !isSkipped()) {
            return;
        }
        if (!started) {
            // With STATE_UNSET the first motion event both starts the monitor and is handled
            // below. Every event before it is dropped.
            if (getInitialState() == STATE_UNSET && type.equals(ShieldMonitorEvent.ON_MOTION_EVENT)) {
                started = true;
            } else {
                return;
            }
        }
        switch (type) {
            case ON_VIEW_CHANGE: {
                if (obj instanceof ViewGroup) {
                    onViewChange((ViewGroup) obj);
                }
                break;
            }
            case ON_MOTION_EVENT: {
                if (obj instanceof MonitorMotionEvent) {
                    handleMotionEvent(((MonitorMotionEvent) obj));
                }
                break;
            }
            case ON_SCROLL: {
                if (obj instanceof Integer) {
                    onScroll((Integer) obj);
                }
                break;
            }
        }
    }

    protected void onScroll(int state) {
    }

    protected void onViewChange(@NonNull ViewGroup rootView) {
    }

    protected void putDeviceInfo(Context context) {
        if (context == null) {
            return;
        }
        // Filled only while the map is empty, so the first call's context wins. "ppd" holds the
        // pixel count of 1 dp.
        if (!params.isEmpty()) {
            return;
        }
        params.put("ppd", String.valueOf(ViewUtils.dpToPx(context, 1.0f)));
        params.put("sw", String.valueOf(ViewUtils.getScreenWidth(context)));
        params.put("sh", String.valueOf(ViewUtils.getScreenHeight(context)));
        params.put("p", pageName);
    }

    protected void handleMotionEvent(@NonNull MonitorMotionEvent event) {
        if (pageVisible) {
            event.setExtra(pageName);
        }
        int eventType = event.getAction();
        // Each ACTION_DOWN starts a new stream and replaces the previous one.
        if (eventType == MotionEvent.ACTION_DOWN) {
            currentStream = MonitorMotionEventStream.start(event);
            onStreamStarted(currentStream);
        } else if (eventType == MotionEvent.ACTION_UP || eventType == MotionEvent.ACTION_CANCEL) {
            if (currentStream != null) {
                currentStream.onMotionEvent(event);
                onStreamEnded(currentStream);
            }
        } else {
            // Moves and other actions extend the current stream only if one exists.
            if (currentStream != null) {
                currentStream.addEvent(event);
            }
        }

    }

    protected void onStreamEnded(@NonNull MonitorMotionEventStream stream) {
    }

    protected void onStreamStarted(@NonNull MonitorMotionEventStream stream) {
    }

    protected final void reportMetrics(@NonNull String key, @Nullable Map<String, String> params, @NonNull List<Float> values) {
        // Mode 1 never sends metrics.
        if (reportMode == 1) {
            return;
        }
        if (params != null) {
            // The caller's map is changed in place: "v" is blanked in mode 2 and "purl" is added
            // when a page URL is set.
            if (params.containsKey("v") && reportMode == 2) {
                params.put("v", "");
            }
            if (!TextUtils.isEmpty(pageUrl)) {
                params.put("purl", pageUrl);
            }
        }
        ShieldMetricsData data = ShieldMetricsData.newInstance();
        data.addValues(key, values);
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                data.addTag(entry.getKey(), entry.getValue());
            }
        }
        data.send();
    }

    @Override
    public void onPageAppear(@NonNull PageAppearType type) {
        // With STATE_APPEARED, page appearance is what opens the start gate in onEvent.
        pageVisible = true;
        if (getInitialState() == STATE_APPEARED) {
            started = true;
        }
    }

    @Override
    public void onPageDisappear(@NonNull PageDisappearType type) {
        pageVisible = false;
    }

    /**
     * Subclasses override this to choose which path sets started.
     */
    protected int getInitialState() {
        return STATE_UNSET;
    }

    /**
     * Only matters in mode 1, where true lets events reach the hooks.
     */
    protected boolean isSkipped() {
        return false;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    protected final void log(String message) {
        Log.d("Shielder", message);
    }

}
