/*
 * Holds the device and app facts attached to crash reports. These are Build values captured at
 * construction, lazily computed screen and network info, and values read through from
 * CrashReporterConfig. It also keeps a list of CrashInfoProvider objects and a map of extras.
 * getCrashInfo merges provider output into one JSON object, and getCrashExtras merges the config's
 * crash option with the extras. Each collection is locked on itself, so providers and extras can
 * be added from any thread while reports are built.
 */
package com.meituan.crashreporter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.meituan.android.common.metricx.helpers.ContextProvider;
import com.meituan.android.common.metricx.utils.NetWorkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Environment {
    /**
     * Iterated in insertion order by getCrashInfo, and every access locks on this list.
     */
    private final ArrayList<CrashInfoProvider> providers = new ArrayList<>();
    /**
     * Weak, so the environment does not keep the Context alive; readers must handle it being
     * cleared.
     */
    private WeakReference<Context> contextRef;
    public String platform;
    public String osVersion;
    public String model;
    public String manufacturer;
    public String sdkVersion;
    private String screenResolution;
    private String processName;
    public boolean isDebug;

    // 额外信息, 值为ExtraGetter时取值时再计算
    private Map<String, Object> extras = new HashMap<>();

    private CrashReporterConfig config;

    private static final String DEVICE_ID_KEY = "DeviceId0";

    public Environment(Context context, CrashReporterConfig crashReporterConfig) {
        contextRef = new WeakReference<>(context);
        this.config = crashReporterConfig;

        this.platform = "Android";
        this.osVersion = Build.VERSION.RELEASE;

        this.sdkVersion = "12.22.408";
        this.manufacturer = Build.MANUFACTURER;
        this.model = Build.MODEL;
    }

    /**
     * Deferred value for putExtraGetter. getValue is called each time getCrashExtras runs, not
     * when the getter is stored.
     */
    public interface ExtraGetter<T> {
        T getValue();
    }

    public String getAppName() {
        String appName = "";
        // With a null config, these config getters return an empty string instead of throwing.
        if (config != null) {
            appName = config.getAppNameForFlashBack();
        }
        return appName;
    }

    public String getBuildVersion() {
        String buildVersion = "";
        if (config != null) {
            buildVersion = config.getBuildVersion();
        }
        return buildVersion;
    }

    Context getContext() {
        if (contextRef != null) {
            Context ret = contextRef.get();
            if (ret != null) {
                return ret;
            }
        }
        // Falls back to the ContextProvider's context once the weak reference is cleared.
        // getNetworkType and getScreenResolution do not fall back this way.
        return ContextProvider.getInstance().getContext();
    }

    public String getCrashOption() {
        String crashOption = "";
        if (config != null) {
            crashOption = config.getCrashOption();
        }
        return crashOption;
    }

    public JSONObject getCrashExtras() {
        JSONObject json;
        try {
            // The crash option is parsed as a JSON object string; anything unparseable starts from
            // an empty object.
            json = new JSONObject(getCrashOption());
        } catch (JSONException ignore) {
            json = new JSONObject();
        }

        Map<String, Object> snapshot;
        // The extras are copied under the lock, so ExtraGetter callbacks run without holding it
        // and concurrent putExtra calls cannot disturb iteration.
        synchronized (extras) {
            snapshot = new HashMap<>(extras);
        }
        for (Map.Entry<String, Object> stringMapEntry : snapshot.entrySet()) {
            try {
                // Getters are evaluated now, while plain values go in as stored. An extra
                // overrides the same key from the crash option.
                if (stringMapEntry.getValue() instanceof ExtraGetter) {
                    json.put(stringMapEntry.getKey(), ((ExtraGetter) stringMapEntry.getValue()).getValue());
                } else {
                    json.put(stringMapEntry.getKey(), stringMapEntry.getValue());
                }
            } catch (Throwable ignore) {
            }
        }
        return json;
    }

    /**
     * 获取所有crash信息
     */
    public JSONObject getCrashInfo(String message, boolean isCatch) {
        JSONObject json = new JSONObject();
        synchronized (providers) {
            for (CrashInfoProvider provider : providers) {
                try {
                    // If a provider throws, the entries it already added stay and its remaining
                    // entries are skipped. A later provider overwrites keys set by an earlier one.
                    for (Map.Entry<String, Object> s : provider.getCrashInfo(message, isCatch).entrySet()) {
                        json.put(s.getKey(), s.getValue());
                    }
                } catch (Throwable t) {
                }
            }
        }
        return json;
    }

    public final String getNetworkType() {
        if (contextRef == null) {
            return "unknown";
        }
        Context context = contextRef.get();
        if (context == null) {
            return "unknown";
        }
        return NetWorkUtils.getNetworkType(context);
    }

    public String getProcessName() {
        String processName = "";
        if (config != null) {
            processName = config.getProcessName();
        }
        return processName;
    }

    public final String getScreenResolution() {
        // Cached after the first successful read, for example 1080*2340 for a 1080 by 2340
        // display. While the context is gone, an empty string is returned and nothing is cached,
        // so a later call tries again.
        if (!TextUtils.isEmpty(screenResolution))
            return screenResolution;

        if (contextRef == null) {
            return "";
        }

        Context context = contextRef.get();
        if (context == null) {
            return "";
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenResolution = dm.widthPixels + "*" + dm.heightPixels;
        return screenResolution;
    }


    /**
     * 写入CrashInfoProvider
     */
    void addInfoProvider(CrashInfoProvider crashInfoProvider) {
        synchronized (providers) {
            providers.add(crashInfoProvider);
        }
    }

    void removeInfoProvider(CrashInfoProvider crashInfoProvider) {
        synchronized (providers) {
            providers.remove(crashInfoProvider);
        }
    }

    public void putExtraGetter(String key, ExtraGetter extraGetter) {
        synchronized (extras) {
            extras.put(key, extraGetter);
        }
    }

    public void putExtra(String key, Object extra) {
        synchronized (extras) {
            extras.put(key, extra);
        }
    }
}
