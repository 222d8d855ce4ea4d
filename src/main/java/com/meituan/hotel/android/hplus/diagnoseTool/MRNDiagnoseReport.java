/*
 * A lazily created singleton subclass of DiagnoseReport that adds record methods for timings,
 * metrics, spans, flags, values and page data. Apart from getInstance, each method body is empty
 * or returns a constant (null, false or an empty string), so callers get no recorded state back.
 */
package com.meituan.hotel.android.hplus.diagnoseTool;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONObject;

public class MRNDiagnoseReport extends DiagnoseReport {

    /**
     * Returns null for any page and duration, so callers must handle a null item.
     */
    protected DiagnoseLog.LogItem createLogItem(String page, double duration) {
        return null;
    }

    public void setLevel(int level) {

    }

    public void recordTiming(String eventName, double start, double end, String desc) {

    }

    /**
     * synchronized makes the null check and creation atomic, so concurrent first calls share one
     * instance.
     */
    public static synchronized MRNDiagnoseReport getInstance() {
        if (instance == null) {
            instance = new MRNDiagnoseReport();
        }
        return instance;
    }

    /**
     * Returns false regardless of what DiagnoseReport.setEnabled was given.
     */
    public static boolean isEnabled() {
        return false;
    }

    /**
     * Leaves the singleton instance in place.
     */
    public static void reset() {

    }

    public void recordError(String msg) {

    }

    public void recordPage(String page) {

    }

    public void recordEvent(Object object, String eventName) {

    }

    public void recordMetric(String name, double metric, boolean outliner) {

    }

    public void recordMetricWithLevel(String name, double metric, boolean outliner, int scale) {

    }


    /**
     * Set on the first getInstance call and not cleared afterwards.
     */
    private static MRNDiagnoseReport instance;

    public void setStartTime(long time) {

    }

    /**
     * Widens the inherited protected reportActivity to public; the body is empty.
     */
    @Override
    public void reportActivity(Activity activity, String event) {

    }

    @Deprecated
    public void recordView(View view, int flags) {

    }

    /**
     * Returns null for any context, whereas getPageName and the extract methods return an empty
     * string.
     */
    public String getContextInfo(Context context) {
        return null;
    }

    public void recordList(Object obj, ArrayList<Integer> list) {

    }

    public void recordSpan(String prefix, String area, double x, double y) {

    }

    public void recordRange(String prefix, double timeout, double range, String desc) {

    }

    public void recordValue(String prefix, double value) {

    }

    public void recordFlag(String prefix, boolean state) {

    }

    public void recordState(String prefix, boolean state) {

    }

    public void recordSpanWithFlag(String prefix, String area, double x, double y, boolean state) {

    }

    public void recordDetail(String prefix, String area, double x, double y, String desc) {

    }

    public void recordPoint(String name, double x, double y) {

    }

    public void recordDuration(long duration) {

    }

    public String getPageName(Activity activity) {
        return "";
    }

    public String extractField(JSONObject data, String key) {
        return "";
    }

    public String extractJsonString(JSONObject data, String key) {
        return "";
    }
}
