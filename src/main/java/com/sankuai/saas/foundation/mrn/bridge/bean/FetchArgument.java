/*
 * Turns a React Native bridge map into a request description made of a method, a path, header
 * strings and a params map. parse reads the keys in a fixed order. It defaults method to POST,
 * rejects a map without a path, copies header entries one by one as strings and converts params in
 * one step with toHashMap. toString renders all four fields in a single line.
 */
package com.sankuai.saas.foundation.mrn.bridge.bean;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;

import java.util.HashMap;
import java.util.Map;

public class FetchArgument {

    public String method;

    public String path;

    /**
     * Stays null when the source map has no "header" key, and is an empty map when the key is
     * present but holds null.
     */
    public Map<String, String> header;

    /**
     * Stays null when "params" is absent or null; otherwise it holds the values converted by
     * toHashMap.
     */
    public Map<String, Object> params;

    public static FetchArgument parse(@NonNull ReadableMap start) {
        final FetchArgument temp = new FetchArgument();

        // method
        if (start.hasKey("method")) {
            temp.method = start.getString("method");
        } else {
            temp.method = "POST";
        }

        // path
        if (start.hasKey("path")) {
            temp.path = start.getString("path");
        } else {
            // A missing path ends parsing with IllegalStateException, so no partly filled object
            // is ever returned.
            throw new IllegalStateException("plz must set path");
        }

        // header
        if (start.hasKey("header")) {
            temp.header = new HashMap<>();
            ReadableMap headers = start.getMap("header");
            ReadableMapKeySetIterator keys = headers == null ? null : headers.keySetIterator();

            while (keys != null && keys.hasNextKey()) {
                String key = keys.nextKey();
                // Every header value is read with getString, so the bridge side has to send header
                // values as strings.
                temp.header.put(key, headers.getString(key));
            }
        }

        // data
        ReadableMap params = null;
        if (start.hasKey("params")) {
            params = start.getMap("params");
        }

        if (params != null) {
            temp.params = params.toHashMap();
        }

        return temp;
    }

    @Override
    public String toString() {
        return "FetchArgument{" +
                "method='" + method + '\'' +
                ", path='" + path + '\'' +
                ", header='" + header + '\'' +
                ", params=" + params +
                '}';
    }
}
