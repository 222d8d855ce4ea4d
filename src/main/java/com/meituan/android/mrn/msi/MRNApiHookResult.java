/*
 * Tracks the outcome of one hooked API call. start creates the step record and stamps its start
 * time. A later fail or succeed then sets the status and, if start ran first, stores the elapsed
 * milliseconds as the step's cost. Status begins pending, so isSuccess stays false until succeed
 * runs.
 */
package com.meituan.android.mrn.msi;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

public class MRNApiHookResult {
    private int status = STATUS_PENDING;
    private String errorMsg = null;
    private JsonObject body;
    private MRNMsiApiStepInfo stepInfo = null;
    private MRNApiHookNode hookNode;

    public static final int STATUS_PENDING = -1;
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILURE = 1;

    public MRNApiHookResult(@NonNull MRNApiHookNode hookNode) {
        this.hookNode = hookNode;
    }

    public void fail(String errorMsg) {
        status = STATUS_FAILURE;
        this.errorMsg = errorMsg;
        if (stepInfo != null) {
            stepInfo.cost = System.currentTimeMillis() - stepInfo.startTime;
        }
    }

    public void succeed(JsonObject body) {
        this.body = body;
        status = STATUS_SUCCESS;
        if (stepInfo != null) {
            stepInfo.cost = System.currentTimeMillis() - stepInfo.startTime;
        }
    }

    public void start(long time) {
        // Step info is created only here, so if fail or succeed runs before start, no cost is
        // recorded and getStepInfo returns null.
        stepInfo = new MRNMsiApiStepInfo(hookNode.name, hookNode.scope);
        stepInfo.startTime = time;
    }

    public MRNMsiApiStepInfo getStepInfo() {
        return stepInfo;
    }

    public JsonObject getBody() {
        return body;
    }

    public boolean isSuccess() {
        return status == STATUS_SUCCESS;
    }
}
