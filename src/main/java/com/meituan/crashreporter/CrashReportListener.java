/*
 * Callback with onSuccess taking crash info as JSON, and onFailure taking no data.
 */
package com.meituan.crashreporter;

import org.json.JSONObject;

public interface CrashReportListener {
    void onSuccess(JSONObject crashInfo);

    void onFailure();
}
