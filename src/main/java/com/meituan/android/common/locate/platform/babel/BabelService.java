/*
 * Sends log events through the Babel library using one lazily created shared instance. Each report
 * builds a kitefly Log whose tag is the event key and whose optional fields come from the caller's
 * map, then passes it to Babel.log.
 */
package com.meituan.android.common.locate.platform.babel;

import android.content.Context;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;
import com.meituan.android.common.locate.provider.ContextProvider;

import java.util.concurrent.ConcurrentHashMap;

public class BabelService {

  /**
   * Volatile so that the double-checked creation in init hands other threads a fully built
   * instance.
   */
  private static volatile BabelService sService;
  private static final String KITEFLY_TOKEN = "YOUR_KITEFLY_TOKEN";

  /**
   * The context argument is not used; the lock and the second null check make sure only one
   * instance is created.
   */
  public static BabelService init(Context context) {
    if (sService == null) {
      synchronized (BabelService.class) {
        if (sService == null) {
          sService = new BabelService();
        }
      }
    }
    return sService;
  }

  public static BabelService getService() {
    if (sService == null) {
      init(ContextProvider.getContext());
    }
    return sService;
  }

  private BabelService() {
  }

  public void report(String key, ConcurrentHashMap tags) {
    Log log = new Log.Builder(key)
        .tag(key)
        .optional(tags)
        .lv4LocalStatus(true)
        .token(KITEFLY_TOKEN)
        .build();
    Babel.log(log);
  }

  /**
   * Works like report, but also sets the report channel to the key.
   */
  public void reportCategory(String key, ConcurrentHashMap tags) {
    Log log = new Log.Builder(key)
        .tag(key)
        .optional(tags)
        .reportChannel(key)
        .lv4LocalStatus(true)
        .token(KITEFLY_TOKEN)
        .build();
    Babel.log(log);
  }
}
