/*
 * Registers Horn callbacks for config keys and hands the config string to the given
 * ICloudControlCallback only when Horn reports it changed.
 */
package com.sankuai.meituan.mapfoundation.cloudcontrol;

import android.content.Context;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;

import java.util.Map;

/**
 * 包装horn以实现云控
 */
public final class CloudControl {

  public static void register(String key, final ICloudControlCallback callback) {
    register(key, callback, null);
  }

  public static void register(
      String key, final ICloudControlCallback callback, Map<String, Object> hornParams) {
    // Any Exception thrown while building or registering the callback is caught and dropped, so a
    // failed registration gives the caller no signal.
    try {
      HornCallback hornCallback =
          new HornCallback() {
            @Override
            public void onChanged(boolean changed, String config) {
              if (!changed) {
                return;
              }
              // A null config is turned into "", so the callback never receives null.
              if (config == null) {
                config = "";
              }
              if (callback != null) {
                callback.cloudConfig(config);
              }
            }
          };
      if (hornParams == null) {
        Horn.register(key, hornCallback);
      } else {
        Horn.register(key, hornCallback, hornParams);
      }
    } catch (Exception e) {
    }
  }

  /**
   * Calls Horn.debug directly, with no try block like the one in register.
   */
  public static void setDebug(Context context, String key, boolean debugState) {
    Horn.debug(context, key, debugState);
  }
}
