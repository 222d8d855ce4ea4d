/*
 * Detects taps that get no visible response and reports them when the user leaves the page
 * backwards. A tap stream is dropped as answered if the view changes before it completes. If it
 * completes while the page is visible, it waits on a stack. On each view change, and when the page
 * is left, the stack is drained. Streams that ended more than TIMEOUT_MS earlier count as
 * unanswered and are recorded against the id of the latest view dump. Other streams are discarded.
 * On GO_BACK, every recorded dump entry is reported, but only if the total unanswered count has
 * reached the configured threshold.
 */
package com.dianping.shield.component.shielder.monitor;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.dianping.shield.component.shielder.base.MonitorMotionEvent;
import com.dianping.shield.component.shielder.base.MonitorMotionEventStream;
import com.dianping.shield.component.shielder.base.ReportConfig;
import com.dianping.shield.component.shielder.dump.ViewDumperManager;
import com.dianping.shield.component.shielder.dump.ViewDumpsReader;
import com.dianping.shield.env.ShieldEnvironment;
import com.dianping.shield.lifecycle.PageDisappearType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import kotlin.collections.CollectionsKt;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects taps that were not followed by a view change in time
 * and reports them when the page is left.
 */
public class ClickNotResponseMonitor extends BaseShieldMonitor {

    /**
     * A completed stream still on the stack this many milliseconds after its last event counts as
     * not responded.
     */
    private static final long TIMEOUT_MS = 1000L;
    private static final String CLICK_NOT_RESPONSE_KEY = "MFClickNotResponse";
    /**
     * Completed streams waiting for the next flush. Each flush empties it fully.
     */
    private final Stack<MonitorMotionEventStream> streamStack = new Stack<>();
    /**
     * One entry per dump id: the tag map to report and the accumulated count of unanswered taps
     * for that dump.
     */
    private final SparseArray<Pair<Map<String, String>, Float>> pairsByKey = new SparseArray<>();
    /**
     * The stream opened by the latest ACTION_DOWN. It is cleared when the view responds or when
     * the stream moves to the stack.
     */
    private MonitorMotionEventStream pendingStream;
    /**
     * Running total over the monitor's life, compared with threshold on GO_BACK.
     */
    private int timeoutCount = 0;
    /**
     * Read from ReportConfig when the monitor is built.
     */
    private final int threshold = ReportConfig.getInstance().getMinCnrCountReport();

    public ClickNotResponseMonitor(String pageName) {
        super(pageName);
    }

    /**
     * Streams that ended within TIMEOUT_MS are popped and discarded. A view change that soon after
     * the tap ended counts as a response.
     */
    private void flushExpiredStreams() {
        long now = System.currentTimeMillis();
        int timeoutThisTime = 0;
        List<MonitorMotionEvent> events = new ArrayList<>();
        while (!streamStack.empty()) {
            MonitorMotionEventStream streamEnded = streamStack.pop();
            // A stream that ended 1500 ms ago counts. One that ended 400 ms ago is dropped without
            // a record.
            if (streamEnded.isCompleted() && (now - streamEnded.getLastEventTime() > TIMEOUT_MS)) {
                events.addAll(streamEnded.getEvents());
                timeoutThisTime++;
                timeoutCount++;
            }
        }
        // Events from all timed-out streams are recorded together, with their number added as the
        // count.
        if (!events.isEmpty()) {
            recordStreams(events, timeoutThisTime);
        }
    }

