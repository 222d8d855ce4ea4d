/*
 * Holds the risk configuration that MTGuard supplies as JSON, parsed with Gson into
 * RiskConfigInfo. refreshConfig re-parses only when the raw JSON differs from the copy kept in
 * lastConfigJson, and isAvailable refreshes before reading the per-network switch. isRiskDomainUrl
 * uses the last parsed config without refreshing, so it answers false until a config has been
 * loaded. refreshConfig and isRiskDomainUrl lock the instance, while parseConfig and isAvailable
 * do not.
 */
package com.meituan.android.risk.mapi.strategy;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.risk.mapi.MTRisk;
import com.meituan.android.risk.mapi.bean.RiskConfigInfo;
import com.meituan.android.risk.mapi.monitor.log.LogTracker;
import com.meituan.android.risk.mapi.utils.ReflectUtil;

public class RiskStrategyManager {
    public static final String TAG = "RiskStrategyManager";
    private static RiskStrategyManager instance;
    private static Object lock = new Object();
    private String lastConfigJson = null;
    private RiskConfigInfo config = null;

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

    public boolean isAvailable(Context context, MTRisk.NETWORK network) {
        // 客户端开关设置
        if (network == null) {
            return true;
        }
        if (context == null) {
            context = ReflectUtil.getSystemContext();
            if (context == null) {
                return true;
            }
        }
        refreshConfig(context);
        // Copied to a local so both reads below see the same object even if another thread
        // replaces config.
        RiskConfigInfo cfg = config;
        // 如果没获取到有效的配置，默认可用
        if (cfg == null || cfg.available == null) {
            return true;
        } else {
            // MT selects the mt flag; every other network value uses the mapi flag.
            if (network == MTRisk.NETWORK.MT) {
                return cfg.available.mt;
            } else {
                return cfg.available.mapi;
            }
        }
    }

    public synchronized boolean isRiskDomainUrl(String rawUrl, String domain) {
        if (config == null || TextUtils.isEmpty(rawUrl)) {
            return false;
        }
        boolean ret = false;
        Uri tempUrl = null;
        try {
            tempUrl = Uri.parse(rawUrl);
        } catch (Exception ex) {
            LogTracker.logError(TAG, "parse url error " + ex.getMessage(), true);
        }
        if (tempUrl == null) {
            return false;
        }
        String host = tempUrl.getHost();
        // Without an explicit domain the URL's host is used; if that is also missing, domain is
        // null and the first endsWith throws, which the catch turns into false.
        if (TextUtils.isEmpty(domain)) {
            domain = host;
        }
        try {
            boolean isOnWhiteHost = false;
            // White hosts are plain suffix matches: with entry "b.c", both "a.b.c" and "xb.c"
            // pass. An empty or missing list means no URL qualifies.
            if (config.white_host != null && config.white_host.size() > 0) {
                for (int i = 0; i < config.white_host.size(); i++) {
                    if (domain.endsWith(config.white_host.get(i))) {
                        isOnWhiteHost = true;
                        break;
                    }
                }
            }
            if (!isOnWhiteHost) {
                return false;
            }

            boolean isOnBlackHost = false;
            // Black hosts must equal the domain exactly, so "a.b.c" is excluded by entry "a.b.c"
            // but not by "b.c".
            if (config.black_host != null && config.black_host.size() > 0) {
                for (int i = 0; i < config.black_host.size(); i++) {
                    if (domain.equals(config.black_host.get(i))) {
                        isOnBlackHost = true;
                        break;
                    }
                }
            }
            if (isOnBlackHost) {
                return false;
            }
            String temp = domain + tempUrl.getPath();
            if (TextUtils.isEmpty(temp)) {
                return false;
            }
            // Black URLs are prefixes of domain plus path: entry "a.b.c/pay" excludes
            // "a.b.c/pay/x", giving false for it and true for "a.b.c/home".
            if (config.black_url != null && config.black_url.size() > 0) {
                for (int i = 0; i < config.black_url.size(); i++) {
                    if (temp.startsWith(config.black_url.get(i))) {
                        ret = true;
                        break;
                    }
                }
            }

        } catch (Exception ex) {
            LogTracker.logError(TAG, "parse isRiskDomainUrl error " + ex.getMessage(), true);
            return false;
        }
        return !ret;
    }

    public boolean parseConfig(String json) {
        // Empty JSON clears the config and records "", so the next empty read is not treated as a
        // change.
        if (TextUtils.isEmpty(json)) {
            config = null;
            lastConfigJson = "";
        } else {
            try {
                Gson gson = new Gson();
                config = gson.fromJson(json, RiskConfigInfo.class);
                lastConfigJson = json;
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true only when the source JSON changed and was re-parsed successfully. The
     * comparison is case-sensitive, so a change in letter case alone is picked up.
     */
    public synchronized boolean refreshConfig(Context context) {
        if (context == null) {
            return false;
        }
        String newJson = MTGuard.getRiskConfig();
        if (TextUtils.isEmpty(newJson)) {
            // Empty after a non-empty JSON clears the config and returns true; both empty returns
            // false; a first or changed non-empty JSON is parsed; identical JSON returns false
            // without parsing.
            if (!TextUtils.isEmpty(lastConfigJson)) {
                return parseConfig(newJson);
            }
            return false;
        } else {
            if (TextUtils.isEmpty(lastConfigJson)) {
                return parseConfig(newJson);
            } else {
                if (!lastConfigJson.equals(newJson)) {
                    return parseConfig(newJson);
                } else {
                    return false;
                }
            }
        }
    }
}
