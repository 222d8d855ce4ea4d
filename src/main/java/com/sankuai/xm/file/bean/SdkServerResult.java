/*
 * Parses one file-server answer so that a caller can test isError and then parse getData's JSON
 * text a second time, for example into FileInfoBean.
 */
package com.sankuai.xm.file.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The file server's answer, {@code {"rescode":0,"message":"...","data":{...}}}: rescode 0 is
 * success, and data holds the result.
 */
public class SdkServerResult {
    /**
     * Starts at -1, so a result that was never parsed counts as an error.
     */
    private int code = -1;
    private String message;
    private String data;

    public void parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // A missing rescode also reads as -1, an error.
        code = object.optInt("rescode", -1);
        message = object.optString("message");
        // optString turns the nested data object into its JSON text, ready for a second parse. A
        // missing data gives "".
        data = object.optString("data");
    }

    public boolean isError() {
        return code != 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
