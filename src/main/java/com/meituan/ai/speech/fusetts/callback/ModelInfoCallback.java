package com.meituan.ai.speech.fusetts.callback;

/**
 * Answer to a voice model query: the model's version, or why there is none.
 */
public interface ModelInfoCallback {

    void onLoadSuccess(String version);

    void onLoadFail(int code, String message);
}
