// Stand-in for the security SDK's device fingerprint callback: told the fingerprint id or why there is none.
package com.meituan.android.common.dfingerprint;

public interface DFPIdCallBack {

    void onSuccess(String dfp, long expireTime, String msg);

    void onFailed(int errorCode, String msg);
}
