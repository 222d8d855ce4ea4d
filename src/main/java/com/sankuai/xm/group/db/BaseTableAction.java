/*
 * Maps a status code onto a callback: 0 calls onSuccess, any other code calls onFailure with the
 * message; a null callback is skipped.
 */
package com.sankuai.xm.group.db;

import com.sankuai.xm.base.callback.Callback;

public class BaseTableAction {
    public <T> void dispatchResult(Callback<T> callback, T result, int code, String msg) {
        if (callback == null) {
            return;
        }
        if (code == 0) {
            callback.onSuccess(result);
        } else {
            callback.onFailure(code, msg);
        }
    }
}
