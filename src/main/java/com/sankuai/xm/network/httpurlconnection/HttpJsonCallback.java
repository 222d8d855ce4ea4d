package com.sankuai.xm.network.httpurlconnection;

import com.sankuai.xm.network.NetLogUtil;
import com.sankuai.xm.network.Request;
import com.sankuai.xm.network.Response;

import org.json.JSONObject;

/**
 * A callback for the SDK server's JSON answers: a 2xx answer whose "rescode" is 0 (or absent)
 * goes to onSuccess with the whole JSON; a failed request, a non-zero "rescode" or a body that
 * is not JSON goes to onFailure with its code.
 */
public abstract class HttpJsonCallback extends HttpCallback {
    /** The body of a 2xx answer was no JSON object. */
    public static final int ERR_PARSE = 10010;

    public abstract void onSuccess(JSONObject response) throws Exception;

    public abstract void onFailure(int code, String msg) throws Exception;

    @Override
    public void onRequest(Request request) {
        startTimer();
    }

    @Override
    public void onResponse(Response response) {
        stopTimer();
        try {
            if (!response.isSuccess()) {
                onFailure(response.getErrorCode(), response.getErrorMessage());
                return;
            }
            JSONObject json;
            try {
                json = new JSONObject(response.getBody());
            } catch (Exception e) {
                onFailure(ERR_PARSE, "response is not json: " + response.getBody());
                return;
            }
            int resCode = json.optInt("rescode", 0);
            if (resCode != 0) {
                onFailure(resCode, json.optString("message", ""));
                return;
            }
            onSuccess(json);
        } catch (Exception e) {
            NetLogUtil.logError(e, "HttpJsonCallback::onResponse %s", description);
        }
    }
}
