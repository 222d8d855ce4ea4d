/*
 * Keeps the JSON object of one Horn key as a string map. The map is filled from the cached copy in
 * shared preferences by load(), then replaced by Horn callbacks once register() has subscribed.
 * Each accepted change is parsed, written back to preferences under "horn_" plus the key, and then
 * announced to every registered IHornFileListener. The map and lastContent are read and written
 * only under this object's lock.
 */
package com.sankuai.xm.base.hornconfig;

import android.text.TextUtils;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.sankuai.xm.base.ElephantSharedPreference;
import com.sankuai.xm.base.service.ListenerService;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.extend.IHornFileListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HornFile {
    private String hornKey;
    private HashMap<String, String> configMap;
    /**
     * Set after the first load so that later calls return at once.
     */
    private volatile boolean loaded;
    /**
     * The raw text the map was parsed from, or "" when the map is empty or the last parse failed.
     */
    private String lastContent;
    private HornCallback hornCallback;

    HornFile(String hornKey) {
        this.hornKey = hornKey;
        configMap = new HashMap<>();
        loaded = false;
        lastContent = "";
        hornCallback = null;
    }

    public static void addListener(IHornFileListener listener) {
        ServiceManager.getService(ListenerService.class).getListenable(IHornFileListener.class).register(listener);
    }

    public static void removeListener(IHornFileListener listener) {
        ServiceManager.getService(ListenerService.class).getListenable(IHornFileListener.class).remove(listener);
    }

    private void notifyListeners() {
        ServiceManager.getService(ListenerService.class).getNotifiable(IHornFileListener.class).dispatch(new CollectionUtils.EachCallback<IHornFileListener>() {
            @Override
            public boolean onEach(IHornFileListener item) {
                item.onHornFileChanged();
                return false;
            }
        });
    }

    public void load() {
        if (loaded) {
            return;
        }
        // A missing entry reads as "", which leaves the map empty.
        String data = ElephantSharedPreference.getInstance().getString(getPreferenceKey(), "");
        parseConfig(data);
        loaded = true;
        // Listeners are told even when the cache was empty.
        notifyListeners();
    }

    /**
     * A missing key gives "", never null.
     */
    public String getValue(String key) {
        synchronized (this) {
            String value = configMap.get(key);
            if (value == null) {
                value = "";
            }
            return value;
        }
    }

    public void register(Map<String, Object> custom) {
        // Only the first call subscribes, and later calls are ignored along with their custom map.
        if (hornCallback != null) {
            return;
        }
        hornCallback = new HornFileCallback();
        Horn.register(hornKey, hornCallback, custom);
    }

    /**
     * Null is ignored, and identical text is skipped so that neither a write nor a notification
     * happens.
     */
    private void onConfigChanged(String data) {
        if (data == null) {
            return;
        }
        if (isChanged(data)) {
            parseConfig(data);
            persist();
            notifyListeners();
        }
    }

    private boolean isChanged(String data) {
        synchronized (this) {
            return !TextUtils.equals(data, lastContent);
        }
    }

    private void persist() {
        // Whatever the parse left in lastContent is stored, so after invalid JSON the cache is
        // overwritten with "".
        String config = "";
        synchronized (this) {
            if (!TextUtils.isEmpty(lastContent)) {
                config = lastContent;
            }
        }
        // apply() writes the preference asynchronously.
        ElephantSharedPreference.getInstance().edit().putString(getPreferenceKey(), config).apply();
    }

    private String getPreferenceKey() {
        return "horn_" + hornKey;
    }

    private void parseConfig(String data) {
        synchronized (this) {
            if (TextUtils.equals(data, lastContent)) {
                return;
            }
            try {
                // The map is cleared before parsing, so empty data or invalid JSON leaves it empty
                // and lastContent is reset to match.
                configMap.clear();
                lastContent = "";
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                JSONObject object = new JSONObject(data);
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Values that are not strings are kept as text: 5 becomes "5", and a nested
                    // object becomes its JSON text.
                    String value = object.optString(key);
                    configMap.put(key, value);
                }
                lastContent = data;
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    public class HornFileCallback implements HornCallback {
        private HornFileCallback() {

        }

        @Override
        public void onChanged(boolean canRetry, String content) {
            // When retry is not possible the content counts as empty, which clears the map and the
            // stored cache.
            if (!canRetry) {
                content = "";
            }
            onConfigChanged(content);
        }
    }
}
