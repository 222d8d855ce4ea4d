/*
 * Parses a JSON config and, when it carries an A/B test block, answers the typed opt lookups from
 * substitute keys. The constructor reads the test's expiry and client version list once. After
 * that, isAbActive decides on each call whether the old values apply. When they do, optBoolean,
 * optInt, optLong and optJSONArray prefer the key with the old suffix, or return the fallback if
 * the key exists with the invalid suffix.
 */
package com.dianping.nvnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dianping.nvnetwork.util.NetWorkLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectAB extends JSONObject {

    private static final String OLD_SUFFIX = "_old";

    private static final String INVALID_SUFFIX = "_invalid";

    /**
     * 过期时间.
     */
    private long expiresMillis;

    /**
     * 标记是否包含 AB 测试配置.
     */
    private boolean abEnabled;

    /**
     * 创建时的时间戳.
     */
    private long loadTimeMillis;

    /**
     * 是否当前版本应该使用
     */
    private boolean versionValid;


    /**
     * Expiry defaults to Long.MAX_VALUE, so a test without an expiry key never expires; a missing
     * version list, or any error while reading it, counts as valid.
     */
    public JSONObjectAB(@NonNull String jsonStr) throws JSONException {
        super(jsonStr);

        abEnabled = false;
        loadTimeMillis = System.currentTimeMillis();
        versionValid = false;
        if (has("sharkABTest")) {
            abEnabled = true;
            expiresMillis = super.optLong("sharkABTestExpires", Long.MAX_VALUE); //有效时间，毫秒
            try {
                JSONArray clientVersions = super.optJSONArray("sharkABTestClientVersion"); // 版本信息
                if (clientVersions != null) {
                    for (int i = 0; i < clientVersions.length(); i++) {
                        // Only an exact string match marks the version valid; with no match,
                        // versionValid stays false, which makes isAbActive true so the old values
                        // are used.
                        if (clientVersions.getString(i).equals(NVGlobal.appVersion())) {
                            versionValid = true;
                            break;
                        }
                    }

                } else {
                    versionValid = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                NetWorkLog.log("isVersionValid has some error: " + e.getMessage());
                versionValid = true;
            }
        }
    }


    @Override
    public boolean optBoolean(@Nullable String name, boolean fallback) {
        if (isAbActive()) {
            // The old key is checked before the invalid key: for name timeout, timeout_old wins
            // over timeout_invalid, and timeout itself is read only when neither exists.
            if (has(name + OLD_SUFFIX)) {
                return super.optBoolean(name + OLD_SUFFIX, fallback);
            }
            if (has(name + INVALID_SUFFIX)) {
                return fallback;
            }
        }
        return super.optBoolean(name, fallback);
    }

    @Override
    public int optInt(@Nullable String name, int fallback) {
        if (isAbActive()) {
            if (has(name + OLD_SUFFIX)) {
                return super.optInt(name + OLD_SUFFIX, fallback);
            }
            if (has(name + INVALID_SUFFIX)) {
                return fallback;
            }
        }
        return super.optInt(name, fallback);
    }

    @Nullable
    @Override
    public JSONArray optJSONArray(@Nullable String name) {
        if (isAbActive()) {
            if (has(name + OLD_SUFFIX)) {
                return super.optJSONArray(name + OLD_SUFFIX);
            }
            if (has(name + INVALID_SUFFIX)) {
                return null;
            }
        }
        return super.optJSONArray(name);
    }

    @Override
    public long optLong(@Nullable String name, long fallback) {
        if (isAbActive()) {
            if (has(name + OLD_SUFFIX)) {
                return super.optLong(name + OLD_SUFFIX, fallback);
            }
            if (has(name + INVALID_SUFFIX)) {
                return fallback;
            }
        }
        return super.optLong(name, fallback);
    }


    /**
     * Expiry is compared with the load time, not the current time, so an object that was unexpired
     * when parsed is never seen as expired later.
     */
    private boolean isAbActive() {
        // 已过期或当前版本不在客户端版本列表中时，使用旧值
        return abEnabled && (loadTimeMillis > expiresMillis || !versionValid);
    }
}
