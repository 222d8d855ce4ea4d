/*
 * Keeps per-key sampling rules for KiteFly reporting, fed by the remote "babel" config. init
 * stores the context and subscribes. Each enabled update hands the "pickup" entry to KiteFly and
 * turns every other entry's "direct" object into a rule in a shared static map. isSampled and
 * getSampleRate read that map, so keys never configured, or whose update has not arrived yet, are
 * reported at full rate. Later updates only add or replace rules and never remove them.
 */
package com.meituan.android.common.kitefly;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.AnyThread;
import android.text.TextUtils;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.metricx.utils.Logger;
import com.sankuai.common.utils.ProcessUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KiteFlyConfig {
    //最大采样值
    private static final int MAX_SAMPLE_RATE = 10000;
    @SuppressLint("StaticFieldLeak")
    private static KiteFlyConfig instance = null;
    /**
     * A concurrent map, because the config callback writes it while isSampled may read it from any
     * thread.
     */
    private static Map<String, KiteFlyConfigEntity> configs = new ConcurrentHashMap<>();
    private static String pickupConfig;
    private static final Random random = new Random();
    private Context context;
    //上报异常捕获器
    private final CatchException errorCatcher =
            new CatchException("KiteFlyConfigError", 2, 2000L);

    private KiteFlyConfig() {}

    public void init(final Context context) {
        this.context = context;

        subscribeConfig();
    }

    /**
     * Created lazily with double-checked locking.
     */
    public static KiteFlyConfig getInstance() {
        if (instance == null) {
            synchronized (KiteFlyConfig.class) {
                if (instance == null) {
                    instance = new KiteFlyConfig();
                }
            }
        }
        return instance;
    }

    private void subscribeConfig() {

        Horn.register("babel", new HornCallback() {
            @Override
            public void onChanged(boolean enable, String result) {
                Logger.getLogger().debug("enable: ", enable, "result", result);

                // A disabled update leaves all current rules unchanged.
                if (!enable) {
                    return;
                }
                Map<String, String> jsonMap = parseMap(result);
                // pickup is removed before applyEntries runs, so it is never treated as a sampling
                // rule.
                pickupConfig = jsonMap.remove("pickup");
                applyEntries(jsonMap);

                if (!TextUtils.isEmpty(pickupConfig)) {
                    KiteFly.applyPickupConfig(pickupConfig);
                }
            }

            private Map<String, String> parseMap(String configStr) {
                Map<String, String> map;
                try {
                    if (TextUtils.isEmpty(configStr)) {
                        return new HashMap<>();
                    }
                    JSONObject json = new JSONObject(configStr);
                    Iterator<String> keyIt = json.keys();
                    map = new HashMap<>();
                    while (keyIt.hasNext()) {
                        String key = keyIt.next();
                        // Each value is stored as a string. getString turns a nested object into
                        // its JSON text, which applyEntries parses again.
                        map.put(key, json.getString(key));
                    }
                } catch (Throwable e) {
                    // Any parse failure yields an empty map, so no rule changes and pickupConfig
                    // becomes null.
                    return new HashMap<>();
                }
                return map;
            }

            private boolean applyEntries(Map<String, String> jsonMap) {
                try {
                    if (jsonMap == null) {
                        return false;
                    }

                    for (Map.Entry<String, String> entry : jsonMap.entrySet()) {
                        String key = entry.getKey();
                        String result = jsonMap.get(key);
                        if (TextUtils.isEmpty(result)) {
                            continue;
                        }

                        JSONObject jsonObject;
                        KiteFlyConfigEntity config;
                        try {
                            jsonObject = new JSONObject(result);
                        } catch (JSONException e) {
                            continue;
                        }

                        config = new KiteFlyConfigEntity();
                        JSONObject directConfig = jsonObject.optJSONObject("direct");

                        // An entry with no direct object is skipped, and any earlier rule for that
                        // key stays in place.
                        if (directConfig == null) {
                            continue;
                        }
                        KiteFlyConfigEntity.DirectConfig dConfig = new KiteFlyConfigEntity.DirectConfig();

                        // Missing fields take the opt defaults: toggle false, type 0, user flag
                        // false, rate 0. For example, a direct object with only toggle true ends
                        // with a rate of 0.
                        dConfig.toggle = directConfig.optBoolean("toggle");
                        dConfig.sampleRateType = directConfig.optInt("samplerate_type");//采样类型，默认为0，按用户采样
                        dConfig.userSampleRate = directConfig.optBoolean("user_samplerate");//按用户采样时的采样与否
                        dConfig.countSampleRate = directConfig.optInt("count_samplerate");//采样率
                        dConfig.processBlacklist.clear();
                        JSONArray blacklist = directConfig.optJSONArray("process_blacklist");
                        if (blacklist != null) {
                            for (int i = 0, t = blacklist.length(); i < t; i++) {
                                String processBlack = blacklist.getString(i);
                                dConfig.processBlacklist.add(processBlack);
                            }
                        }

                        config.directConfig = dConfig;

                        KiteFlyConfig.configs.put(key, config);

                    }
                } catch (Throwable e) {
                    errorCatcher.reportException(e);
                    return false;
                }
                return true;
            }
        });
    }

    @AnyThread
    boolean isSampled(String uniqueKey) {
        // nextInt returns 0 to 9999, so a rate of 2500 keeps about a quarter of events, 0 keeps
        // none and 10000 keeps all.
        return random.nextInt(MAX_SAMPLE_RATE) < getRate(uniqueKey);
    }

    double getSampleRate(String uniqueKey) {
        // Returns the same rate as a fraction; for example, 2500 becomes 0.25.
        return ((double) getRate(uniqueKey)) / MAX_SAMPLE_RATE;
    }

    /**
     * Checks run in order. No rule, or no direct part, gives the full rate. Toggle off, or the
     * current process being on the blacklist, gives 0. Otherwise the sample type picks the value.
     */
    private int getRate(String uniqueKey) {
        if (configs == null) {
            return MAX_SAMPLE_RATE;
        }
        KiteFlyConfigEntity config = configs.get(uniqueKey);
        if (config == null) {
            return MAX_SAMPLE_RATE;
        }

        //get direct config
        KiteFlyConfigEntity.DirectConfig dconfig = config.directConfig;

        if (dconfig == null) {
            return MAX_SAMPLE_RATE;
        }

        //toggle判断
        if (!dconfig.toggle) {
            return 0;
        }

        //process blacklist
        if (dconfig.processBlacklist.contains(ProcessUtils.getCurrentProcessName(context))) {
            return 0;
        }

        // Type 0 is all or nothing by the user flag. Type 1 uses count_samplerate as it is. Any
        // other type keeps everything.
        if (dconfig.sampleRateType == 0) {//按用户采样
            return dconfig.userSampleRate ? MAX_SAMPLE_RATE : 0;
        } else if (dconfig.sampleRateType == 1) {//按数字采样
            return dconfig.countSampleRate;
        } else {
            return MAX_SAMPLE_RATE;
        }

    }

}
