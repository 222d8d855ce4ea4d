/*
 * Requests Wx info on behalf of a FragmentActivity, passing a WxInfoCallback for the result.
 */
package com.meituan.epassport.base.mcsupport;

import androidx.fragment.app.FragmentActivity;

public interface IWxInfoAdapter {

    void requestWxInfo(FragmentActivity fragmentActivity, WxInfoCallback callback);
}
