package com.sankuai.xm.base;

import com.sankuai.xm.login.AccountManager;
import com.sankuai.xm.network.httpurlconnection.HttpJsonCallback;
import com.sankuai.xm.network.httpurlconnection.HttpJsonRequest;

import org.json.JSONObject;

/**
 * A JSON request to the IM server signed as the current account: its uid ("u"), the auth token
 * the long connection gave it ("al"), the app id ("ai") and the connection cookie ("ck").
 */
public class ElephantAuthRequest extends HttpJsonRequest {

    public ElephantAuthRequest(String url, HttpJsonCallback callback) {
        this(url, null, callback);
    }

    public ElephantAuthRequest(String url, JSONObject body, HttpJsonCallback callback) {
        super(url);
        AccountManager account = AccountManager.getInstance();
        long uid = account.getUid();
        addHeader("u", String.valueOf(uid));
        addHeader("al", nonNull(account.getAuthToken(uid)));
        addHeader("ai", String.valueOf(account.getAppId()));
        addHeader("ck", nonNull(account.getCookie()));
        addHeader("Content-Type", "application/json");
        setJsonBody(body);
        setCallback(callback);
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
