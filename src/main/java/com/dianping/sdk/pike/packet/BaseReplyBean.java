package com.dianping.sdk.pike.packet;

/**
 * Base for replies. By default a reply needs no retry, counts as ok, and does nothing on finish;
 * subclasses that carry a status override isStatusOk.
 */
public abstract class BaseReplyBean extends BaseBean {

    protected static final String TAG = "ReplyBean";

    public void onFinish() {
    }

    public boolean isNeedRetry() {
        return false;
    }

    public boolean isStatusOk() {
        return true;
    }
}
