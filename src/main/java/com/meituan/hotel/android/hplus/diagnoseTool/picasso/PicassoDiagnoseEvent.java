/*
 * Exposes public fields for a template key, page name, page URL and view name, yet its methods
 * keep no data: construction only writes a debug log line, end does nothing and getDuration always
 * returns 0.
 */
package com.meituan.hotel.android.hplus.diagnoseTool.picasso;

import android.util.Log;

import java.util.HashMap;

public class PicassoDiagnoseEvent {
    public String templateKey;
    public String pageName;
    public String pageUrl;
    public String viewName;

    private String logTag = PicassoDiagnoseEvent.class.getSimpleName();

    public PicassoDiagnoseEvent(String pageName) {
        this(pageName, 0);
    }

    public PicassoDiagnoseEvent(String pageName, long eventStartTime) {
        Log.d(logTag, "【trimVersion】PicassoDiagnoseEvent() called with: pageName = [" + pageName + "], eventStartTime = [" + eventStartTime + "]");
    }

    public void end() {

    }

    public long getDuration() {
        return 0;
    }


    /**
     * Both data adders ignore their arguments and return this, so chained calls stay valid.
     */
    public PicassoDiagnoseEvent addTimedData(int type, long time, HashMap<String, String> data) {
        return this;
    }

    public PicassoDiagnoseEvent addData(int type, HashMap<String, String> data) {
        return this;
    }
}
