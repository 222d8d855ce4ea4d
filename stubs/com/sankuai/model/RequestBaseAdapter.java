// Stand-in for the model library's network request base: the logged-in account and the HTTP request a load sends (a GET of the request's url unless a request builds its own); a load takes the network's answer (no local store here).
package com.sankuai.model;

import com.google.gson.JsonParser;
import com.meituan.android.singleton.AccountProviderSingleton;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

public abstract class RequestBaseAdapter<T> extends RequestBase<T> {

    protected AccountProvider accountProvider = AccountProviderSingleton.getAccountProvider();

    protected abstract String getUrl();

    public HttpUriRequest getHttpUriRequest() {
        return new HttpGet(getUrl());
    }

    @Override
    public T d(Origin origin) throws IOException {
        if (origin == Origin.LOCAL) {
            throw new IOException("no local store");
        }
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            HttpResponse response = client.execute(getHttpUriRequest());
            int code = response.getStatusLine().getStatusCode();
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            return convert(JsonParser.parseString(body));
        }
    }

    @Override
    public boolean m() {
        return false;
    }
}
