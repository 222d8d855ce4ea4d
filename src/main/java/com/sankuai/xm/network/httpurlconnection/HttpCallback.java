/*
 * Callback that is notified with a request and its response and also measures elapsed time.
 * startTimer records the current time and stopTimer stores the difference in durationMillis, which
 * stays 0 if stopTimer runs before any startTimer.
 */
package com.sankuai.xm.network.httpurlconnection;

import com.sankuai.xm.base.util.TextUtils;
import com.sankuai.xm.network.Request;
import com.sankuai.xm.network.Response;

public abstract class HttpCallback {
    public long durationMillis = 0;
    private long startTimeMillis = 0;
    protected String description = "";

    public void stopTimer() {
        if (startTimeMillis != 0L) {
            durationMillis = System.currentTimeMillis() - startTimeMillis;
        }
    }

    public void setDescription(String description) {
        // Values that TextUtils.isEmpty reports as empty are ignored, so the last non-empty
        // description is kept.
        if (TextUtils.isEmpty(description)) {
            return;
        }
        this.description = description;
    }

    public abstract void onRequest(Request request);

    public void startTimer() {
        startTimeMillis = System.currentTimeMillis();
    }

    public abstract void onResponse(Response response);
}
