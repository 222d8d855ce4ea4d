/*
 * Describes one RPC call as a method name, a params map and a version that Gson writes under "v"
 * and that defaults to 1. Params are built up with chained addParam calls or replaced wholesale
 * from any object through a Gson round trip. toArray, toString and toJsonArray wrap builders in a
 * JSON list, the same form the batched request body uses.
 */
package com.sankuai.model.rpc;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.sankuai.model.NoProguard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@NoProguard
public class RpcBuilder {

    private String method;

    private Map<String, Object> params = new HashMap<String, Object>();

    @SerializedName("v")
    private int version = 1;

    public RpcBuilder() {}

    public RpcBuilder(String method) {
        this.method = method;
    }

    public RpcBuilder(String method, int version) {
        this.method = method;
        this.version = version;
    }

    /**
     * Returns a two-element pair: the key "json" and the JSON text of a one-element list holding
     * this builder.
     */
    public String[] toArray() {
        List<RpcBuilder> rpcBuilders = new ArrayList<RpcBuilder>();
        rpcBuilders.add(this);
        return toJsonArray(rpcBuilders);
    }

    public static String[] toJsonArray(List<RpcBuilder> rpcBuilders) {
        return new String[] {"json", new Gson().toJson(rpcBuilders)};
    }

    public RpcBuilder addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public void setParamsFromObject(Object object) {
        // Serializes the object, then parses it back as a map, dropping earlier params; Gson reads
        // numbers into Object as Double, so an int 5 becomes 5.0.
        params = new Gson().fromJson(new Gson().toJson(object),
                new TypeToken<Map<String, Object>>(){}.getType());
    }

    public String getMethod() {
        return method;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public int getVersion() {
        return version;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        List<RpcBuilder> rpcBuilders = new ArrayList<RpcBuilder>();
        rpcBuilders.add(this);
        return new Gson().toJson(rpcBuilders);
    }
}
