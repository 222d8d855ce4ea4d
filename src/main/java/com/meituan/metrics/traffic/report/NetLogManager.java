/*
 * Writes network request records to the Logan log and keeps the process-wide state those records
 * carry. Each writeToLogan call builds a fresh environment object from device, app and network
 * data, adding the client IP, network info and dolphin maps stored by the setters. It wraps that
 * object with the caller's tags and details in a NetLogContent and writes the JSON string under
 * one fixed type and tag. A separate listener list, guarded by its own lock, lets other code
 * receive tag and detail pairs through notifyListeners.
 */
package com.meituan.metrics.traffic.report;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dianping.networklog.Logan;
import com.meituan.android.common.metricx.Internal;
import com.meituan.android.common.metricx.helpers.ContextProvider;
import com.meituan.android.common.metricx.utils.ApkUtil;
import com.meituan.android.common.metricx.utils.Logger;
import com.meituan.android.common.metricx.utils.NetWorkUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NetLogManager {

    /**
     * Every record goes to Logan with this tag list and numeric type.
     */
    private static final String[] loganTags = new String[]{"request"};
    private static final int loganType = 51;

    private static String clientIp;
    private static List<NetLogListener> listeners = new ArrayList<>();
    /**
     * Both maps are replaced wholesale by their setters and may become null, which is why buildEnv
     * checks for null and emptiness before reading them.
     */
    private static Map<String, Object> netInfo = new LinkedHashMap<>();
    private static Map<String, Object> dolphinInfo = new LinkedHashMap<>();

    private static JSONObject buildEnv(Context context) {
        JSONObject env = new JSONObject();
        try {
            env.put("app", valueOrDefault(ApkUtil.getPackageName2(context), ""));
            env.put("appVersion", valueOrDefault(Internal.getInstance().getAppVersion(), ""));
            env.put("buildVersion", valueOrDefault(Internal.getInstance().getBuildVersion(), ""));
            env.put("uuid", valueOrDefault(Internal.getInstance().getUuid(), ""));
            env.put("os", "Android");
            env.put("osVersion", Build.VERSION.RELEASE);
            env.put("deviceProvider", Build.MANUFACTURER);
            env.put("deviceType", Build.MODEL);
            // The clientIP key is left out until setClientIp stores a non-empty value.
            if (!TextUtils.isEmpty(clientIp)) {
                env.put("clientIP", clientIp);
            }
            env.put("city", valueOrDefault(Internal.getInstance().getCityName(), ""));
            env.put("mccmnc", valueOrDefault(NetWorkUtils.getMccMnc(context), ""));
            // Unlike the fields above, the VPN and Wi-Fi values go in without valueOrDefault.
            env.put("vpn", NetWorkUtils.getVpnStatus(context));
            env.put("wifiName", NetWorkUtils.getWifiName(context));
            if (netInfo != null && !netInfo.isEmpty()) {
                // Only four known keys are copied from the network info map and any others are
                // ignored; a missing key puts null, which leaves that field out.
                env.put("probeInfo", netInfo.get("probeInfo"));
                env.put("netIPStack", netInfo.get("netIPStack"));
                env.put("netQuality", netInfo.get("netQuality"));
                env.put("isWeakNet", netInfo.get("isWeakNet"));
            }
            if (dolphinInfo != null && !dolphinInfo.isEmpty()) {
                env.put("dolphin", dolphinInfo);
            }
        } catch (Exception e) {
            // Any failure stops the filling, so the returned env keeps only the fields written
            // before it.
            Logger.getDefaultLogger().debug("getEnv json出错");
        }
        return env;
    }

    public static void addListener(NetLogListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    static void notifyListeners(Map<String, Object> tags, JSONObject details) {
        synchronized (listeners) {
            // Callbacks run in registration order while the list lock is held, so a slow listener
            // delays add and remove calls from other threads.
            for (NetLogListener listener : listeners) {
                listener.onNetLog(tags, details);
            }
        }
    }

    public static void removeListener(NetLogListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public static void writeToLogan(Map<String, Object> tags, JSONObject details) {
        // The cost logged below spans building the environment, serializing the record and the
        // Logan write.
        long cur = System.currentTimeMillis();
        Context context = ContextProvider.getInstance().getContext();
        Logan.w(
                new NetLogContent.Builder()
                        .env(buildEnv(context))
                        .tags(tags)
                        .details(details)
                        .build().toString()
                , loganType, loganTags
        );
        Logger.getCostLogger().debug("NetLogManager:writeToLogan cost:" + (System.currentTimeMillis() - cur));
    }

    protected static Map<String, Object> getDolphinInfo() {
        return dolphinInfo;
    }

    protected static Map<String, Object> getNetInfo() {
        return netInfo;
    }

    // Empty values and the literal "null" fall back to the default.
    private static String valueOrDefault(String value, String defaultValue) {
        if (TextUtils.isEmpty(value) || "null".equals(value)) {
            return defaultValue;
        } else {
            return value;
        }
    }

    static void setClientIp(String ip) {
        NetLogManager.clientIp = ip;
    }

    public static void setDolphinInfo(Map<String, Object> map) {
        dolphinInfo = map;
    }


    public static void setNetInfo(Map<String, Object> map) {
        netInfo = map;
    }

    public interface NetLogListener {
        void onNetLog(Map<String, Object> tags, JSONObject details);
    }

}
