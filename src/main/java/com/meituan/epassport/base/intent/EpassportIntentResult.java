/*
 * Callback told whether an intent launch succeeded or threw an exception.
 */
package com.meituan.epassport.base.intent;

public interface EpassportIntentResult {
    void onSuccess();

    void onFailure(Exception exception);
}
