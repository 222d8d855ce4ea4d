package com.sankuai.xm.file.proxy;

import com.sankuai.xm.file.util.Encoder;
import com.sankuai.xm.login.AccountManager;

import java.util.HashMap;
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
}
