/*
 * Turns a monitored call into report values. It condenses a response body to one numeric code,
 * measures header sizes, maps the protocol to a tunnel code and flags slow calls. For byte bodies,
 * getResponseCode opens a reader, gunzipping when needed, and parses it with Gson. It then looks
 * for a code in a fixed order: "code", "status", "apicode", "statusCode", "state", "error.code".
 * Without one, it classifies the "data" field. Raw codes between -1000 and 600 are shifted by
 * 10000 so they cannot be mistaken for HTTP statuses. Fixed negative or 899x codes mark missing,
 * unparseable or array bodies. The String overload runs the same search on text.
 */
package com.sankuai.reco.android.network.monitor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.framework.utils.IOUtils;
import com.squareup.okhttp.Headers;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Set;
import java.util.zip.GZIPInputStream;

/**
 * 接口测速统计辅助类
 */
public class DpMonitorUtil {

    /**
     * 请求表单的格式
     */
    public static final int FORMAT_DEFAULT = 0x1;
    /**
     * Only FORMAT_DEFAULT requests have their body parsed by the monitoring interceptor.
     */
    public static final int FORMAT_THRIFT = 0x2; // thrift
    public static final int FORMAT_HTML = 0x3; // html

    private static final String KEY_CODE = "code";
    private static final String KEY_ERROR = "error";
    private static final String KEY_STATUS = "status";
    private static final String KEY_API_CODE = "apicode";
    private static final String KEY_STATUS_CODE = "statusCode";
    private static final String KEY_STATE = "state";
    private static final String KEY_DATA = "data";
    public static final String HEADER_ACCEPT = "Accept";
    public static final String CONTENT_TYPE_THRIFT = "application/x-thrift";
    public static final String CONTENT_TYPE_HTML = "html";
    /**
     * This inclusive range holds the raw codes that offsetCode shifts. The interceptor also uses
     * it to tell a raw HTTP-like code from a derived one.
     */
    public static final int MIN_RAW_CODE = -1000;
    public static final int MAX_RAW_CODE = 600;

    /**
     * 上报的错误码
     */
    public static final int CODE_OUT_OF_MEMORY = -701; // OutOfMemory
    public static final int CODE_OTHER_ERROR = -702; // other
    /**
     * The threshold is in milliseconds, matching the elapsed time the interceptor passes to
     * isSlow.
     */
    private static final int SLOW_THRESHOLD = 25000; // 判断慢接口的时间范围
    private static final int CODE_TIMEOUT = -700;
    private static final int CODE_NO_DATA = -999;
    private static final int CODE_NULL_BODY = -998;
    private static final int CODE_INVALID_JSON = -997;
    /**
     * Shifted codes fall between 9000 and 10600. These classification codes sit just below that
     * range and are returned unshifted, so the two sets never collide.
     */
    private static final int CODE_UNRECOGNIZED = 8999;
    private static final int CODE_DATA_PRESENT = 8997;
    private static final int CODE_DATA_EMPTY = 8996;
    private static final int CODE_JSON_ARRAY = 8995;

    /**
     * For example, 200 becomes 10200, -1 becomes 9999, and 1000 is returned unchanged because it
     * lies outside the range.
     */
    private static final int CODE_OFFSET = 10000;

    /**
     * After offsetting, state true is reported as 10001 and false as 10000.
     */
    private static final int STATE_TRUE = 1;
    private static final int STATE_FALSE = 0;

    /**
     * This serves as a "not found" sentinel between lookups. A field whose value is exactly
     * Integer.MAX_VALUE is therefore treated as absent.
     */
    private static final int INT_MAX = Integer.MAX_VALUE;

    private static final int TUNNEL_HTTP = 0;
    private static final int TUNNEL_HTTPS = 8;
    private static final String LETTER_A = "a";
    private static final String LETTER_B = "b";
    private static final int BUFFER_SIZE = 4096;


