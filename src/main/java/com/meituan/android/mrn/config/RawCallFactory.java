/*
 * Lazily builds one raw-call factory, backed by a new OkHttp client, and shares it across all
 * callers.
 */
package com.meituan.android.mrn.config;

import android.content.Context;

import com.sankuai.meituan.retrofit2.callfactory.okhttp.OkHttpCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.squareup.okhttp.OkHttpClient;

public class RawCallFactory {
  private static volatile RawCall.Factory factory;

  public static RawCall.Factory getFactory(Context context) {
    // The volatile field lets the unlocked check see a fully built factory, and the second check
    // inside the lock stops two racing threads from each creating one.
    if (factory == null) {
      synchronized (RawCallFactory.class) {
        if (factory == null) {
          factory = OkHttpCallFactory.create(new OkHttpClient());
        }
      }
    }
    return factory;
  }
}
