/*
 * Reports pages whose text is ellipsized, checked once after a configured delay. The page must be
 * enabled in ReportConfig. An APPEAR in any mode other than 1 posts one delayed message to a
 * main-thread handler. When that message fires, reportEllipsizeState dumps the page view captured
 * by onViewChange, adds the tree data the mode allows, and reports only if the dump holds the
 * ellipsis marker. GO_BACK cancels a report that is still pending.
 */
package com.dianping.shield.component.shielder.monitor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.dianping.shield.component.shielder.base.ReportConfig;
import com.dianping.shield.component.shielder.dump.ViewDumper;
import com.dianping.shield.component.shielder.dump.ViewDumperManager;
import com.dianping.shield.component.shielder.dump.ViewDumpsReader;
import com.dianping.shield.component.shielder.dump.node.TextViewNode;
import com.dianping.shield.env.ShieldEnvironment;
import com.dianping.shield.lifecycle.PageAppearType;
import com.dianping.shield.lifecycle.PageDisappearType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文本截断监测
 */
public class TextEllipsizeMonitor extends BaseShieldMonitor {

    private static final String TEXT_ELLIPSIZE_KEY = "MFTextEllipsize";
    /**
     * Message code that identifies the report message, so it can be checked for with hasMessages
     * and cancelled with removeMessages.
     */
    private static final int REPORT_MESSAGE_WHAT = 201;

    private ViewGroup pageView;
    /**
     * Fixed at construction; when false, every callback returns right after its base call and
     * nothing is ever reported.
     */
    private final boolean enabled;
    private final long reportDelay;
    /**
     * Created lazily on APPEAR and dropped on GO_BACK.
     */
    private Handler reportHandler;

    /**
     * Bound to the main looper and, being an inner class, calls the enclosing monitor's report
     * method when the report message arrives.
     */
    private class ReportHandler extends Handler {

        public ReportHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == REPORT_MESSAGE_WHAT) {
                    reportEllipsizeState();
                }
            }
        }
    }

    public TextEllipsizeMonitor(String pageName) {
        super(pageName);
        this.enabled = ReportConfig.getInstance().isTextEllipsizeBundle(pageName);
        this.reportDelay = ReportConfig.getInstance().getTextEllipsizeTime();
    }

    /**
     * Runs once per scheduled message. If the monitor is disabled, no view was captured or the
     * page is no longer visible at that moment, it skips the check and does not reschedule it.
     */
    private void reportEllipsizeState() {
        if (!enabled) {
            return;
        }
        if (pageView == null) {
            return;
        }
        if (!pageVisible) {
            return;
        }

        Map<String, String> paramsCopy = new HashMap<>(params);
        ViewDumper viewDumper = ViewDumperManager.getDumper(pageName);

        // A null dumper or a null dump ends the check with no report.
        JSONObject jsonObject = null;
        if (viewDumper != null) {
            viewDumper.dump(pageView);
            jsonObject = viewDumper.getLastDump();
        }
        if (jsonObject == null) {
            return;
        }

        // Only modes 3 and 4 can report; any other mode stops here after the dump.
        if (reportMode == 4 || reportMode == 3) {
            try {
                JSONObject viewInfo = ViewDumpsReader.getViewData(jsonObject);
                JSONArray vc = viewInfo.optJSONArray("vc");
                Pair<String, JSONArray> result = ViewDumpsReader.filterTextViewDumps(vc);
                if (result != null) {
                    String key = result.first;
                    if (!TextUtils.isEmpty(key)) {
                        paramsCopy.put("mk", key);
                    }
                }

                // 根据模式增加树
                if (reportMode == 4) {
                    paramsCopy.put("v", viewInfo.toString());
                } else {
                    // In mode 3, "v" is set only when the filter returned a non-empty child array;
                    // otherwise the report goes out without "v".
                    if (result != null) {
                        JSONArray filteredVc = result.second;
                        if (filteredVc != null && filteredVc.length() > 0) {
                            JSONObject viewInfoCopy = new JSONObject(viewInfo, new String[]{"vr"});
                            viewInfoCopy.put("vc", filteredVc);
                            paramsCopy.put("v", viewInfoCopy.toString());
                        }
                    }
                }

                // The marker is looked for in the full serialized view data, not the filtered
                // copy, so mode 3 reports even when "v" was left out.
                if (TextViewNode.hasVteMarker(viewInfo.toString())) {
                    paramsCopy.put("vte", "1");
                    // 执行上报
                    reportMetrics(TEXT_ELLIPSIZE_KEY, paramsCopy, Collections.singletonList(1.0f));
                }
            } catch (Throwable e) {
                ShieldEnvironment.INSTANCE.getLogger().logError(getClass(), "TextEllipsizeMonitor, VIEW_TREE and ModuleKey error: " + e.getMessage());
            }
        }
    }

    @Override
    public void onPageDisappear(@NonNull PageDisappearType disappearType) {
        super.onPageDisappear(disappearType);
        if (!enabled) {
            return;
        }
        // Other disappear types leave the message pending; when it fires, reportEllipsizeState
        // finds the page not visible and returns.
        if (disappearType == PageDisappearType.GO_BACK && reportMode != 1) {
            if (reportHandler != null) {
                reportHandler.removeMessages(REPORT_MESSAGE_WHAT);
                reportHandler = null;
            }
        }
    }

    @Override
    protected void onViewChange(@NonNull ViewGroup pageView) {
        super.onViewChange(pageView);
        if (!pageVisible || !enabled) {
            return;
        }
        // In mode 1 the page view is never stored, which matches onPageAppear not scheduling any
        // check in that mode.
        if (reportMode == 1) {
            return;
        }
        putDeviceInfo(pageView.getContext());
        this.pageView = pageView;
    }

    @Override
    public void onPageAppear(@NonNull PageAppearType appearType) {
        super.onPageAppear(appearType);
        if (!enabled) {
            return;
        }
        // Only the APPEAR type schedules a check, and the hasMessages test keeps repeated
        // appearances from stacking messages; with a 3000 ms delay the check runs about 3 s after
        // the first appearance.
        if (appearType == PageAppearType.APPEAR && reportMode != 1) {
            if (reportHandler == null) {
                reportHandler = new ReportHandler(Looper.getMainLooper());
            }
            if (!reportHandler.hasMessages(REPORT_MESSAGE_WHAT)) {
                reportHandler.sendEmptyMessageDelayed(REPORT_MESSAGE_WHAT, reportDelay);
            }
        }
    }
}
