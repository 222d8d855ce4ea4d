package com.meituan.epassport.manage.plugins.callbacks;

import androidx.fragment.app.FragmentActivity;

/**
 * Hook for binding and rebinding the e-mail address; every callback returns false, so the default handling runs.
 */
public class EPassportBindEmailHook {
    public boolean onSendEmailCodeFailed(FragmentActivity activity, Throwable err) {
        return false;
    }

    public boolean onSendOldEmailCodeFailed(FragmentActivity activity, Throwable err) {
        return false;
    }

    public boolean onVerifyOldEmailCodeFailed(FragmentActivity activity, Throwable err) {
        return false;
    }

    public boolean onBindEmailFailed(FragmentActivity activity, Throwable err) {
        return false;
    }

    public boolean onBindEmailSucceeded(FragmentActivity activity, String email) {
        return false;
    }
}
