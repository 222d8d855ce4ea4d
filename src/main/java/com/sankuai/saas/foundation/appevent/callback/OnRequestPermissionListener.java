package com.sankuai.saas.foundation.appevent.callback;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import java.util.Map;

public interface OnRequestPermissionListener {

    /**
     * callback method of permission request
     *
     * @param permissionResult permission request result
     */
    @MainThread
    void onRequest(@NonNull Map<String, Integer> permissionResult);
}
