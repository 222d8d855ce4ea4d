/*
 * Builds request signatures: an "AWS "-prefixed Authorization value from HMAC-SHA1 over a
 * string-to-sign, and a separate "MWS "-prefixed value for Venus. buildStringToSign joins the
 * method, Content-MD5, content type and date, then adds the canonical x-amz- headers from
 * canonicalizeAmzHeaders and the canonical resource from canonicalizeResource. computeSignature
 * hashes that string with the secret key and Base64-encodes the result. The subResources list
 * decides which query parameters count toward the resource.
 */
package com.meituan.android.mss.net;

import android.net.Uri;
import android.util.Base64;

import com.meituan.android.mss.utils.CollectionsUtils;
import com.meituan.android.mss.utils.HMacUtils;
import com.meituan.android.mss.utils.MssLog;
import com.meituan.android.mss.utils.StringUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class SignatureGenerator {

    private static final String TAG = "SignatureGenerator";

    /**
     * Filled once in the static block and only read afterwards. Query keys are matched against it
     * exactly and case-sensitively through contains.
     */
    private static List<String> subResources = new ArrayList<String>();

    private static final String AMZ_HEADER_PREFIX = "x-amz-";

    static {

        subResources.add("acl");
        subResources.add("uploads");
        subResources.add("location");
        subResources.add("cors");
        subResources.add("logging");
        subResources.add("website");
        subResources.add("lifecycle");
        subResources.add("delete");
        subResources.add("uploadId");
        subResources.add("partNumber");

        subResources.add("response-content-type");
        subResources.add("response-content-language");
        subResources.add("response-expires");
        subResources.add("response-cache-control");
        subResources.add("response-content-disposition");
        subResources.add("response-content-encoding");
        subResources.add("domain");
        subResources.add("notification");
        subResources.add("policy");
        subResources.add("requestPayment");
        subResources.add("torrent");
        subResources.add("versionId");
        subResources.add("versioning");
        subResources.add("versions");
        subResources.add("security-token");
    }

    /**
     * If hashing throws, the signature stays empty instead of the error propagating. NO_WRAP keeps
     * the Base64 output on one line so it fits in a header.
     */
    private static String computeSignature(String method, String contentMD5, String contentType,
                                           String date, String url, List<Header> list, String sk) {
        String stringToSign = buildStringToSign(method, contentMD5, contentType, date, url, list);
        MssLog.log(TAG, "stringTosign : " + stringToSign);
        String signature = "";
        try {
            byte[] signatureBytes = HMacUtils.hmacSha1(stringToSign, sk);
            signature = Base64.encodeToString(signatureBytes, Base64.NO_WRAP);
            MssLog.logDebug(TAG, "Signature = " + signature);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signature;
    }

    /**
     * The header list is passed separately from the adapter so that callers can add headers, such
     * as the token, to what gets signed. The result has the form "AWS ak:signature", and it ends
     * in a bare colon if signing failed.
     */
    public static String buildAuthorization(RequestAdapter requestAdapter, String date, List<Header> list, String ak, String sk) {
        String contentMd5 = requestAdapter.getHeader("Content-MD5") == null ? "" : requestAdapter.getHeader("Content-MD5");
        String signature = computeSignature(requestAdapter.getMethod(), contentMd5, requestAdapter.getContentType(),
                date, requestAdapter.getUrl(), list, sk);
        StringBuilder builder = new StringBuilder();
        builder.append("AWS ").append(ak).append(":").append(signature);
        return builder.toString();
    }

    /**
     * Keeps only headers whose lowercased name starts with x-amz-. Repeated names merge their
     * values with commas, and the TreeMap sorts by name. For example, X-Amz-Meta-A: 1,
     * x-amz-meta-a: 2 and Content-Type: t give "x-amz-meta-a:1,2\n". Values are not trimmed.
     */
    private static String canonicalizeAmzHeaders(List<Header> headers) {
        if (CollectionsUtils.isEmpty(headers)) {
            return "";
        }
        Map<String, String> headerMap = new TreeMap<>(new KeyComparator());
        for (Header header : headers) {
            String key = header.getName().toLowerCase();
            if (!key.startsWith(AMZ_HEADER_PREFIX)) {
                continue;
            }
            String value = header.getValue();
            if (headerMap.containsKey(key)) {
                String customerValue = headerMap.get(key);
                headerMap.put(key, customerValue + "," + value);
            } else {
                headerMap.put(key, value);
            }
        }
        StringBuilder builder = new StringBuilder();
        for (String key : headerMap.keySet()) {
            String value = headerMap.get(key);
            builder.append(key);
            builder.append(":");
            builder.append(value);
            builder.append("\n");
        }
        String result = builder.toString();
        if (StringUtils.isEmpty(result)) {
            return "";
        }
        MssLog.log(TAG, "CanonicalizedAmzHeaders = " + result);
        return result;
    }

    /**
     * Each of the first four fields ends in a newline even when empty, and the header block
     * carries its own trailing newline, so the resource follows directly. For example, GET, an
     * empty MD5, an empty type, date D and no x-amz- headers give "GET\n\n\nD\n" followed by the
     * canonical resource.
     */
    public static String buildStringToSign(String method, String contentMD5, String contentType, String date,
                                           String url, List<Header> list) {

        StringBuilder builder = new StringBuilder();
        builder.append(method).append("\n");
        builder.append(contentMD5).append("\n");
        builder.append(contentType).append("\n");
        builder.append(date).append("\n");
        String ampz = canonicalizeAmzHeaders(list);
        builder.append(ampz);
        builder.append(canonicalizeResource(url));
        return builder.toString();
    }

    private static String canonicalizeResource(String url) {

        if (StringUtils.isEmpty(url)) {
            return "";
        }
        //解析URL
        Uri uri = Uri.parse(url);
        // The TreeSet sorts parameter names, so the output order does not depend on the URL. Names
        // outside subResources are dropped, so "?acl&x=1" contributes only "acl", with no "="
        // because its value is empty.
        Set<String> paramsKey = new TreeSet<String>(uri.getQueryParameterNames());
        StringBuilder queryBuilder = new StringBuilder();
        for (String key : paramsKey) {
            if (subResources.contains(key)) {
                queryBuilder.append(key);
                String ss = uri.getQueryParameter(key);
                // Values come already decoded from getQueryParameter. Each entry ends in
                // "&", and the trailing one is trimmed below. Example: "partNumber=2&uploadId=5".
                if (!StringUtils.isEmpty(ss)) {
                    queryBuilder.append("=").append(ss);
                }
                queryBuilder.append("&");
            }
        }
        String queryStr = queryBuilder.toString();
        if (queryStr.endsWith("&")) {
            queryStr = queryStr.substring(0, queryStr.length() - 1);
        }
        // A URL with no path is signed as "/". The query part is appended only when at least one
        // sub-resource was kept.
        String path = StringUtils.isEmpty(uri.getPath()) ? "/" : uri.getPath();
        String encodePath = StringUtils.urlEncode(path, true);
        MssLog.log(TAG, "encodePath: " + encodePath);
        if (!StringUtils.isEmpty(queryStr)) {
            encodePath += "?" + queryStr;
        }
        MssLog.log(TAG,  "CanonicalizedResource = " + encodePath);
        return encodePath;
    }

    /**
     * Orders keys with String.compareTo, the same as natural String ordering.
     */
    static class KeyComparator implements Comparator<String> {

        public KeyComparator() {
        }

        public int compare(String a, String b) {
            return a.compareTo(b);
        }
    }

    /**
     * 构建venus的签名
     */
    public static String buildVenusAuthorization(String date, String bucket, String sk, String ak) {
        // The parameter order here puts sk before ak, unlike buildAuthorization. The result is
        // "MWS ak:signature", or an empty string if hashing throws.
        String stringSign = buildVenusStringToSign(date, bucket);
        MssLog.logDebug(TAG, "venus sign = "+ stringSign);
        try {
            byte[] signatureBytes = HMacUtils.hmacSha1(stringSign, sk);
            String signature = Base64.encodeToString(signatureBytes, Base64.NO_WRAP);
            MssLog.logDebug(TAG, "Signature = " + signature);
            String auth = "MWS " + ak + ":" + signature;
            auth = auth.trim();
            return auth;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Produces "POST ", the bucket, a newline and the date, so bucket b and date D give "POST
     * b\nD". No headers, key or content type enter this string.
     */
    public static String buildVenusStringToSign(String date, String bucket) {
        StringBuilder sb = new StringBuilder();
        sb.append("POST" + " ");
        sb.append(bucket).append("\n");
        sb.append(date);
        return sb.toString();
    }
}
