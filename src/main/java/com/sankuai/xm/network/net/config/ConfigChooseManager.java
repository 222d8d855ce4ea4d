/*
 * Holds the process-wide Shark routing configuration and decides, for each URL, whether a request
 * should go through the Shark client. A JSON config arrives through the inherited hook b(), which
 * stores it in shared preferences with a timestamp and then parses it in applyConfig. At startup,
 * loadFromLocal can instead replay the stored copy if it is younger than the TTL. Nothing is
 * parsed or answered unless setUseShark(true) has been called first, so that call must come before
 * any loading. Each applied config replaces sharkConfig as a whole and clears the cached per-URL
 * decisions.
 */
package com.sankuai.xm.network.net.config;

import androidx.collection.LruCache;
import android.text.TextUtils;

import com.sankuai.xm.base.ElephantSharedPreference;
import com.sankuai.xm.base.EnvContext;
import com.sankuai.xm.config.JsonLocalConfigImpl;
import com.sankuai.xm.network.NetLogUtil;
import com.sankuai.xm.network.httpurlconnection.HttpScheduler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigChooseManager extends JsonLocalConfigImpl {

    private boolean useShark = false;
    /**
     * Set once any config has been applied, even one that failed to parse. It stops loadFromLocal
     * from replacing a newer config with the stored one.
     */
    private volatile boolean loaded = false;
    private SharkConfig sharkConfig = null;
    /**
     * 1000 * 60 * 30 * 60 = 108,000,000 ms, which is 30 hours. The product fits in int before it
     * is widened to long.
     */
    private static final long sharkConfigTtl = 1000 * 60 * 30 * 60;
    /**
     * Remembers up to 15 URL decisions made by isUseSharkClient. It is cleared on every applied
     * config because the filters may have changed.
     */
    private LruCache<String, Boolean> sharkUrlCache = new LruCache<String, Boolean>(15);

    public interface SharkSwitchChangeListener {
        void onSharkSwitchChanged();
    }

    private ConfigChooseManager() {

    }

    public static ConfigChooseManager getInstance() {
        return ConfigChoseManagerHolder.INSTANCE;
    }

    public void loadConfig(String jsonString) {
        super.a(jsonString, false,false);
    }

    /**
     * Stores the inherited value b before applying it, so the next cold start can replay it
     * through loadFromLocal. The listener re-initialises the scheduler's Shark path only when the
     * scheduler reports Shark as enabled.
     */
    @Override
    protected void b() throws Exception {
        saveConfig(b);
        applyConfig(b, new SharkSwitchChangeListener() {
            @Override
            public void onSharkSwitchChanged() {
                if(HttpScheduler.getInstance().isSharkEnabled()) {
                    HttpScheduler.getInstance().checkAndInitShark();
                }
            }
        });
    }

    public void applyConfig(String jsonString, SharkSwitchChangeListener listener) {
        NetLogUtil.logInfo("ConfigChooseManager loadConfig mUseShark " + useShark + " mSharkConfig is not null? " + (sharkConfig != null) + " sharkSwitchChangeListener is not null? " + (listener != null));
        // Without useShark nothing is parsed, the cache is kept and loaded stays false.
        if (!useShark) {
            return;
        }
        // sc stays null if the JSONObject constructor throws. The switch check below then treats
        // that as Shark being turned off.
        SharkConfig sc = null;
        try {
            JSONObject rootConfig = new JSONObject(jsonString);
            sc = new SharkConfig();
            sc.setAppId(rootConfig.optInt("appid"));
            // Only the text true, in any letter case, enables Shark. A missing key gives "" and
            // therefore false.
            sc.setSharkEnable(rootConfig.optString("shark_enable", "").equalsIgnoreCase("true"));
            JSONArray urlFilters = rootConfig.optJSONArray("url_filters");
            if (urlFilters != null) {
                int length = urlFilters.length();
                ArrayList<String> urls = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    // Empty entries are dropped because every URL contains the empty string and
                    // would match it.
                    if (!TextUtils.isEmpty(urlFilters.optString(i))) {
                        urls.add(urlFilters.optString(i));
                    }
                }
                sc.setUrlFilters(urls);
            }
            NetLogUtil.logInfo("ConfigChooseManager loadConfig mUseShark id=" + EnvContext.getInstance().getAppId() + ",mSharkConfig=" + sc);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        sharkUrlCache.evictAll();
        // A switch change means a config appears, disappears, or flips its enable flag. A change
        // to appid or url_filters alone does not fire the listener.
        boolean isSharkSwitchChange = (sharkConfig == null && sc != null) ||
                (sharkConfig != null && sc == null) ||
                (sharkConfig != null && sc != null && (sharkConfig.isSharkEnable() != sc.isSharkEnable()));
        sharkConfig = sc;
        if (isSharkSwitchChange && listener != null) {
            NetLogUtil.logInfo("ConfigChooseManager::isSharkSwitchChange");
            listener.onSharkSwitchChanged();
        }
        loaded = true;
    }

    public void loadFromLocal() {
        if (loaded) {
            NetLogUtil.logInfo("ConfigChooseManager loadFromLocal isLoaded");
            return;
        }
        if (!useShark) {
            NetLogUtil.logInfo("ConfigChooseManager loadFromLocal mUseShark " + useShark);
            return;
        }
        // Stored config older than the TTL comes back as "" and is skipped here, so loaded stays
        // false.
        String cacheConfig = getCachedConfig();
        if (TextUtils.isEmpty(cacheConfig)) {
            NetLogUtil.logInfo("ConfigChooseManager getCacheAndCheck null");
            return;
        }
        applyConfig(cacheConfig, null);
    }

    public void saveConfig(String response) {
        NetLogUtil.logInfo("ConfigChooseManager saveConfig " + response);
        ElephantSharedPreference.getInstance().edit().putLong("dx_sdk_shark_config_time", System.currentTimeMillis()).putString("dx_sdk_shark_config", response).
                apply();
    }

    private String getCachedConfig() {
        // A missing timestamp defaults to now, so the age is about zero and the stored string is
        // returned (default "").
        long configVersion = ElephantSharedPreference.getInstance().getLong("dx_sdk_shark_config_time", System.currentTimeMillis());
        // Once the copy has expired it is overwritten with "" and the timestamp is reset, so later
        // reads also find nothing to apply.
        if (System.currentTimeMillis() - configVersion >= sharkConfigTtl) {
            saveConfig("");
            return "";
        }
        return ElephantSharedPreference.getInstance().getString("dx_sdk_shark_config", "");
    }

    public void setUseShark(boolean useShark) {
        this.useShark = useShark;
    }

    public boolean isSharkEnabled() {
        return (useShark && sharkConfig != null && sharkConfig.isSharkEnable());
    }

    public SharkConfig getSharkConfig() {
        if (!useShark) return null;
        return sharkConfig;
    }

    public boolean isUseSharkClient(String url) {
        if (!useShark) return false;
        if (TextUtils.isEmpty(url)) return false;

        SharkConfig config = getSharkConfig();
        if (config == null) {
            return false;
        }

        // When Shark is disabled, false is returned and nothing is cached. When it is enabled with
        // no filters, every non-empty URL goes to Shark.
        if (config.isSharkEnable()) {
            List<String> urlFilters = config.getUrlFilters();
            // 无过滤配置
            if (urlFilters == null || urlFilters.isEmpty()) {
                return true;
            }

            NetLogUtil.logInfo("ConfigChooseManager isUseSharkClient url " + url + " use shark ? " + sharkUrlCache.get(url));
            Boolean cached = sharkUrlCache.get(url);
            if (cached != null) {
                return cached;
            }

            for (String filter : urlFilters) {
                if (url.contains(filter)) {
                    NetLogUtil.logInfo("ConfigChooseManager isUseSharkClient match url " + filter);
                    sharkUrlCache.put(url, true);
                    return true;
                }
            }
            sharkUrlCache.put(url, false);
        }
        return false;
    }

    /**
     * The JVM creates INSTANCE when this holder class is first initialised, which happens on the
     * first getInstance call. Class initialisation guarantees it is created only once.
     */
    public static class ConfigChoseManagerHolder {
        public static final ConfigChooseManager INSTANCE = new ConfigChooseManager();

        private ConfigChoseManagerHolder() {
        }
    }
}
