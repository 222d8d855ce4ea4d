/*
 * Keeps the last pushed privacy policy config in local storage and feeds it to
 * PrivacyPolicyManager. init applies the stored copy first and then registers for Horn pushes;
 * each push that parses is applied and only then stored. getPolicy reads back through
 * PrivacyPolicyManager, so it sees whichever config was applied last.
 */
package com.meituan.android.privacy.impl.config;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored privacy policy config: the last config the Horn key brought, kept under "config" in
 * the privacy preferences and read into PrivacyPolicyManager at start-up and at each update.
 */
public class ConfigStorage {
    static final String HORN_KEY = "privacy_policy_config";
    private static final String CONFIG_KEY = "config";
    private static volatile ConfigStorage instance;

    final CIPStorageCenter preferences;

    private ConfigStorage(Context context) {
        preferences = CIPStorageCenter.instance(context, "privacy_config");
    }

    /**
     * Double-checked locking on the volatile field; the application context is kept so the
     * singleton does not hold on to an activity.
     */
    public static ConfigStorage getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigStorage.class) {
                if (instance == null) {
                    Context app = context.getApplicationContext();
                    instance = new ConfigStorage(app != null ? app : context);
                }
            }
        }
        return instance;
    }

    public void init() {
        // The stored copy is applied before registering, so lookups have a config before the first
        // push arrives; a missing or empty stored value changes nothing.
        update(preferences.getString(CONFIG_KEY, null));
        Horn.register(HORN_KEY, new HornCallback() {
            @Override
            public void onChanged(boolean enable, String result) {
                // A push is stored only when it is enabled and parsed, so a disabled or malformed
                // push never replaces the stored config.
                if (enable && update(result)) {
                    preferences.setString(CONFIG_KEY, result);
                }
            }
        });
    }

    /**
     * A config that is not JSON leaves the current one in place.
     */
    private boolean update(String config) {
        if (TextUtils.isEmpty(config)) {
            return false;
        }
        try {
            PrivacyPolicyManager.updateConfig(new JSONObject(config));
            return true;
        } catch (JSONException e) {
            // Only JSONException is caught here; anything else updateConfig throws reaches the
            // caller.
            return false;
        }
    }

    public PrivacyPolicy getPolicy(String business, String permission, String api) {
        return PrivacyPolicyManager.findPolicy(business, permission, api);
    }

    byte[] serializeItems(Map<String, Item> items) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            Item.writePackableMap(new DataOutputStream(bytes), ByteBuffer.allocate(1024), items);
        } catch (IOException e) {
            // An IOException discards any bytes written so far and yields an empty array.
            return new byte[0];
        }
        return bytes.toByteArray();
    }

    /**
     * The permission hints of a privacy key.
     */
    public static class PermissionHints {
    }
}
