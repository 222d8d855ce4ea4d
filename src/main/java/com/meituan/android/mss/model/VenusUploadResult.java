/*
 * Turns a JSON upload response into a result object. When "success" is true it reads
 * data.originalLink, and otherwise it reads error.type and error.message.
 */
package com.meituan.android.mss.model;

import org.json.JSONException;
import org.json.JSONObject;

public class VenusUploadResult {

    public String url;

    public boolean success;

    public String errorType;

    public String errorMessage;

    public static VenusUploadResult parse(byte[] content) {
        VenusUploadResult result = new VenusUploadResult();

        // Decodes with the platform default charset.
        String json = new String( content );

        // A JSONException leaves the fields as parsed so far, so success can be true with url
        // still null.
        try {
            JSONObject jObj = new JSONObject(json);
            result.success = jObj.optBoolean("success",false);
            if (result.success) {
                JSONObject data = jObj.getJSONObject("data");
                result.url = data.optString("originalLink","");
            } else {
                JSONObject error = jObj.getJSONObject("error");
                result.errorType = error.optString("type","unknown");
                result.errorMessage = error.optString("message","unknown");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;

    }

}
