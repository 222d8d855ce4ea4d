package com.meituan.epassport.manage.plugins.callbacks;

import androidx.fragment.app.FragmentActivity;

/**
 * Hook for the find-password flow; the callback returns false, so the default handling runs.
 */
public class EpassportForgotHook {
    public boolean onFindPasswordSuccess(FragmentActivity activity) {
        return false;
    }
}
