/*
 * Reads the AIUI configuration from the asset cfg/aiui_phone.cfg and returns it re-serialised as a
 * JSON string.
 */
package com.sankuai.saas.foundation.xunfei.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.sankuai.saas.common.util.parser.JsonParser;
import com.sankuai.saas.framework.utils.IOUtils;

public class AIUIUtils {

    @Nullable
    public static String getAIUIParams() {
        String jsonString = IOUtils.readAssetFile("cfg/aiui_phone.cfg");
        // A missing or empty asset returns null.
        if (!TextUtils.isEmpty(jsonString)) {
            // Parsing first means only text the parser accepts is returned. When the parser
            // returns null, the method returns null rather than the raw text.
            JSON jsonObject = JsonParser.parseJsonObject(jsonString);
            if (jsonObject != null) {
                return jsonObject.toJSONString();
            }
        }
        return null;
    }
}
