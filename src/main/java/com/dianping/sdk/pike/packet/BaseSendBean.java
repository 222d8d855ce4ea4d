package com.dianping.sdk.pike.packet;

/**
 * Base for outgoing beans, with send lifecycle hooks. All hooks are no-ops except onSendStart,
 * which records the request id in a protected field that subclasses can read.
 */
public abstract class BaseSendBean extends BaseBean {

    protected static final String TAG = "SendBean";

    protected String requestId;

    public String monitorCommand() {
        return "";
    }

    public void onSendFailed(int messageCode, long costInMS) {
    }

    public void onSendRetry() {
    }

    public void onSendStart(String requestId) {
        this.requestId = requestId;
    }

    public void onSendSuccess(long costInMS) {
    }
}
