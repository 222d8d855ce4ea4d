/*
 * Caches the risk configuration that MTGuard supplies as JSON and answers feature switches and URL
 * checks from it. refreshConfig compares the latest JSON with the cached text and reparses it with
 * Gson only when it changed, and the two switch queries refresh before reading. The switches
 * default to true when the network, context, config or its available block is missing, while
 * isRiskDomainUrl answers false without a config. configJson and configInfo are shared state
 * changed only through updateConfig.
 */
package com.meituan.android.risk.mtretrofit.strategy;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.risk.mtretrofit.MTRisk;
import com.meituan.android.risk.mtretrofit.bean.RiskConfigInfo;
import com.meituan.android.risk.mtretrofit.monitor.log.LogTracker;
import com.meituan.android.risk.mtretrofit.utils.ReflectUtil;

public class RiskStrategyManager {

    private static RiskStrategyManager instance = null;
    private static Object lock = new Object();
    /**
     * Raw text of the last accepted config; empty after a cleared config and null before any
     * accepted one.
     */
    private String configJson = null;
    private RiskConfigInfo configInfo = null;
    public static final String TAG = "RiskStrategyManager";

    private RiskStrategyManager() {

    }

    public static RiskStrategyManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new RiskStrategyManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the mt flag for MTRisk.NETWORK.MT and the mapi flag for any other network value; a
     * null context falls back to the system context found by reflection.
     */
    public boolean isNetworkEnabled(Context context, MTRisk.NETWORK network) {
        if (network == null) {
            return true;
        }
        if (context == null) {
            context = ReflectUtil.getSystemContext();
        }
        if (context == null) {
            return true;
        }
        refreshConfig(context);
        // Copied to a local so the null checks and the read all use one config object.
        RiskConfigInfo info = configInfo;
        if (info != null) {
            if (info.available != null) {
                if (network == MTRisk.NETWORK.MT) {
                    return info.available.mt;
                } else {
                    return info.available.mapi;
                }

            }
        }
        return true;
    }


    /**
     * Same fallbacks as isNetworkEnabled, but the dpMrn flag is returned for any non-null network.
     */
    public boolean isDpMrnEnabled(Context context, MTRisk.NETWORK network) {
        if (network == null) {
            return true;
        }
        if (context == null) {
            context = ReflectUtil.getSystemContext();
        }
        if (context == null) {
            return true;
        }
        refreshConfig(context);
        RiskConfigInfo info = configInfo;
        if (info != null) {
            if (info.available != null) {
                return info.available.dpMrn;
            }
        }
        return true;
    }


    public synchronized boolean isRiskDomainUrl(String url, String host) {
        if (configInfo != null && !TextUtils.isEmpty(url)) {
            Uri uri = null;
            try {
                uri = Uri.parse(url);
            } catch (Exception e) {
                LogTracker.logError(TAG, "parse url error " + e.getMessage(), true);
            }
            if (uri == null) {
                return false;
            }
            String urlHost = uri.getHost();
            if (TextUtils.isEmpty(host)) {
                host = urlHost;
            }
            // A null host, from a URL without one, gives false either way: through the empty white
            // list check or through the exception caught below.
            try {
                boolean isWhite = false;
                // A missing or empty white list rejects every URL.
                if (configInfo.white_host != null && configInfo.white_host.size() > 0) {
                    for (int i = 0; i < configInfo.white_host.size(); i++) {
                        if (host.endsWith(configInfo.white_host.get(i))) {
                            isWhite = true;
                            break;
                        }
                    }
                }
                if (!isWhite) {
                    return false;
                }
                boolean isBlack = false;
                if (configInfo.black_host != null && configInfo.black_host.size() > 0) {
                    for (int i = 0; i < configInfo.black_host.size(); i++) {
                        if (host.equals(configInfo.black_host.get(i))) {
                            isBlack = true;
                            break;
                        }
                    }
                }
                if (isBlack) {
                    return false;
                }
                String path = uri.getPath();
                String hostPath = host + path;
                if (TextUtils.isEmpty(hostPath)) {
                    return false;
                }
                boolean isBlackUrl = false;
                if (configInfo.black_url != null && configInfo.black_url.size() > 0) {
                    for (int i = 0; i < configInfo.black_url.size(); i++) {
                        if (hostPath.startsWith(configInfo.black_url.get(i))) {
                            isBlackUrl = true;
                            break;
                        }
                    }
                }
                return !isBlackUrl;
            } catch (Exception e) {
                LogTracker.logError(TAG, "parse isRiskDomainUrl error " + e.getMessage(), true);
                return false;
            }
        }
        return false;
    }


    /**
     * An empty string clears both fields. Otherwise the JSON is parsed first and configJson is set
     * only on success, so a parse failure returns false and keeps the old text and object, letting
     * the next refresh try again.
     */
    public boolean updateConfig(String config) {
        if (TextUtils.isEmpty(config)) {
            configInfo = null;
            configJson = "";
        } else {
            try {
                configInfo = new Gson().fromJson(config, RiskConfigInfo.class);
            } catch (Exception e) {
                return false;
            }

            configJson = config;
        }
        return true;
    }

    /**
     * Returns true only when the cache was replaced or cleared. An empty MTGuard value clears a
     * non-empty cache, and a value equal to the cache, ignoring case, leaves it untouched; the
     * lock keeps the compare and the update of concurrent refreshes from interleaving.
     */
    public synchronized boolean refreshConfig(Context context) {
        if (context == null) {
            return false;
        }
        String riskConfig = MTGuard.getRiskConfig();
        if (TextUtils.isEmpty(riskConfig)) {
            if (!TextUtils.isEmpty(configJson)) {
                return updateConfig(riskConfig);
            }
            return false;
        }

        if (TextUtils.isEmpty(configJson)) {
            return updateConfig(riskConfig);
        }

        if (configJson.equalsIgnoreCase(riskConfig)) {
            return false;
        } else {
            return updateConfig(riskConfig);
        }
    }
}
