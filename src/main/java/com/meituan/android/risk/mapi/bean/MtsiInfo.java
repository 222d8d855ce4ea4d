/*
 * Holds the verification challenge details carried by a response: HTTP status, body code, request
 * code and readiness marker. parse accepts only a JSON body whose yodaCode is 406, whose yodaReady
 * is native and whose customData holds a non-empty requestCode, and returns null otherwise. The
 * two predicates then let callers decide whether the challenge can go to the native verification
 * flow.
 */
package com.meituan.android.risk.mapi.bean;

import android.text.TextUtils;

import org.json.JSONObject;

public class MtsiInfo {

    public static final int STATUS_CODE_RISK = 418;

    // 触发验证码
    public static final int STATUS_CODE_VERIFY = 452;

    // 唤起native页面
    public static final int STATUS_CODE_NATIVE = 406;
    public static final String CODE = "code";
    public static final String YODA_CODE = "yodaCode";
    public static final String CUSTOM_DATA = "customData";
    public static final String REQUEST_CODE = "requestCode";
    /**
     * -1 never equals 406, so a fresh instance fails both predicates until a body code is filled
     * in.
     */
    public int code = -1;
    public String requestCode = null;
    public String yodaReady = null;
    /**
     * HTTP status of the response; parse leaves it at 0, so callers set it after parsing.
     */
    public int statusCode;

    /**
     * Stricter than isYodaCodeValid, because it also requires the readiness marker to be exactly
     * native.
     */
    public boolean isNativeYodaReady() {
        return code == STATUS_CODE_NATIVE && "native".equals(yodaReady) && !TextUtils.isEmpty(requestCode);
    }

    public boolean isYodaCodeValid() {
        return code == STATUS_CODE_NATIVE && !TextUtils.isEmpty(requestCode);
    }


    /**
     * 字段校验
     */
    public static MtsiInfo parse(String message) {
        // Null or empty input, any failed check and any JSON error all produce null, never a
        // partial instance.
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        try {
            JSONObject mtsiJSON = new JSONObject(message);

            // code只要406
            if (!mtsiJSON.has(YODA_CODE)) {
                return null;
            }
            // getInt throws when the value cannot be converted to an int; the catch below turns
            // that into null.
            int code = mtsiJSON.getInt(YODA_CODE);
            if (code != STATUS_CODE_NATIVE) {
                return null;
            }

            // yodaReady只要native
            String readyType = mtsiJSON.optString("yodaReady",null);
            if (!"native".equals(readyType)) {
                return null;
            }

            // 必须存在customData
            if (!mtsiJSON.has(CUSTOM_DATA)) {
                return null;
            }
            // getJSONObject throws if customData is not an object, which also ends in null.
            JSONObject customData = mtsiJSON.getJSONObject(CUSTOM_DATA);
            if (customData == null) {
                return null;
            }

            // 必须存在requestCode
            if (!customData.has(REQUEST_CODE)) {
                return null;
            }
            String requestCode = customData.getString(REQUEST_CODE);
            if (TextUtils.isEmpty(requestCode)) {
                return null;
            }

            // statusCode is not set here; callers fill it from the response.
            MtsiInfo instance = new MtsiInfo();
            instance.code = code;
            instance.requestCode = requestCode;
            instance.yodaReady = readyType;
            return instance;
        } catch (Exception e) {
            return null;
        }
    }
}
