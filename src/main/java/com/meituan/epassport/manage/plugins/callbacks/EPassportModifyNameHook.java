package com.meituan.epassport.manage.plugins.callbacks;

import androidx.fragment.app.FragmentActivity;

/**
 * Hook for changing the merchant name; every callback returns false, so the default handling runs.
 */
public class EPassportModifyNameHook {
    public boolean onModifySuccess(FragmentActivity activity) {
        return false;
    }

    public boolean onModifyFailure(FragmentActivity activity, Throwable err) {
        return false;
    }
}
