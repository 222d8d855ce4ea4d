package com.meituan.epassport.manage.plugins.callbacks;

import androidx.fragment.app.FragmentActivity;

/**
 * Hook for changing the password; every callback returns false, so the default handling runs.
 */
public class EPassportModifyPasswordHook {
    public boolean onModifyPasswordSuccess(FragmentActivity activity) {
        return false;
    }

    public boolean onModifyPasswordFailed(FragmentActivity activity, Throwable err) {
        return false;
    }
}
