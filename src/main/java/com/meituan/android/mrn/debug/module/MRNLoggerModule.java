/*
 * Gives JavaScript the native error log: LogUtils reads logcat entries with tag ReactNativeJNI at
 * level E and hands the text to a listener that resolves the promise.
 */
package com.meituan.android.mrn.debug.module;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.meituan.android.mrn.utils.LogUtils;

public class MRNLoggerModule extends ReactContextBaseJavaModule {


  public MRNLoggerModule(ReactApplicationContext context) {
    super(context);
  }

  @Override
  public String getName() {
    return MODULE_NAME;
  }

  public static final String MODULE_NAME = "MRNLoggerModule";

  /**
   * 获取 jni 层的错误日志
   */
  @ReactMethod
  public void getJNIErrorLog( Promise promise) {
    try {
      // The promise is resolved from the listener, not here, so it settles only when LogUtils
      // delivers a log string.
      LogUtils.getInstance().readLogCat("ReactNativeJNI", "E", new LogUtils.OnLogCatListener() {
        @Override
        public void onLogCat(String log) {
          promise.resolve(log);
        }
      });
    } catch (Exception e) {
      promise.reject(e);
      e.printStackTrace();
    }
  }
}
