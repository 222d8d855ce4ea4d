package com.sankuai.peripheral.config;

import com.sankuai.peripheral.util.Strings;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one source's configs, at most one per key. store rejects a null or empty key or value with
 * a log line and replaces any earlier entry for the key. When notify is set and a listener is
 * attached, it passes the config on to that listener. ConfigCenter reads entries through get when
 * it looks up a key.
 */
public class ConfigSource {

  protected static final String TAG = "ConfigSource";

  private final Map<String, Config> configs = new HashMap<>();

  private ConfigListener listener;

  protected final void store(Config config, boolean notify) {
    if (!Strings.isNullOrEmpty(config.key) && !Strings.isNullOrEmpty(config.value)) {
      configs.put(config.key, config);
      if (notify && listener != null) {
        CfgLog.logInfo(TAG, "Found a config -> " + config);
        listener.onConfigFound(config);
      }
    } else {
      CfgLog.logInfo(TAG, "Add a invalid config: key = " + config.key + ", value = " + config.value);
    }
  }

  protected final void clear() {
    // Removes entries without telling the listener, so ConfigCenter records keep their last
    // values.
    configs.clear();
  }

  Config get(String key) {
    return configs.get(key);
  }

  void setListener(ConfigListener listener) {
    this.listener = listener;
  }

  interface ConfigListener {

    void onConfigFound(Config updatedConfig);

  }
}