    /**
     * Runs the same search as the String overload on an element parsed from a reader. A null
     * element, a primitive or JSON null gives -997, and an array gives 8995.
     */
    private static int google(JsonElement jsonElement) {
        if (null == jsonElement) {
            return CODE_INVALID_JSON;
        }

        if (jsonElement.isJsonPrimitive()) {
            return CODE_INVALID_JSON;
        }

        if (jsonElement.isJsonNull()) {
            return CODE_INVALID_JSON;
        }

        if (jsonElement.isJsonArray()) {
            return CODE_JSON_ARRAY;
        }

        JsonObject codeObj = null;
        try {
            codeObj = jsonElement.getAsJsonObject();
        } catch (Exception e) {
            SaLogger.debugWithThrowable("DpMonitorUtil", "getCode4 exception", e);
        }

        if (null == codeObj) {
            return CODE_INVALID_JSON;
        }

        // The first key that yields a number wins. For example, {"code":0,"status":500} gives
        // 10000, and "status" is never read.
        int code = getCodeField(codeObj, KEY_CODE);
        if (INT_MAX != code) {
            return code;
        }
        code = getCodeField(codeObj, KEY_STATUS);
        if (INT_MAX != code) {
            return code;
        }
        code = getCodeField(codeObj, KEY_API_CODE);
        if (INT_MAX != code) {
            return code;
        }
        code = getCodeField(codeObj, KEY_STATUS_CODE);
        if (INT_MAX != code) {
            return code;
        }
        code = getStateCode(codeObj);
        if (INT_MAX != code) {
            return code;
        }

        // A non-object "error" makes getAsJsonObject throw. That is logged and the search
        // continues with "data".
        try {
            JsonObject errorCodeObj = codeObj.getAsJsonObject(KEY_ERROR);
            if (null != errorCodeObj) {
                code = getCodeField(errorCodeObj, KEY_CODE);
                if (INT_MAX != code) {
                    return code;
                }
            }
        } catch (Exception e) {
            SaLogger.debugWithThrowable("DpMonitorUtil", "getCode5 exception", e);
        }

        // A non-empty object or array, or any primitive, gives 8997. An empty object or array, or
        // JSON null, gives 8996. A missing "data" falls through to 8999.
        try {
            JsonElement dataObj;
            dataObj = codeObj.get(KEY_DATA);
            if (null != dataObj) {
                if (dataObj.isJsonObject()) {
                    JsonObject data = dataObj.getAsJsonObject();
                    if (data.size() > 0) {
                        return CODE_DATA_PRESENT;
                    } else {
                        return CODE_DATA_EMPTY;
                    }
                } else if (dataObj.isJsonArray()) {
                    JsonArray array = dataObj.getAsJsonArray();
                    if (array.size() > 0) {
                        return CODE_DATA_PRESENT;
                    } else {
                        return CODE_DATA_EMPTY;
                    }
                } else if (dataObj.isJsonPrimitive()) {
                    return CODE_DATA_PRESENT;
                } else if (dataObj.isJsonNull()) {
                    return CODE_DATA_EMPTY;
                }
            }
        } catch (Exception e) {
            SaLogger.debugWithThrowable("DpMonitorUtil", "getCode6 exception", e);
        }

        return CODE_UNRECOGNIZED;
    }

    /**
     * A value that is not a primitive, or a string that is not an integer, throws and becomes
     * INT_MAX, so the caller moves on to the next key. A numeric string such as "200" still yields
     * 10200.
     */
    private static int getCodeField(JsonObject codeObj, String k) {
        int code;
        try {
            JsonPrimitive value = getJsonPrimitive(codeObj, k);
            code = value == null ? INT_MAX : value.getAsInt();
        } catch (Exception e) {
            code = INT_MAX;
            SaLogger.debugWithThrowable("DpMonitorUtil", "getCode11 exception", e);
        }
        if (INT_MAX == code) {
            return INT_MAX;
        } else {
            return offsetCode(code);
        }
    }

    /**
     * A null reader, from an empty body or a failed open, gives -998. A parse failure leaves the
     * element null, which google turns into -997.
     */
    private static int getResponseCodeInternal(Reader bodyReader) {

        if (null == bodyReader) {
            return CODE_NULL_BODY;
        } else {
            JsonElement jsonElement = null;
            try {
                jsonElement = new JsonParser().parse(bodyReader);
            } catch (Exception e) {
                SaLogger.debugWithThrowable("DpMonitorUtil", "getCode3 exception", e);
            }
            return google(jsonElement);
        }
    }

