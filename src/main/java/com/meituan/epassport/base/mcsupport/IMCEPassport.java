/*
 * Map-based entry point: restore an account, request Wx info through a WxInfoCallback, and read
 * the required parameters.
 */
package com.meituan.epassport.base.mcsupport;

import androidx.fragment.app.FragmentActivity;

import java.util.Map;

public interface IMCEPassport {

    boolean restoreAccount(Map<String, Object> accountMap);

    void requestWxInfo(FragmentActivity fragmentActivity, WxInfoCallback callback);

    Map<String, Object> getParamsMap();
}
