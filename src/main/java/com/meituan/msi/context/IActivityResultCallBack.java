/*
 * Receives an activity's outcome: onResult with the result intent, or onFail with a code and a
 * message.
 */
package com.meituan.msi.context;

import android.content.Intent;

/**
 * @Description 回传给activity result的callback
 */
public interface IActivityResultCallBack {
    void onResult(int resultCode, Intent data);

    void onFail(int resultCode, String errorMsg);
}
