package com.sankuai.xm.file.proxy;

import com.sankuai.xm.file.util.Encoder;
import com.sankuai.xm.login.AccountManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The file server's request headers: the account's uid ("u"), auth token ("al"), app id ("ai")
 * and cookie ("ck"), as the IM server's requests carry them, and their signature.
 */
public class RequestHelper {

    /** The auth token of the uid, or of the signed-in account when uid is null. */
    public static String getAuth(Long uid) {
        AccountManager account = AccountManager.getInstance();
        String token = account.getAuthToken(uid == null ? account.getUid() : uid);
        return token == null ? "" : token;
    }

    /** The account's headers for the uid (null: the signed-in account), a map the caller may add to. */
    public static Map<String, String> getHeaders(Long uid) {
        AccountManager account = AccountManager.getInstance();
        Map<String, String> headers = new HashMap<>();
        headers.put("u", String.valueOf(uid == null ? account.getUid() : uid));
        headers.put("al", getAuth(uid));
        headers.put("ai", String.valueOf(account.getAppId()));
        headers.put("ck", account.getCookie() == null ? "" : account.getCookie());
        return headers;
    }

    /**
     * The headers with a time stamp ("ts") and a signature ("sign"): the MD5 of the url and the
     * headers' key=value pairs in key order.
     */
    public static Map<String, String> signHeaders(String url, Map<String, String> headers) {
        Map<String, String> signed = new TreeMap<>(headers);
        signed.put("ts", String.valueOf(System.currentTimeMillis()));
        StringBuilder text = new StringBuilder(url);
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            text.append('&').append(entry.getKey()).append('=').append(entry.getValue());
        }
        signed.put("sign", Encoder.digestString("MD5", text.toString(), "UTF-8"));
        return signed;
    }

    public static ParamBuilder newBuilder() {
        return new ParamBuilder();
    }

    /**
     * A request's parameters in the order they are added, built into a query string: each key and
     * value URL-encoded (UTF-8), joined as key=value pairs with '&'.
     */
    public static class ParamBuilder {
        private final Map<String, Object> params = new LinkedHashMap<>();

        public ParamBuilder add(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public ParamBuilder addAll(Map<String, Object> values) {
            params.putAll(values);
            return this;
        }

        public String build() {
            StringBuilder query = new StringBuilder();
            try {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    if (query.length() > 0) {
                        query.append('&');
                    }
                    query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            return query.toString();
        }
    }
}
