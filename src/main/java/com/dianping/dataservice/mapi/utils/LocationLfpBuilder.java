/*
 * Builds an optional "mapi-lfp" request parameter carrying the location fingerprint.
 * buildLfpParams first checks the enable flag and whether the URL path is configured in pathList,
 * along with that path's listed query parameters. buildLfpValue then fetches the fingerprint and
 * trims it with applyLfpLimit according to mode. It passes the result through
 * MapiGzipWarpInputStream and MapiProtocol.wrapFormStreams, reads the bytes and Base64-encodes
 * them. Failures are printed and yield null, or the untrimmed fingerprint inside the limit step.
 */
package com.dianping.dataservice.mapi.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.dataservice.mapi.MapiGzipWarpInputStream;
import com.dianping.dataservice.mapi.impl.MapiProtocol;
import com.dianping.nvnetwork.Request;
import com.meituan.android.common.locate.util.LocationUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationLfpBuilder {
    /**
     * Mode 0 keeps or drops the fingerprint as a whole based on its length; mode 1 truncates its
     * top-level JSON arrays; any other mode leaves it unchanged.
     */
    private static final int MODE_STRING_LENGTH = 0;

    private static final int MODE_JSON_ARRAY_LIMIT = 1;

    private static String buildLfpValue(
            int mode,
            int strMaxLen,
            int jsonArrMaxSize
    ) {
        try {
            String fingerprint = LocationUtils.getLocationFingerprint(-1);
            // Trimming happens before the stream wrapping, so the limits apply to the plain
            // fingerprint text; readStreamBytes closes the wrapped stream.
            byte[] rawLfpData = readStreamBytes(MapiProtocol.wrapFormStreams(new MapiGzipWarpInputStream(applyLfpLimit(fingerprint, mode, strMaxLen, jsonArrMaxSize))));

            return new String(Base64.encode(rawLfpData, Base64.NO_WRAP));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // A null here becomes a null parameter value in buildLfpParams, not a missing parameter.
        return null;
    }

    // Non-numeric values count as empty as well
    private static boolean isEmptyOrZero(String value) {
        if (TextUtils.isEmpty(value)) {
            return true;
        }
        try {
            // For example "0", "0.0" and "0.0000001" count as zero, while "116.3" does not.
            return Math.abs(Double.parseDouble(value) - 0) < 0.000001;
        } catch (Exception e) {
            return true;
        }
    }


    private static byte[] readStreamBytes(InputStream in) throws Exception {
        byte[] buffer = new byte[4096];

        // Try-with-resources closes both the given stream and the buffer even when a read throws.
        try (InputStream input = in; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            int bytesRead;

            while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, bytesRead);
            }

            return out.toByteArray();
        }
    }

    /**
     * The path must match a key exactly. A null or empty parameter list means always attach;
     * otherwise attach when any listed query parameter is missing, empty, zero or non-numeric.
     * Example: {"/search": ["lat","lng"]} with "/search?lat=0&lng=116.3" returns true, but with
     * "lat=31.2&lng=121.4" returns false; a null pathList throws and is caught as false.
     */
    private static boolean shouldAttachLfp(String url, HashMap<String, String[]> pathList) {
        try {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            if (pathList.containsKey(path)) {
                String[] paramNames = pathList.get(path);
                if (paramNames == null || paramNames.length == 0) {
                    return true;
                }
                for (String paramName : paramNames) {
                    String paramValue = uri.getQueryParameter(paramName);
                    if (isEmptyOrZero(paramValue)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    private static String applyLfpLimit(String fingerprint, int mode, int strMaxLen, int jsonArrMaxSize) {
        try {
            if (fingerprint == null) {
                // A missing fingerprint is sent as an empty JSON object.
                return "{}";
            }
            if (mode == MODE_STRING_LENGTH) {
                // For example, with strMaxLen 100 a 150-character fingerprint is replaced entirely
                // by "{}".
                if (fingerprint.length() > strMaxLen) {
                    return "{}";
                }
                return fingerprint;
            } else if (mode == MODE_JSON_ARRAY_LIMIT) {
                // Only arrays directly under the top-level object are shortened. With
                // jsonArrMaxSize 3, a five-element array keeps its first three elements; nested
                // arrays and other values are untouched.
                JSONObject locInfo = new JSONObject(fingerprint);
                Iterator<String> keys = locInfo.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = locInfo.get(key);
                    if (value instanceof JSONArray) {
                        JSONArray array = (JSONArray) value;
                        if (array.length() > jsonArrMaxSize) {
                            JSONArray limitedArray = new JSONArray();
                            for (int i = 0; i < jsonArrMaxSize; i++) {
                                Object item = array.get(i);
                                if (item != null) {
                                    limitedArray.put(item);
                                }
                            }
                            locInfo.put(key, limitedArray);
                        }
                    }
                }
                return locInfo.toString();
            } else {
                return fingerprint;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // In mode 1 a fingerprint that is not a JSON object ends up here and is sent
            // untrimmed.
            return fingerprint;
        }
    }


    /**
     * Returns null when disabled, when the path does not qualify or on error; otherwise returns an
     * immutable one-element list holding the "mapi-lfp" pair.
     */
    public static List<NameValuePair> buildLfpParams(final Request nvRequest, boolean enable, HashMap<String, String[]> pathList, int mode, int strMaxLen, int jsonArrMaxSize) {
        try {
            if (enable && shouldAttachLfp(nvRequest.url(), pathList)) {
                String lfp = buildLfpValue(mode, strMaxLen, jsonArrMaxSize);
                return Collections.singletonList((NameValuePair) new BasicNameValuePair("mapi-lfp", lfp));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private LocationLfpBuilder() {
    }
}
