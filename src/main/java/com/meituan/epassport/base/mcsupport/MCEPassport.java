/*
 * Implements IMCEPassport by delegating to adapters: the account and params adapters are created
 * lazily on first use and then reused by this instance, while every requestWxInfo call builds a
 * new WxInfoAdapter.
 */
package com.meituan.epassport.base.mcsupport;

import androidx.fragment.app.FragmentActivity;

import java.util.Map;

public class MCEPassport implements IMCEPassport {

    private IAccountAdapter accountAdapter;
    private IRequiredParamsAdapter requiredParamsAdapter;


    @Override
    public boolean restoreAccount(Map<String, Object> accountMap) {
        if (accountAdapter == null) {
            accountAdapter = new AccountAdapter();
        }
        return accountAdapter.restoreAccount(accountMap);
    }

    @Override
    public void requestWxInfo(FragmentActivity fragmentActivity, WxInfoCallback callback) {
        // A fresh adapter per call keeps one request's activity reference and presenter separate
        // from the next request's.
        new WxInfoAdapter().requestWxInfo(fragmentActivity, callback);
    }

    @Override
    public Map<String, Object> getParamsMap() {
        if (requiredParamsAdapter == null) {
            requiredParamsAdapter = new RequiredParamsAdapter();
        }
        return requiredParamsAdapter.getParams();
    }
}
