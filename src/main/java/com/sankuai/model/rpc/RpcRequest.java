package com.sankuai.model.rpc;

import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sankuai.model.RequestBaseAdapter;
import com.sankuai.model.RequestUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

/**
 * One RPC call (its RpcBuilder) posted to the request's url; the response is a JSON array whose
 * first element is the call's result. HotelRpcListRequest sends several in one POST.
 */
public abstract class RpcRequest<T extends BaseRpcResult> extends RequestBaseAdapter<T> {

    /** The call: method, params and version. */
    public abstract RpcBuilder getRpcBuilder();

    /** Extra body params sent beside the call; none by default. */
    public List<BasicNameValuePair> getExtraParams() {
        return Collections.emptyList();
    }

    /** Whether the account token goes with the call (then over https). */
    protected boolean isTokenRequired() {
        return false;
    }

    /** The call's result element read as T. */
    public T parseResult(JsonElement data) throws IOException {
        try {
            return gson.fromJson(data, dataType());
        } catch (JsonParseException e) {
            throw new IOException(e);
        }
    }

    @Override
    public T convert(JsonElement rootElement) throws IOException {
        if (!rootElement.isJsonArray()) {
            throw new JsonParseException("Root is not JsonArray");
        }
        JsonArray array = rootElement.getAsJsonArray();
        if (array.size() < 1 || !array.get(0).isJsonObject()) {
            throw new IOException("Fail to get data");
        }
        JsonObject data = array.get(0).getAsJsonObject();
        return parseResult(data);
    }

    @Override
    public HttpUriRequest getHttpUriRequest() {
        Uri.Builder uriBuilder = Uri.parse(getUrl()).buildUpon();
        if (isTokenRequired()) {
            uriBuilder.scheme("https");
            uriBuilder.appendQueryParameter("token", accountProvider.getToken());
        }
        RpcBuilder rpcBuilder = getRpcBuilder();
        uriBuilder.appendQueryParameter("method", rpcBuilder.getMethod());
        HashMap<String, Object> params = new HashMap<String, Object>();
        for (BasicNameValuePair pair : getExtraParams()) {
            params.put(pair.getName(), pair.getValue());
        }
        params.put("json", Collections.singletonList(rpcBuilder));
        return RequestUtils.buildPostRequest(uriBuilder.toString(), gson.toJson(params), "application/json");
    }
}