    /**
     * A null string gives -998. Any text Gson cannot parse gives -997.
     */
    public static int getResponseCode(final String streamToString) {
        if (null == streamToString) {
            return CODE_NULL_BODY;
        }

        JsonElement jsonElement = null;
        try {
            jsonElement = new JsonParser().parse(streamToString);
        } catch (Exception e) {
            SaLogger.debugWithThrowable("DpMonitorUtil", "getCode7 exception", e);
        }

        if (null == jsonElement) {
            return CODE_INVALID_JSON;
        }

        if (jsonElement.isJsonPrimitive()) {
            return CODE_INVALID_JSON;
        }

        if (jsonElement.isJsonNull()) {
            return CODE_INVALID_JSON;
        }

        if (jsonElement.isJsonArray()) {
            return CODE_JSON_ARRAY;
        }

        JsonObject codeObj = null;
        try {
            codeObj = jsonElement.getAsJsonObject();
        } catch (Exception e) {
            SaLogger.debugWithThrowable("DpMonitorUtil", "getCode8 exception", e);
        }

        if (null == codeObj) {
            return CODE_INVALID_JSON;
        }

        int code = getCodeField(codeObj, KEY_CODE);
        if (INT_MAX != code) {
            return code;
        }
        code = getCodeField(codeObj, KEY_STATUS);
        if (INT_MAX != code) {
            return code;
        }
        code = getCodeField(codeObj, KEY_API_CODE);
        if (INT_MAX != code) {
            return code;
        }
        code = getCodeField(codeObj, KEY_STATUS_CODE);
        if (INT_MAX != code) {
            return code;
        }
        code = getStateCode(codeObj);
        if (INT_MAX != code) {
            return code;
        }
        try {
            JsonObject errorCodeObj = codeObj.getAsJsonObject(KEY_ERROR);
            if (null != errorCodeObj) {
                code = getCodeField(errorCodeObj, KEY_CODE);
                if (INT_MAX != code) {
                    return code;
                }
            }
        } catch (Exception e) {
            SaLogger.debugWithThrowable("DpMonitorUtil", "getCode9 exception", e);
        }

        try {
            JsonElement dataObj;
            dataObj = codeObj.get(KEY_DATA);
            if (null != dataObj) {
                if (dataObj.isJsonObject()) {
                    JsonObject data = dataObj.getAsJsonObject();
                    if (data.size() > 0) {
                        return CODE_DATA_PRESENT;
                    } else {
                        return CODE_DATA_EMPTY;
                    }
                } else if (dataObj.isJsonArray()) {
                    JsonArray array = dataObj.getAsJsonArray();
                    if (array.size() > 0) {
                        return CODE_DATA_PRESENT;
                    } else {
                        return CODE_DATA_EMPTY;
                    }
                } else if (dataObj.isJsonPrimitive()) {
                    return CODE_DATA_PRESENT;
                } else if (dataObj.isJsonNull()) {
                    return CODE_DATA_EMPTY;
                }
            }
        } catch (Exception e) {
            SaLogger.debugWithThrowable("DpMonitorUtil", "getCode10 exception", e);
        }

        return CODE_UNRECOGNIZED;
    }


    /**
     * 获取HttpResponse的响应码
     *
     * @param bytes           响应体
     * @param charset         contentType
     * @param contentEncoding 内容编码
     * @return 响应码
     */
    public static int getResponseCode(byte[] bytes, Charset charset, String contentEncoding) {
        // OutOfMemoryError is caught separately so it reports -701 instead of -702. The reader is
        // closed in every case.
        Reader bodyReader = null;
        try {
            bodyReader = openBodyReader(bytes, charset, contentEncoding);
            return getResponseCodeInternal(bodyReader);
        } catch (OutOfMemoryError e) {
            SaLogger.debugWithThrowable("DpMonitorUtil", "getCode exception", e);
            return CODE_OUT_OF_MEMORY;
        } catch (Exception e) {
            SaLogger.debugWithThrowable("DpMonitorUtil", "getCode1 exception", e);
            return CODE_OTHER_ERROR;
        } finally {
            if (bodyReader != null) {
                try {
                    bodyReader.close();
                } catch (IOException e) {
                    SaLogger.debugWithThrowable("DpMonitorUtil", "getCode2 exception", e);
                }
            }
        }
    }

    /**
     * A null or unrecognised protocol is reported with the HTTP tunnel code 0.
     */
    public static int getTunnelCode(String protocol) {
        if ("http".equalsIgnoreCase(protocol)) {
            return TUNNEL_HTTP;
        } else if ("https".equalsIgnoreCase(protocol)) {
            return TUNNEL_HTTPS;
        } else {
            return TUNNEL_HTTP;
        }
    }

    /**
     * Gson's getAsJsonPrimitive throws IllegalStateException for an object, an array or JSON null.
     * Callers catch this.
     */
    private static JsonPrimitive getJsonPrimitive(JsonObject jsonObject, String key) throws IllegalStateException {
        JsonElement value = jsonObject.get(key);

        return value == null ? null : value.getAsJsonPrimitive();
    }

    /**
     * Gson's getAsBoolean parses non-boolean primitives as text. So "true" counts as true, while
     * {"state":1} is false and gives 10000. A non-primitive "state" is caught and returns INT_MAX.
     */
    private static int getStateCode(JsonObject jsonObject) {
        try {
            JsonPrimitive value = getJsonPrimitive(jsonObject, KEY_STATE);
            if (value == null) {
                return INT_MAX;
            }

            boolean state = value.getAsBoolean();
            return state ? offsetCode(STATE_TRUE) : offsetCode(STATE_FALSE);
        } catch (Exception e) {
            SaLogger.debugWithThrowable("DpMonitorUtil", "getStateCode exception", e);
            return INT_MAX;
        }
    }

