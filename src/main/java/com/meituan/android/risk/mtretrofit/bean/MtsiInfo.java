/*
 * Reads a response body and keeps its fields only when the body describes a native challenge.
 * parse returns an instance only after every check passes, and isNativeChallenge repeats the same
 * three checks on the stored fields. httpStatus is never set here; the caller fills it in after
 * parsing.
 */
package com.meituan.android.risk.mtretrofit.bean;

import android.text.TextUtils;

import org.json.JSONObject;

public class MtsiInfo {

    public static final String KEY_YODA_CODE = "yodaCode";
    public static final String KEY_CUSTOM_DATA = "customData";
    public static final String KEY_REQUEST_CODE = "requestCode";
    public static final String KEY_CODE = "code";
    public static final int STATUS_YODA_CHALLENGE = 418;
    public static final int YODA_NATIVE_CODE = 406;

    public int httpStatus;
    /**
     * The -1 default means isNativeChallenge is false until parse sets a real code.
     */
    public int yodaCode = -1;
    public String requestCode = null;
    public String yodaReady = null;

    /**
     * 返回数据格式
     * {
     * "yodaCode": 406,
     * "yodaReady": "native",
     * "customData": {
     * "requestCode": "xxx"
     * }
     * }
     *
     * @param body response body
     * @return the parsed info, or null if the body is not a native yoda challenge
     */
    public static MtsiInfo parse(String body) {

        // A null or empty body returns null before any JSON work.
        if (TextUtils.isEmpty(body)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(body);
            if (!json.has(KEY_YODA_CODE)) {
                return null;
            }

            // A value that can't be read as an int throws. The catch below turns that into a null
            // result.
            int code = json.getInt(KEY_YODA_CODE);
            if (code != YODA_NATIVE_CODE) {
                return null;
            }

            // The null fallback makes a missing "yodaReady" fail the equals check instead of
            // matching some default string.
            String yodaReady = json.optString("yodaReady", null);
            if (!"native".equals(yodaReady)) {
                return null;
            }

            if (!json.has(KEY_CUSTOM_DATA)) {
                return null;
            }

            JSONObject customData = json.getJSONObject(KEY_CUSTOM_DATA);
            if (customData == null) {
                return null;
            }

            if (!customData.has(KEY_REQUEST_CODE)) {
                return null;
            }
            // The value must be non-empty. An empty request code would leave nothing to pass on
            // for confirmation.
            String requestCode = customData.getString(KEY_REQUEST_CODE);
            if (TextUtils.isEmpty(requestCode)) {
                return null;
            }

            MtsiInfo mriInfo = new MtsiInfo();


            mriInfo.yodaCode = code;
            mriInfo.requestCode = requestCode;
            mriInfo.yodaReady = yodaReady;

            return mriInfo;
        } catch (Exception e) {
        }
        // Any JSON error anywhere above ends here. The caller sees the same null as for a body
        // that simply isn't a challenge.
        return null;

    }

    public boolean isNativeChallenge() {
        return yodaCode == YODA_NATIVE_CODE && "native".equals(yodaReady) && !TextUtils.isEmpty(requestCode);
    }
}
