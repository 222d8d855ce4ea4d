package com.meituan.epassport.manage.plugins.callbacks;

import androidx.fragment.app.FragmentActivity;

import com.meituan.epassport.base.network.model.TokenBaseModel;

/**
 * Hook for adding a related account; every callback returns false, so the default handling runs.
 */
public class EPassportAccountAddHook {
    public boolean interceptAddAccountError(FragmentActivity activity, Throwable err) {
        return false;
    }

    public boolean interceptAddAccountSuccess(FragmentActivity activity, TokenBaseModel tokenBaseModel) {
        return false;
    }
}