    /**
     * Copies in 4096-char chunks and returns the total char count. An IOException is rethrown
     * unchecked.
     */
    private static long copyStream(Reader from, Writer to) throws RuntimeException {
        try {
            char[] cs = new char[BUFFER_SIZE];
            long count = 0;
            int n;
            while (-1 != (n = from.read(cs))) {
                to.write(cs, 0, n);
                count += n;
            }
            return count;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 复制字符流，超出int范围时返回-1
     */
    private static int copy(Reader from, Writer to) {
        long count = copyStream(from, to);
        return count > INT_MAX ? -1 : (int) count;
    }

    /**
     * 从返回的流中提取出char
     * primitive get Content Data
     *
     * @return body的读取器
     */
    private static Reader openBodyReader(byte[] bytes, Charset charset, String contentEncoding) {
        // Null or empty bytes return null, which is reported as -998. The GZIPInputStream
        // constructor reads the header, so bytes labelled gzip that are not gzip fail here. That
        // failure is logged, the streams are closed, and the null result is also reported as -998.
        if (null == bytes || 0 == bytes.length) {
            return null;
        }

        Reader response = null;
        InputStream inputStream = null;
        BufferedInputStream buffered = null;
        try {
            if (null != contentEncoding &&
                    "gzip".equalsIgnoreCase(contentEncoding)) {
                inputStream = new GZIPInputStream(new ByteArrayInputStream(bytes));
                buffered = new BufferedInputStream(inputStream);
                response = new InputStreamReader(buffered, null != charset ? charset : Charset.defaultCharset());
            } else {
                inputStream = new ByteArrayInputStream(bytes);
                buffered = new BufferedInputStream(inputStream);
                response = new InputStreamReader(buffered, null != charset ? charset : Charset.defaultCharset());
            }
        } catch (Exception e) {
            SaLogger.debugWithThrowable("DpMonitorUtil", "getBodyReader exception", e);
            IOUtils.closeQuietly(inputStream, buffered, response);
            return null;
        }

        return response;
    }

    /**
     * The comparison is strict, so exactly 25000 ms is not slow.
     */
    public static boolean isSlow(int time) {
        return time > SLOW_THRESHOLD;
    }

    /**
     * Both bounds are inclusive, so -1000 becomes 9000 and 600 becomes 10600.
     */
    private static int offsetCode(int code) {
        if (code < MIN_RAW_CODE || code > MAX_RAW_CODE) {
            return code;
        }
        return code + CODE_OFFSET;
    }

    /**
     * 获取头部大小
     *
     * @param headers 头部
     * @return 头部大小
     */
    public static int headerMapSize(HashMap<String, String> headers) {
        // Keys and values are joined with no separators and measured in default-charset bytes. For
        // example, {"Accept":"json"} counts 10.
        if (null == headers || 0 == headers.size()) {
            return 0;
        }

        StringBuilder builder = new StringBuilder();
        Set<String> keys = headers.keySet();
        for (String key : keys) {
            builder.append(key);
            builder.append(headers.get(key));
        }
        return builder.toString().getBytes().length;
    }

    /**
     * A header name that repeats is counted once for each of its values.
     */
    public static int headersSize(final Headers headers) {
        if (null == headers || headers.size() == 0) {
            return 0;
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0, size = headers.size(); i < size; ++i) {
            builder.append(headers.name(i));
            builder.append(headers.value(i));
        }

        return builder.toString().getBytes().length;
    }

    public static int getTimeoutCode() {
        return CODE_TIMEOUT;
    }

    public static int getNoDataCode() {
        return CODE_NO_DATA;
    }

    /**
     * Both exceptions extend IOException so an interceptor can throw them through the chain in
     * place of a raw error.
     */
    public static class MtOutOfMemoryException extends IOException {
        public MtOutOfMemoryException() {
            super();
        }

        public MtOutOfMemoryException(String message) {
            super(message);
        }

        public MtOutOfMemoryException(String message, Throwable cause) {
            super(message, cause);
        }

        public MtOutOfMemoryException(Throwable cause) {
            super(cause);
        }
    }

    public static class MtOtherException extends IOException {
        public MtOtherException() {
            super();
        }

        public MtOtherException(String message) {
            super(message);
        }

        public MtOtherException(String message, Throwable cause) {
            super(message, cause);
        }

        public MtOtherException(Throwable cause) {
            super(cause);
        }
    }
}
