/*
 * Converts JSON text into account and user models with fastjson. Neither method lets malformed or
 * empty input surface as an exception from its own code; each falls back to an empty list or null.
 */
package com.sankuai.saas.extension.mrn.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.biz.account.trantor.model.LoginAccount;
import com.sankuai.saas.common.util.parser.JsonParser;
import com.sankuai.saas.foundation.account.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AccountParserUtils {

    @NonNull
    public static List<LoginAccount> parseAccounts(@Nullable String jsonString) {
        JSONArray array = JsonParser.parseJsonArray(jsonString);
        // Null or empty input returns the shared immutable empty list, so callers must not add to
        // the result; non-empty input gets a fresh ArrayList.
        if (array == null || array.size() == 0) {
            return Collections.emptyList();
        }
        List<LoginAccount> result = new ArrayList<>();
        for (int i = 0, arraySize = array.size(); i < arraySize; i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            LoginAccount accountInfoModel = new LoginAccount();
            accountInfoModel.accountName = jsonObject.getString("accountName");
            accountInfoModel.password = jsonObject.getString("password");
            // getBooleanValue and getLongValue yield false and 0 for a missing key, whereas
            // getString above yields null.
            accountInfoModel.rememberPassword = jsonObject.getBooleanValue("rememberPassword");
            accountInfoModel.updateTime = jsonObject.getLongValue("updateTime");
            result.add(accountInfoModel);
        }
        return result;
    }

    @Nullable
    public static User parseUser(String userString) {
        if (TextUtils.isEmpty(userString)) {
            return null;
        }
        // Every parse exception is swallowed, so malformed text gives null just as empty text
        // does.
        try {
            return JSON.parseObject(userString, User.class);
        } catch (Exception ignore) {
        }
        return null;
    }

}