    /**
     * Merges the events into the entry for the latest dump's id. It returns without recording when
     * no dump exists, though timeoutCount was already raised.
     */
    private void recordStreams(List<MonitorMotionEvent> events, int countToAdd) {
        //已经记录过的view的MF是用dump的id作为key来区分的
        //dumpId -> (pair<params, clickNumber>)
        JSONObject rootJson = ViewDumperManager.getDumper(pageName).getLastDump();
        if (rootJson == null) {
            return;
        }
        int key = ViewDumpsReader.getDumpId(rootJson);
        Pair<Map<String, String>, Float> pair = pairsByKey.get(key);
        Map<String, String> pairParams = pair == null ? null : pair.first;
        if (pairParams == null) {
            // The first record for a dump id copies the shared device tags, so later changes stay
            // per dump.
            pairParams = new HashMap<>(params);
        }
        // "vp" builds comma-separated "x-y" tap points, with ",00-00" marking an up event and
        // ",000-000" marking a cancel.
        String vp = pairParams.get("vp");
        List<Float> yPosition = new ArrayList<>();
        for (MonitorMotionEvent event : events) {
            String upPoint = null;
            if (event.getAction() == MotionEvent.ACTION_UP) {
                upPoint = ",00-00";
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                upPoint = ",000-000";
            }
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            int x = Math.round(rawX);
            int y = Math.round(rawY);
            String clickPoint = x + "-" + y;
            //去重
            if (!TextUtils.isEmpty(vp) && ("," + vp + ",").contains("," + clickPoint + ",")) {
                if (!TextUtils.isEmpty(upPoint)) {
                    vp += upPoint;
                }
                continue;
            }
            // Only new points add a y position, which later picks the view subtrees near the taps.
            yPosition.add(rawY);
            //拼接vp
            if (!TextUtils.isEmpty(vp)) {
                clickPoint = vp + "," + clickPoint;
            }
            if (!TextUtils.isEmpty(upPoint)) {
                clickPoint += upPoint;
            }
            vp = clickPoint;
        }
        //Dump堆栈和ModuleKey
        if (!pairParams.containsKey("v") && (reportMode == 4 || reportMode == 3)) {
            try {
                JSONObject viewData = ViewDumpsReader.getViewData(rootJson);
                Pair<String, JSONArray> subPair = ViewDumpsReader.filterByPosition(viewData
                        .optJSONArray("vc"), yPosition);
                if (subPair != null) {
                    String moduleKey = subPair.first;
                    if (!TextUtils.isEmpty(moduleKey)) {
                        pairParams.put("mk", moduleKey);
                    }
                }
                // Mode 4 sends the full view tree. Mode 3 sends a root holding only its "vr" plus
                // the matched subtrees, and sends nothing when none matched.
                if (reportMode == 4) {
                    pairParams.put("v", viewData.toString());
                } else if (subPair != null) {
                    JSONArray subViewArray = subPair.second;
                    if (subViewArray != null && subViewArray.length() > 0) {
                        JSONObject rootObj = new JSONObject(viewData, new String[]{"vr"});
                        rootObj.put("vc", subViewArray);
                        pairParams.put("v", rootObj.toString());
                    }
                }
            } catch (Throwable e) {
                // A failure here costs only the view data and module key; the tap points and count
                // below are still stored.
                ShieldEnvironment.INSTANCE.getLogger().logError(getClass(), "ClickNotResponseMonitor, VIEW_TREE and ModuleKey error: " + e.getMessage());
            }
        }
        pairParams.put("vp", vp);
        // A count of 2 already stored plus 1 new gives 3.0, which is stored as the value and as
        // the "vdc" tag "3.0".
        float clickNumber = (pair == null || pair.second == null) ? 0f : pair.second;
        float finalCount = clickNumber + countToAdd;
        pairParams.put("vdc", String.valueOf(finalCount));
        pair = new Pair<>(pairParams, finalCount);
        pairsByKey.put(key, pair);
    }

    @Override
    public void onPageDisappear(@NonNull PageDisappearType type) {
        super.onPageDisappear(type);
        // Both directions flush waiting streams. Only GO_BACK reports, and other disappear types
        // do nothing extra.
        switch (type) {
            case GO_AHEAD: {
                flushExpiredStreams();
                break;
            }
            case GO_BACK: {
                flushExpiredStreams();
                // One metric per dump id, valued by that dump's count. Nothing is sent while the
                // lifetime total is below the threshold.
                if (timeoutCount >= threshold) {
                    for (int index = 0; index < pairsByKey.size(); index++) {
                        Pair<Map<String, String>, Float> pair = pairsByKey.valueAt(index);
                        reportMetrics(CLICK_NOT_RESPONSE_KEY, pair.first, CollectionsKt.listOf(pair.second));
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onStreamEnded(@NonNull MonitorMotionEventStream stream) {
        super.onStreamEnded(stream);
        // A stream that completes while the page is hidden is not queued. It stays pending until a
        // new ACTION_DOWN replaces it.
        if (pageVisible && pendingStream != null) {
            streamStack.push(pendingStream);
            pendingStream = null;
        }
    }

    @Override
    protected void onStreamStarted(@NonNull MonitorMotionEventStream stream) {
        super.onStreamStarted(stream);
        // The new stream replaces any earlier one that never completed.
        pendingStream = stream;
    }

    @Override
    protected void onViewChange(@NonNull ViewGroup rootView) {
        super.onViewChange(rootView);
        if (!pageVisible) {
            return;
        }
        // The first view change while visible fills the shared device tags from the application
        // context.
        putDeviceInfo(rootView.getContext().getApplicationContext());
        // while the current stream is not cancelled or ended but the view
        // is changed, it's intuitively thought that the response is good
        if (pendingStream != null && !pendingStream.isCompleted()) {
            pendingStream = null;
        }
        // flush all the dangling streams
        flushExpiredStreams();
    }

}
