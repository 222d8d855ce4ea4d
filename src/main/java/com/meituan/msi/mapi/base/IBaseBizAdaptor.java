/*
 * Bridges the annotated "sendRequest" API in the "mapi" scope to an implementation supplied by a
 * subclass. msiSendRequest receives the request and context, calls the abstract sendRequest, and
 * routes that callback's success or failure back to the context.
 */
package com.meituan.msi.mapi.base;

import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.ICustomCallback;
import com.meituan.msi.api.IMsiCustomApi;
import com.meituan.msi.bean.MsiCustomContext;

public abstract class IBaseBizAdaptor implements IMsiCustomApi {

    public abstract void sendRequest(MsiCustomContext _mtContext, SendRequestParam request, ICustomCallback<SendRequestResponse> callback);

    @MsiApiMethod(name = "sendRequest", request = SendRequestParam.class, response = SendRequestResponse.class, scope = "mapi")
    public void msiSendRequest(SendRequestParam request, MsiCustomContext context) {
        // The callback passes data, code and message to the context unchanged.
        sendRequest(context, request, new ICustomCallback<SendRequestResponse>() {

            @Override
            public void onSuccess(SendRequestResponse data) {
                context.success(data);
            }

            @Override
            public void onFail(int code, String msg) {
                context.fail(code, msg);
            }
        });
    }
}
