package com.meituan.epassport.manage.plugins.callbacks;

import androidx.fragment.app.FragmentActivity;

/**
 * Hook for rebinding the phone number; every callback returns false, so the default handling runs.
 */
public class EPassportBindPhoneHook {
    public boolean handleSendOldSmsError(FragmentActivity activity, Throwable err) {
        return false;
    }

    public boolean handleVerifyOldError(FragmentActivity activity, Throwable err) {
        return false;
    }

    public boolean handleSendNewSmsError(FragmentActivity activity, Throwable err) {
        return false;
    }

    public boolean handleBindError(FragmentActivity activity, Throwable err) {
        return false;
    }

    public boolean handleBindSuccess(FragmentActivity activity, String mobile, String name) {
        return false;
    }
}
