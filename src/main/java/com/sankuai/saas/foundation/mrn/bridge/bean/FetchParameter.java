/*
 * Maps a bridge map into a request entity with method, path, header and params. It uses the same
 * rules throughout: method falls back to POST, a missing path throws, headers are copied key by
 * key as strings and params are converted with toHashMap. parse fills a fresh instance and returns
 * it. The params field is declared after parse but is an ordinary instance field like the other
 * three.
 */
package com.sankuai.saas.foundation.mrn.bridge.bean;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;

import java.util.HashMap;
import java.util.Map;

/***
 * 请求参数实体类
 */
public class FetchParameter {

    /**
     * 请求的方式
     */
    public String method;

    /**
     * 请求URI路径
     */
    public String path;

    /**
     * 请求头部
     */
    public Map<String, String> header;


    /**
     * 转换 RN Map -> 实体类
     *
     * @param source RN 传入的 ReadableMap
     * @return 实体类
     */
    public static FetchParameter parse(@NonNull ReadableMap source) {

        final FetchParameter temp = new FetchParameter();

        // method
        if (source.hasKey("method")) {
            temp.method = source.getString("method");
        } else {
            temp.method = "POST";
        }

        // path
        if (source.hasKey("path")) {
            temp.path = source.getString("path");
        } else {
            // Throwing here means a map without "path" never yields a parameter object, so callers
            // must be ready to catch IllegalStateException.
            throw new IllegalStateException("plz must set path");
        }

        // header
        if (source.hasKey("header")) {
            // The header map is created only when the key exists, so a request without "header"
            // leaves this field null rather than empty.
            temp.header = new HashMap<>();
            ReadableMap headers = source.getMap("header");
            // Covers "header" being present but null: keys stays null, the loop runs zero times
            // and the header map stays empty.
            ReadableMapKeySetIterator keys = headers == null ? null : headers.keySetIterator();

            while (keys != null && keys.hasNextKey()) {
                String key = keys.nextKey();
                temp.header.put(key, headers.getString(key));
            }
        }

        // data
        ReadableMap param = null;
        if (source.hasKey("params")) {
            param = source.getMap("params");
        }

        // Both an absent key and a null value for "params" leave params null; only a real map is
        // converted.
        if (param != null) {
            temp.params = param.toHashMap();
        }

        return temp;
    }

    public Map<String, Object> params;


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
