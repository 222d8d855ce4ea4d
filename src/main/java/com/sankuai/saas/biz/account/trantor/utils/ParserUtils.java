/*
 * Static helpers that turn stored JSON text into fastjson objects, saved login accounts and a
 * User. Missing or bad input comes back as a default value. parseJsonObject and parseUser catch
 * parse exceptions: the first returns the shared EMPTY_JSON_OBJECT and the second returns null.
 * parseLoginAccounts returns an empty list when the parsed array is null or empty.
 */
package com.sankuai.saas.biz.account.trantor.utils;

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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class ParserUtils
{
    // Shared empty object; writes to it are ignored
    public static final JSONObject EMPTY_JSON_OBJECT;
    
    private ParserUtils() {
        // Throwing here keeps the class static-only, even when the private constructor is called
        // through reflection.
        throw new IllegalStateException("shouldn't init instance");
    }
    
    @NonNull
    public static JSONObject parseJsonObject(@Nullable final String data) {
        if (TextUtils.isEmpty(data)) {
            return ParserUtils.EMPTY_JSON_OBJECT;
        }
        JSONObject result;
        try {
            result = JSON.parseObject(data);
        }
        catch (Exception ex) {
            result = null;
        }
        // A null parse result and a thrown exception both fall back to the shared object. Callers
        // can read keys from it without null checks, but must not expect puts to be kept.
        return (result != null) ? result : ParserUtils.EMPTY_JSON_OBJECT;
    }
    
    @NonNull
    public static List<LoginAccount> parseLoginAccounts(@Nullable final String loginAccounts) {
        final JSONArray array = JsonParser.parseJsonArray(loginAccounts);
        // A null or empty array yields a new LinkedList, and a non-empty one yields an ArrayList.
        // Both belong to the caller and can be changed.
        if (array != null && array.size() != 0) {
            final List<LoginAccount> accounts = new ArrayList<LoginAccount>();
            for (int i = 0, count = array.size(); i < count; ++i) {
                final JSONObject json = array.getJSONObject(i);
                final LoginAccount account = new LoginAccount();
                account.accountName = json.getString("accountName");
                account.password = json.getString("password");
                // If a key is missing, getString gives null, getBooleanValue gives false and
                // getLongValue gives 0.
                account.rememberPassword = json.getBooleanValue("rememberPassword");
                account.updateTime = json.getLongValue("updateTime");
                accounts.add(account);
            }
            return accounts;
        }
        return new LinkedList<LoginAccount>();
    }
    
    @Nullable
    public static User parseUser(final String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            // Returns null for empty input, or when fastjson cannot bind the text to User.
            return JSON.parseObject(data, User.class);
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Lets callers chain reads on an object that may be null.
     */
    public static JSONObject defaultIfNull(final JSONObject object) {
        return (object == null) ? ParserUtils.EMPTY_JSON_OBJECT : object;
    }
    
    static {
        // put returns null, as if the key had no earlier value, and putAll does nothing.
        EMPTY_JSON_OBJECT = new JSONObject() {
            @Override
            public Object put(final String name, final Object value) {
                return null;
            }
            
            @Override
            public void putAll(final Map<? extends String, ?> map) {
            }
        };
    }
}
