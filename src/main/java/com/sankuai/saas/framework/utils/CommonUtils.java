/*
 * Process and thread checks. The no-argument forms take BundleContext's context and delegate to
 * ProcessUtils, while isMainThread compares threads directly.
 */
package com.sankuai.saas.framework.utils;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.sankuai.saas.framework.BundleContext;

public final class CommonUtils {

  private CommonUtils() {
    throw new IllegalStateException("shouldn't init instance");
  }

  @Nullable
  public static String getCurrentProcessName() {
    return getProcessName(BundleContext.getContext());
  }

  @Nullable
  public static String getProcessName(Context context) {
    return ProcessUtils.getProcessName(context);
  }

  public static boolean isMainProcess() {
    return checkMainProcess(BundleContext.getContext());
  }

  public static boolean checkMainProcess(Context context) {
    return ProcessUtils.isMainProcess(context);
  }

  /**
   * The debug entrance (float view and notification) is shown only by the main process, the one
   * with the app's screens.
   */
  public static boolean isDebugEntranceEnabled() {
    return isMainProcess();
  }

  /**
   * True only when the calling thread is the main Looper's thread; unlike the process checks, it
   * needs no Context.
   */
  public static boolean isMainThread() {
    return Thread.currentThread() == Looper.getMainLooper().getThread();
  }
}
