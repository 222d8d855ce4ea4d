/*
 * Deprecated holder of upload context: union id, push token, user id and free-form tags, which
 * toMap flattens into one string map with the tags as a JSON string under tag. Setters skip null
 * or empty input, which also keeps nulls out of the ConcurrentHashMaps, since those reject them.
 */
package com.dianping.networklog;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

@Deprecated
public class LoganEnvironment {

    private static final String UNION_ID_KEY = "unionid";
    private static final String PUSH_TOKEN_KEY = "pushtoken";
    private static final String USER_ID_KEY = "userid";
    private static final String TAG_KEY = "tag";
    private ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, String> tags = new ConcurrentHashMap<>();


    public Map<String, String> toMap() {

        // The map is a copy, so later setter calls do not change a map already returned.
        Map<String, String> dest = new HashMap<>(values);
        String tmp = tagsToJson();
        // An empty tag map still yields "{}", which is not empty, so tag is present unless
        // building the JSON throws.
        if (!TextUtils.isEmpty(tmp)) {
            dest.put(TAG_KEY, tmp);
        }
        return dest;
    }

    String tagsToJson() {
        try {
            JSONObject json = new JSONObject(tags);
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public void putTag(String key, String val) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(val)) {
            tags.put(key, val);
        }
    }


    public void setPushToken(String pushToken) {
        if (!TextUtils.isEmpty(pushToken)) {
            values.put(PUSH_TOKEN_KEY, pushToken);
        }
    }

    public void setUnionId(String unionId) {
        if (!TextUtils.isEmpty(unionId)) {
            values.put(UNION_ID_KEY, unionId);
        }
    }


    public void setUserId(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            values.put(USER_ID_KEY, userId);
        }
    }


}
