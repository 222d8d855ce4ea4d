/*
 * Holds process-wide SDK switches that start at fixed defaults and can be overwritten by a remote
 * JSON config. init is reached from the Mss constructor and does its work only once. It starts
 * ServiceLoader if it is not running, initializes StaticTunnel with NVLinker's app and union IDs,
 * and registers a Horn cache callback that sends payloads through updateConfig. Other code reads
 * the public static fields directly.
 */
package com.meituan.android.mss;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.mss.utils.MssLog;
import com.sankuai.meituan.serviceloader.ServiceLoader;
import com.sankuai.statictunnel.StaticTunnel;

import dianping.com.nvlinker.NVLinker;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class MssCoreConfig {
    private static final String LOG_TAG = "MssCoreConfig";
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    private static final String CONFIG_KEY = "static_tunnel_sdk";

    public static boolean useSntpTime = true; // 默认true
    public static int monitorSamplingRate = 100; // 默认100
    public static boolean useStaticTunnel = false; // 默认false
    public static int authExpireTime = 900; //默认900
    public static int timeoutLimit = 15; //默认15

    static void init(Context context) {
        // compareAndSet lets only the first caller run setup, even across threads and Mss
        // instances.
        if (initialized.compareAndSet(false, true)) {
            if (!ServiceLoader.isInitialized()) {
                MssLog.logMessage(LOG_TAG, "service loader init");
                ServiceLoader.initAsync(context, null);
            }
            StaticTunnel.init(context, NVLinker.getAppID(), NVLinker.getUnionID());
            Horn.accessCache(CONFIG_KEY, new HornCallback() {
                @Override
                public void onChanged(boolean b, String s) {
                    // A payload is applied only when the callback's boolean argument is true.
                    if (b) {
                        onConfigChanged(s);
                    }
                }
            });
        }
    }

    private static void updateConfig(String jsonString) {
        MssLog.logMessage(LOG_TAG, "updateConfig-> " + jsonString);
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonString);
            // An empty string or an empty JSON object leaves the current values untouched.
            if (json.length() == 0) {
                return;
            }

            // Otherwise every field is rewritten, so a key missing from a non-empty payload resets
            // that field to its default. For example, {"timeout_limit":30} sets timeoutLimit to 30
            // and restores authExpireTime to 900.
            useSntpTime = json.optBoolean("use_sntp_time", true);
            monitorSamplingRate = json.optInt("monitor_sampling_rate", 100);
            useStaticTunnel = json.optBoolean("use_static_tunnel", false);
            authExpireTime = json.optInt("auth_expire_time", 900);
            timeoutLimit = json.optInt("timeout_limit", 15);
        } catch (Throwable t) {
            MssLog.logMessage(LOG_TAG, t.getMessage());
        }

    }

    static void onConfigChanged(String jsonString) {
        updateConfig(jsonString);
    }
}
