/*
 * Wraps an MssError, given directly or built from a client and a service exception, and renders it
 * as a short text.
 */
package com.meituan.sankuai.navisdk.shadow.proxy.mss;

import androidx.annotation.Keep;

import com.meituan.android.mss.net.error.ClientException;
import com.meituan.android.mss.net.error.MssError;
import com.meituan.android.mss.net.error.ServiceException;

/**
 * @see com.meituan.android.mss.net.error.MssError
 */
@Keep
public class MssErrorProxy {
    private final MssError mMssError;

    public MssErrorProxy(MssError mssError) {
        mMssError = mssError;
    }

    public MssErrorProxy(ClientException clientError, ServiceException serviceError) {
        mMssError = new MssError(clientError, serviceError);
    }

    public String toString() {
        // A client error is checked first, so when both are set the service code is not shown;
        // when neither is set, the text is "unknown error".
        if (mMssError.clientError != null) {
            return "client error:" + mMssError.clientError;
        }

        if (mMssError.serviceError != null) {
            return "server error:" + mMssError.serviceError.getCode();
        }

        return "unknown error";
    }
}
