/*
 * Base diagnostic reporter in which every method body is empty or returns a constant, so calls
 * record nothing.
 */
package com.meituan.hotel.android.hplus.diagnoseTool;

import android.app.Activity;
import android.content.Context;

public class DiagnoseReport {

    /**
     * Declares throws Exception, so callers must handle it even though the body throws nothing.
     */
    public static void init(Context context, String cityId) throws Exception {

    }

    public static void setTag(String tag){

    }

    public static void setEnabled(boolean enabled) {

    }

    /**
     * Returns 0 regardless of the public sampleRate field.
     */
    public static double getSampleRate() {
        return 0;
    }

    public static double sampleRate = 0;
    public DiagnoseReport() {
    }

    public void start() {

    }

    public void stop() {

    }

    public void pause(){

    }

    protected void reportActivity(Activity activity, String event) {

    }

    public void onActivityResume(Activity activity) {

    }


    /**
     * Returns an empty string for any suffix.
     */
    protected String getLogPrefix(String suffix) {
        return "";
    }

    public void flush() {

    }

    public void addLogItem(DiagnoseLog.LogItem logItem) {

    }

    protected void clearLogs() {

    }

    public void submit() {

    }

    public void recordEvent(String event) {

    }



}
