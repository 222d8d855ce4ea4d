package com.meituan.epassport.manage.plugins.callbacks;

import androidx.fragment.app.FragmentActivity;

/**
 * Hook for resetting a forgotten old password; every callback returns false, so the default handling runs.
 */
public class EPassportForgotOldPasswordHook {
    public boolean handleResetPasswordError(FragmentActivity activity, Throwable err) {
        return false;
    }

    public boolean handleResetPasswordSuccess(FragmentActivity activity) {
        return false;
    }
}
