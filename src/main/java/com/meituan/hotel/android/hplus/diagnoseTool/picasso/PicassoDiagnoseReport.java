/*
 * Serves a single diagnose report object whose methods take URLs, view names, template keys and
 * results but keep nothing: some write a debug log line and the rest have empty bodies. isEnabled
 * always returns false and getSessionId always returns null, so callers can invoke the methods in
 * any order with no effect beyond logging.
 */
package com.meituan.hotel.android.hplus.diagnoseTool.picasso;

import android.app.Activity;
import android.util.Log;

import com.meituan.hotel.android.hplus.diagnoseTool.IDiagnoseInfoProvider;

/**
 * Picasso 诊断报告
 */

public final class PicassoDiagnoseReport {
    private static String logTag = "PicassoDiagnoseReport";

    private static String sessionId = null;

    private static PicassoDiagnoseReport instance = new PicassoDiagnoseReport();

    private PicassoDiagnoseReport() {

    }

    /**
     * instance is set when the class loads, so this normally returns that object without creating
     * another.
     */
    public static PicassoDiagnoseReport getInstance() {
        if (instance == null) {
            instance = new PicassoDiagnoseReport();
        }
        return instance;
    }

    public static void setSessionId(String sessionId) {

    }

    /**
     * setSessionId discards its argument and the sessionId field is never read here, so the result
     * is always null.
     */
    public static String getSessionId() {
        return null;
    }

    public void attachActivity(Activity activity) {

    }

    public void release() {

    }

    public void setDiagnoseInfoProvider(IDiagnoseInfoProvider diagnroseInfoProvider) {
        Log.d(logTag, "【trimVersion】setDiagnoseInfoProvider called");
    }

    public void onDiagnoseStart(String url) {
        Log.d(logTag, "【trimVersion】onDiagnoseStart() called with: url = [" + url + "]");

    }

    public void reportUnsupportView2(String viewName) {
        Log.d(logTag, "reportUnsupportView() called with: viewName = [" + viewName + "]");

    }



    public void reportTemplateKey2(String templateKey) {
        Log.d(logTag, "reportTemplateKey() called with: templateKey = [" + templateKey + "]");
    }



    public void onPageGlobalLayout2() {
        Log.d(logTag, "onPageGlobalLayout() called");
    }

    public static boolean isEnabled() {
        return false;
    }

    void reportEvent(PicassoDiagnoseEvent event) {

    }

    public void onDiagnoseEnd(String status, double ratio) {
        Log.d(logTag, "【trimVersion】onDiagnoseEnd() called with: fmpType = [" + status + "], fmp = [" + ratio + "]");
    }
}
