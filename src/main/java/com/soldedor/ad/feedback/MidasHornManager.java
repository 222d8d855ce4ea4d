/*
 * Holds process-wide switches, blacklists and cache settings in static fields and keeps them
 * updated from Horn remote configuration callbacks. initHorn always registers a failover key. It
 * then registers either the single combined key handled by registerCommonStrategy or several
 * separate keys that each update one group of settings; callers read the static fields directly.
 * Callbacks act only when Horn reports the key enabled and the message is non-empty, so until a
 * valid message arrives the fields keep their initial values. Parse failures are logged, and most
 * fields then keep the value they held before.
 */
package com.soldedor.ad.feedback;

import android.text.TextUtils;

import com.dianping.codelog.NovaCodeLog;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.soldedor.ad.feedback.cache.CacheHornConfig;
import com.soldedor.ad.feedback.cip.MidasCipManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MidasHornManager {

    /**
     * Starts as true; the separate lingxi callback restores true when its message cannot be
     * parsed.
     */
    public static boolean isLingxiEnabled = true;

    public static Set<Integer> actBlackList = new HashSet<>();

    public static Set<Integer> mgeActBlackList = new HashSet<>();

    public static boolean monitorEnabled = true;

    /**
     * Stays empty until a combined-strategy message turns on backupEffect; a URL that fails the
     * http check resets it to empty.
     */
    public static String backupUrl = "";

    public static boolean backupEffect = false;

    public static boolean isNew = false;

    static {
        // Seed values used until a blacklist message replaces them; each set is cleared and
        // rebuilt only when its array is read successfully.
        actBlackList.add(1);
        mgeActBlackList.add(1);
        mgeActBlackList.add(4);
    }

    public static void initHorn(boolean useCommonStrategy) {
        // Runs before any registration, whichever strategy is chosen.
        MidasCipManager.loadDebugFlag();
        // Registered whatever the value of useCommonStrategy, so the failover flag is updated in
        // both modes.
        Horn.register("mt_midas_new_failover", new HornCallback() {
            @Override
            public void onChanged(boolean enable, String message) {
                if (enable && !TextUtils.isEmpty(message)) {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        isNew = jsonObject.getBoolean("is_new");
                    } catch (Exception e) {
                        NovaCodeLog.logErrorWithTag(MidasHornManager.class, "mt_midas_new_failover", e.getMessage());
                        // Unlike most callbacks here, a malformed message resets isNew to false
                        // instead of keeping its previous value.
                        isNew = false;
                    }
                }
            }
        });

        // Returning here skips every separate key below; the combined key then supplies
        // blacklists, cache, monitor, backup URL and lingxi settings.
        if (useCommonStrategy) {
            registerCommonStrategy();
            return;
        }

        Horn.register("mt_lingxi_config", new HornCallback() {
            @Override
            public void onChanged(boolean enable, String message) {
                if (enable && !TextUtils.isEmpty(message)) {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        isLingxiEnabled = jsonObject.getBoolean("mt_ad_lingxi_config");
                    } catch (Exception e) {
                        NovaCodeLog.logErrorWithTag(MidasHornManager.class, "mt_get_horn_failed", e.getMessage());
                        // Falls back to true, the field's initial value, when the message or its
                        // mt_ad_lingxi_config field cannot be read.
                        isLingxiEnabled = true;
                    }
                }
            }
        });

        Horn.register("mt_midas_black_list", new HornCallback() {
            @Override
            public void onChanged(boolean enable, String message) {
                if (enable && !TextUtils.isEmpty(message)) {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        // getJSONArray throws when the key is missing, which jumps to the catch
                        // before either set is cleared, so a message lacking mge_act_black_list
                        // leaves both sets untouched.
                        JSONArray mgeActBlackListArray = jsonObject.getJSONArray("mge_act_black_list");
                        if (mgeActBlackListArray != null) {
                            mgeActBlackList.clear();
                            for (int i = 0; i <  mgeActBlackListArray.length(); i++) {
                                // Only entries parsed as Integer are kept; strings, decimals and
                                // other values are dropped, so [1, "2", 3.5] yields {1}.
                                if (mgeActBlackListArray.get(i) instanceof Integer) {
                                    int value = (int) mgeActBlackListArray.get(i);
                                    mgeActBlackList.add(value);
                                }
                            }
                        }
                        JSONArray actBlackListArray = jsonObject.getJSONArray("act_black_list");
                        if (actBlackListArray != null) {
                            // Cleared only after the mge set was rebuilt, so a message missing
                            // act_black_list leaves the new mge set next to the old act set.
                            actBlackList.clear();
                            for (int i = 0; i <  actBlackListArray.length(); i++) {
                                if (actBlackListArray.get(i) instanceof Integer) {
                                    int value = (int) actBlackListArray.get(i);
                                    actBlackList.add(value);
                                }
                            }
                        }
                    } catch (Exception e) {
                        NovaCodeLog.logErrorWithTag(MidasHornManager.class, "get_mt_midas_black_list_horn_failed", e.getMessage());
                    }
                }
            }
        });

        Horn.register("mt_midas_cache_config", new HornCallback() {
            @Override
            public void onChanged(boolean enable, String message) {
                if (enable && !TextUtils.isEmpty(message)) {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        JSONObject midas_android_cache_config = jsonObject.getJSONObject("midas_android_cache_config");
                        // Fields are assigned one by one, so a missing or mistyped key stops the
                        // assignments there: earlier CacheHornConfig fields take the new values
                        // while later ones keep their old values.
                        CacheHornConfig.enableCacheSend = midas_android_cache_config.getBoolean("is_open_cache");
                        CacheHornConfig.appTrial = midas_android_cache_config.getBoolean("is_open_apptrial");
                        CacheHornConfig.batchSize = midas_android_cache_config.getInt("report_log_max_count");
                        CacheHornConfig.offset = midas_android_cache_config.getInt("valid_time_factor");
                        CacheHornConfig.enabled = midas_android_cache_config.getBoolean("is_notify_network");
                    } catch (Exception e) {
                        NovaCodeLog.logErrorWithTag(MidasHornManager.class, "get_dp_midas_cache_config_failed", e.getMessage());
                    }
                }
            }
        });

        Horn.register("mt_midas_monitor_config", new HornCallback() {
            @Override
            public void onChanged(boolean enable, String message) {
                if (enable && !TextUtils.isEmpty(message)) {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        JSONObject midas_android_monitor_config = jsonObject.getJSONObject("midas_android_monitor_config");
                        monitorEnabled = midas_android_monitor_config.getBoolean("is_open_monitor");
                    } catch (Exception e) {
                        NovaCodeLog.logErrorWithTag(MidasHornManager.class, "get_dp_midas_cache_config_failed", e.getMessage());
                    }
                }
            }
        });

        Horn.register("mt_ad_common_strategy", new HornCallback() {
            @Override
            public void onChanged(boolean enable, String message) {

            }
        });
    }

    private static String checkHttpUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }

        try {
            URL uri = new URL(url);
            String protocol = uri.getProtocol();
            if (protocol.startsWith("http")) {
                return url;
            }
        } catch (MalformedURLException ignore) {
        }

        return null;
    }

    /**
     * Package-level entry to checkHttpUrl, used when applying the backup URL.
     */
    static String toHttpUrl(String url) {
        return checkHttpUrl(url);
    }

    public static void registerCommonStrategy() {
        // Parses one combined message in a fixed order: blacklists, cache config, monitor config,
        // backup URL, then lingxi. A missing key throws and ends the sequence at that point, so
        // settings before it are applied and later ones keep their previous values. For example, a
        // message without backup_url updates the blacklists, cache and monitor settings but leaves
        // isLingxiEnabled unchanged.
        Horn.register("mt_ad_common_strategy", new HornCallback() {
            @Override
            public void onChanged(boolean enable, String message) {
                if (enable && !TextUtils.isEmpty(message)) {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        JSONArray mgeActBlackListArray = jsonObject.getJSONArray("mge_act_black_list");
                        if (mgeActBlackListArray != null) {
                            mgeActBlackList.clear();
                            for (int i = 0; i <  mgeActBlackListArray.length(); i++) {
                                if (mgeActBlackListArray.get(i) instanceof Integer) {
                                    int value = (int) mgeActBlackListArray.get(i);
                                    mgeActBlackList.add(value);
                                }
                            }
                        }
                        JSONArray actBlackListArray = jsonObject.getJSONArray("act_black_list");
                        if (actBlackListArray != null) {
                            actBlackList.clear();
                            for (int i = 0; i <  actBlackListArray.length(); i++) {
                                if (actBlackListArray.get(i) instanceof Integer) {
                                    int value = (int) actBlackListArray.get(i);
                                    actBlackList.add(value);
                                }
                            }
                        }
                        JSONObject midas_android_cache_config = jsonObject.getJSONObject("midas_android_cache_config");
                        CacheHornConfig.enableCacheSend = midas_android_cache_config.getBoolean("is_open_cache");
                        CacheHornConfig.appTrial = midas_android_cache_config.getBoolean("is_open_apptrial");
                        CacheHornConfig.batchSize = midas_android_cache_config.getInt("report_log_max_count");
                        CacheHornConfig.offset = midas_android_cache_config.getInt("valid_time_factor");
                        CacheHornConfig.enabled = midas_android_cache_config.getBoolean("is_notify_network");
                        JSONObject midas_android_monitor_config = jsonObject.getJSONObject("midas_android_monitor_config");
                        monitorEnabled = midas_android_monitor_config.getBoolean("is_open_monitor");
                        JSONObject midas_backup_url = jsonObject.getJSONObject("backup_url");
                        String backup = midas_backup_url.getString("backupUrl");
                        backupEffect = midas_backup_url.getBoolean("effect");
                        if (backupEffect) {
                            String httpUrl = toHttpUrl(backup);
                            if (httpUrl != null) {
                                backupUrl = httpUrl;
                            } else {
                                backupUrl = "";
                            }
                        }
                        // The key here is ad_lingxi_config, not mt_ad_lingxi_config as in the
                        // separate callback, and on failure there is no fallback to true.
                        isLingxiEnabled = jsonObject.getBoolean("ad_lingxi_config");
                    } catch (Exception e) {
                        NovaCodeLog.logErrorWithTag(MidasHornManager.class, "mt_ad_common_strategy", e.getMessage());
                    }
                }
            }
        });
    }

}
