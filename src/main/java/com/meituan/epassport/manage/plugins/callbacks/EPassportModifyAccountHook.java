package com.meituan.epassport.manage.plugins.callbacks;

import androidx.fragment.app.FragmentActivity;

/**
 * Hook for changing the login account name; every callback returns false, so the default handling runs.
 */
public class EPassportModifyAccountHook {
    public boolean onModifySuccess(FragmentActivity activity) {
        return false;
    }

    public boolean onModifyFailure(FragmentActivity activity, Throwable err) {
        return false;
    }
}
