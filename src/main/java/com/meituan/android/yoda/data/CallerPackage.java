package com.meituan.android.yoda.data;

import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IRequestListener;

/**
 * What a started verification keeps under its request code: the server's page data, its verify
 * groups, the callback that loaded it and the caller's listener.
 */
public class CallerPackage {
    public YodaResult result;
    public VerifyGroups verifyGroups;
    public IRequestListener<YodaResult> callback;
    public YodaResponseListener listener;
}
