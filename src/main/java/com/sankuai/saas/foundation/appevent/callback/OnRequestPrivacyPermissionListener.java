package com.sankuai.saas.foundation.appevent.callback;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

public interface OnRequestPrivacyPermissionListener {

    /**
     * callback method of permission request
     *
     * @param accept permission request result
     */
    @MainThread
    void onRequest(@NonNull Boolean accept);
}
