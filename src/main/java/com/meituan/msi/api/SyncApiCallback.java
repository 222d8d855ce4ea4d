package com.meituan.msi.api;

/**
 * The callback of a synchronous call: it remembers whether the call was already answered, so the
 * method's return value does not answer it a second time.
 */
public abstract class SyncApiCallback implements ApiCallback<String> {
    private volatile boolean responded;

    public boolean hasResponded() {
        return responded;
    }

    @Override
    public void onSuccess(String result) {
        responded = true;
        onResult(result);
    }

    @Override
    public void onFail(String result) {
        responded = true;
        onResult(result);
    }

    /**
     * The response JSON, success or failure.
     */
    protected abstract void onResult(String response);
}
