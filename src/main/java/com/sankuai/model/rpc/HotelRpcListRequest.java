/*
 * Batches several RPC calls into one POST and splits the reply back per call. getHttpUriRequest
 * appends the subclass's getApiPath to a fixed base URL and switches to https when secure is set
 * or any call needs a token. It lists the method names in a query parameter and sends every
 * builder plus the merged extra params as a JSON body. convert expects a JSON array with one
 * element per request, in the same order. It maps each request to its parsed result, letting token
 * requests check for a locked user first.
 */
package com.sankuai.model.rpc;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.sankuai.model.RequestBaseAdapter;
import com.sankuai.model.RequestUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public abstract class HotelRpcListRequest extends RequestBaseAdapter<Map<RpcRequest, BaseRpcResult>> {

    private static final String BASE_URL = "http://api.example/group/hotel/grouporder/v1/";

    private List<RpcRequest> requests;

    private boolean secure;

    /**
     * Scans the whole list; one TokenRpcRequest is enough to force https and add the token
     * parameter.
     */
    private boolean hasTokenRequest() {
        for (RpcRequest request : requests) {
            if (request instanceof TokenRpcRequest) {
                return true;
            }
        }
        return false;
    }

    public HotelRpcListRequest(List<RpcRequest> requests) {
        this(requests, false);
    }

    public HotelRpcListRequest(List<RpcRequest> requests, boolean secure) {
        // unmodifiableList is a read-only view, not a copy, so later changes to the caller's list
        // still show here and can break the size match in convert.
        this.requests = Collections.unmodifiableList(requests);
        this.secure = secure;
    }

    @Override
    protected String getUrl() {
        return null;
    }

    @Override
    public Map<RpcRequest, BaseRpcResult> convert(JsonElement rootElement) throws IOException {
        if (!rootElement.isJsonArray()) {
            throw new JsonParseException("Root is not JsonArray");
        }
        JsonArray array = rootElement.getAsJsonArray();
        if (array == null || array.size() < 1) {
            throw new IOException("Fail to get data");
        }
        // Results are paired with requests by index, so counts must match: three requests against
        // a two-element array throw here.
        if (array.size() != requests.size()) {
            throw new IllegalStateException("rpc request size not equals list size");
        }
        // Keyed by request object, so if two requests compare equal the later result replaces the
        // earlier one.
        Map<RpcRequest, BaseRpcResult> result = new HashMap<RpcRequest, BaseRpcResult>();

        for (int i = 0; i < requests.size(); ++i) {
            RpcRequest rpcRequest = requests.get(i);
            JsonElement data = array.get(i);
            if (rpcRequest instanceof TokenRpcRequest) {
                TokenRpcRequest tokenRpcRequest = (TokenRpcRequest) rpcRequest;
                // Runs before parseResult, so a locked-user reply can throw
                // UserLockedErrorException before any result is parsed.
                tokenRpcRequest.handleUserLocked(data);
            }
            result.put(rpcRequest, rpcRequest.parseResult(data));
        }
        return result;
    }

    @Override
    public HttpUriRequest getHttpUriRequest() {
        Uri uri = Uri.parse(BASE_URL + getApiPath());
        Uri.Builder uriBuilder = uri.buildUpon();
        boolean tokenRequest = hasTokenRequest();
        if (secure || tokenRequest) {
            uriBuilder.scheme("https");
        }
        if (tokenRequest) {
            uriBuilder.appendQueryParameter("token", this.accountProvider.getToken());
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        List<RpcBuilder> rpcBuilders = new ArrayList<RpcBuilder>();
        for (RpcRequest rpcRequest : requests) {
            RpcBuilder rpcBuilder = rpcRequest.getRpcBuilder();
            rpcBuilders.add(rpcBuilder);
            List<BasicNameValuePair> paramsList = rpcRequest.getExtraParams();
            if (paramsList != null && paramsList.size() > 0) {
                for (BasicNameValuePair basicNameValuePair : paramsList) {
                    // Extra params from all requests share one flat map, so a name repeated across
                    // requests keeps the value from the last one.
                    params.put(basicNameValuePair.getName(), basicNameValuePair.getValue());
                }
            }
        }
        if (rpcBuilders.size() > 0) {
            String[] methods = new String[rpcBuilders.size()];
            for (int i = 0; i < rpcBuilders.size(); ++i) {
                methods[i] = rpcBuilders.get(i).getMethod();
            }
            // method names joined by commas, without brackets or spaces
            uriBuilder.appendQueryParameter("method", Arrays.toString(methods).replaceAll("[\\s\\[\\]]", ""));
        }
        // Put after the extra params, so an extra param named json is overwritten by the builder
        // list.
        params.put("json", rpcBuilders);
        String body = new Gson().toJson(params);
        return RequestUtils.buildPostRequest(uriBuilder.toString(), body, "application/json");
    }

    /**
     * Appended to BASE_URL as is, with no separator added.
     */
    public abstract String getApiPath();

}
