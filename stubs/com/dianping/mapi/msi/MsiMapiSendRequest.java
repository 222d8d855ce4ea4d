// Stand-in for the mapi library's MSI adaptor (the service table's mapi_base_biz_adaptor): MSI's sendRequest
// sent through the build's mapi service, the one MRN's start builds for its pages (a form of the request's
// params as its body, when it has any). Any answer the server gives resolves with its status and body (the
// decoded text, or the body as it came when it is not in the mapi format); a request that gets no answer
// fails with the service's status and error.
package com.dianping.mapi.msi;

import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiFormInputStream;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.meituan.android.mrn.config.MRNMApiServiceProvider;
import com.meituan.msi.ApiPortalGlobalEnv;
import com.meituan.msi.api.ICustomCallback;
import com.meituan.msi.bean.MsiCustomContext;
import com.meituan.msi.mapi.base.IBaseBizAdaptor;
import com.meituan.msi.mapi.base.SendRequestParam;
import com.meituan.msi.mapi.base.SendRequestResponse;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MsiMapiSendRequest extends IBaseBizAdaptor {

    @Override
    public void sendRequest(MsiCustomContext context, SendRequestParam request, final ICustomCallback<SendRequestResponse> callback) {
        List<String> form = new ArrayList<>();
        if (request.params != null) {
            for (Map.Entry<String, String> param : request.params.entrySet()) {
                form.add(param.getKey());
                form.add(param.getValue());
            }
        }
        String method = request.method == null ? (form.isEmpty() ? "GET" : "POST") : request.method;
        MRNMApiServiceProvider.getMApiService2(ApiPortalGlobalEnv.getContext()).exec(new BasicMApiRequest(request.url, method,
                form.isEmpty() ? null : new MApiFormInputStream(form.toArray(new String[0])), CacheType.DISABLED, false, null),
                new RequestHandler<MApiRequest, MApiResponse>() {
                    @Override
                    public void onSuccess(MApiRequest req, MApiResponse response) {
                        answer(response, callback);
                    }

                    @Override
                    public void onFailure(MApiRequest req, MApiResponse response) {
                        answer(response, callback);
                    }
                });
    }

    private static void answer(MApiResponse response, ICustomCallback<SendRequestResponse> callback) {
        if (response.statusCode() <= 0) {
            callback.onFail(response.statusCode(), String.valueOf(response.error()));
            return;
        }
        SendRequestResponse answer = new SendRequestResponse();
        answer.statusCode = response.statusCode();
        if (response.result() instanceof String) {
            answer.data = (String) response.result();
        } else if (response.getContent() != null) {
            answer.data = new String(response.getContent(), StandardCharsets.UTF_8);
        }
        callback.onSuccess(answer);
    }
}
