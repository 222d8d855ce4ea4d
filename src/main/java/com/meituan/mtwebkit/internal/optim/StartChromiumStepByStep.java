/*
 * Splits WebView engine startup into steps that the main thread triggers one at a time, by calling
 * static methods of a bridge class resolved through the WebView class loader with Hack. Every
 * bridge call is gated on the remote feature "feature_optim_step_by_step", and most entry points
 * throw unless run on the main looper. runNextTask either follows a split strategy, loaded once
 * from config and matched to the kernel's versionCode, which runs several bridge tasks per call,
 * or runs one bridge task per call. Progress, strategy and kernel values are kept in static fields
 * and pushed to PreloadInjection after each step.
 */
package com.meituan.mtwebkit.internal.optim;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.meituan.android.common.metricx.PreloadInjection;
import com.meituan.mtwebkit.MTWebView;
import com.meituan.mtwebkit.MTWebViewFactory;
import com.meituan.mtwebkit.internal.AndroidReflectHelper;
import com.meituan.mtwebkit.internal.Hack;
import com.meituan.mtwebkit.internal.LogUtil;
import com.meituan.mtwebkit.internal.MTWebViewConfigManager;
import com.meituan.mtwebkit.internal.MTWebViewCrashReporter;
import com.meituan.mtwebkit.internal.MTWebViewFeatureList;
import com.meituan.mtwebkit.internal.MTWebViewManager;
import com.sankuai.common.utils.ProcessUtils;

import java.util.Arrays;

/** 提升WebView内核启动速度的一些优化 */
public final class StartChromiumStepByStep {

  private static final String TAG = "StartChromiumStepByStep";
  public static final String DEFAULT_STRATEGY_NAME = "default";
  public static final String NO_STRATEGY_NAME = "noStrategy";

  private static final String BRIDGE_CLASS_NAME =
      "com.meituan.mtwebview.chromium.optim.StartChromiumStepByStepBridge";
  private static final String DEFAULT_VERSION_CODE = "0";

  public static final String KEY_INDEX = "index";
  public static final String KEY_KERNEL = "kernel";
  public static final String KEY_TOTAL = "total";
  public static final String KEY_RUN_TASK_NUM = "runTaskNum";
  public static final String KEY_STRATEGY_NAME = "strategyName";
  /**
   * Number of runNextTask calls that have run tasks so far; with a strategy it indexes taskArray,
   * so on that path it stays below the strategy's runTaskNum.
   */
  private static volatile int runIndex = 0;
  /**
   * Calls the active path expects: the strategy's runTaskNum, or the bridge's total task count
   * when no strategy applies; 0 before the first step.
   */
  private static volatile int runTaskNum = 0;
  /**
   * Stays "default" until runNextTask first runs a step, then holds the strategy's name or
   * NO_STRATEGY_NAME.
   */
  private static volatile String strategyName = "default";
  private static SplitStrategy splitStrategy;

  /**
   * Set after the first lookup whether or not a strategy was found, so a null result is cached too
   * and later config changes are not read again.
   */
  private static boolean splitStrategyLoaded = false;
  /**
   * Becomes true only once MTWebViewFactory.getProvider() returns non-null; until then each gated
   * entry point calls it again before resolving the bridge class.
   */
  private static boolean providerChecked;

  /**
   * Every value is written as a string; the total count comes from a fresh bridge call and the
   * kernel from a fresh package-info lookup.
   */
  private static void reportPreloadInfo() {
    PreloadInjection.put(KEY_KERNEL, getKernelVersion());
    PreloadInjection.put(KEY_TOTAL, String.valueOf(getTotalTaskCount()));
    PreloadInjection.put(KEY_RUN_TASK_NUM, String.valueOf(getRunTaskNum()));
    PreloadInjection.put(KEY_INDEX, String.valueOf(getIndex()));
    PreloadInjection.put(KEY_STRATEGY_NAME, getStrategyName());
  }

  /**
   * Returns the WebView package versionCode as a string, e.g. versionCode 123 gives "123", or "0"
   * when the package info is null.
   */
  public static String getKernelVersion() {
    PackageInfo packageInfo = MTWebViewManager.getWebViewPackageInfo();
    String kernel;
    if (packageInfo == null) {
      kernel = DEFAULT_VERSION_CODE;
    } else {
      kernel = String.valueOf(packageInfo.versionCode);
    }

    return kernel;
  }

  /**
   * Synchronized so the one-time load runs once. A strategy is looked up only when package info
   * exists and the config manager's isSplitStrategyEnabled() is true; that flag differs from this
   * class's isSplitStrategyEnabled(), which reads the step-by-step flag.
   */
  private static synchronized SplitStrategy getSplitStrategy() {
    if (!splitStrategyLoaded) {
      PackageInfo packageInfo = MTWebViewManager.getWebViewPackageInfo();
      if (packageInfo != null && MTWebViewConfigManager.isSplitStrategyEnabled()) {
        LogUtil.log(
            TAG, "packageInfo is not null && splitStrategyEnabled");
        splitStrategy =
            MTWebViewSplitStrategyManager.getSplitStrategyForKernel(
                String.valueOf(packageInfo.versionCode));
      }
      splitStrategyLoaded = true;
    }

    LogUtil.log(
        TAG,
        "getSplitStrategy, mSplitStrategy is not null ? "
            + String.valueOf(splitStrategy != null));
    return splitStrategy;
  }

  /**
   * 获取当前WebViewChromium的启动进度
   *
   * <p>主线程调用
   */
  public static int getStartChromiumState() {
    if (Looper.getMainLooper() != Looper.myLooper()) {
      LogUtil.log(
          TAG, "getStartChromiumStateForTest can only run in ui thread");
      throw new RuntimeException("This method needs to be called on the main thread");
    }
    // When the feature is off, the bridge is never touched and -1 is returned.
    if (MTWebViewFeatureList.checkRemoteIfSupport("feature_optim_step_by_step")) {
      if (!providerChecked) {
        LogUtil.log(TAG, "MTWebViewFactory.getProvider()");
        providerChecked = MTWebViewFactory.getProvider() != null;
      }
      LogUtil.log(TAG, "getStartChromiumStateForTest");
      Hack startChromiumStepByStepClass =
          Hack.into(
              BRIDGE_CLASS_NAME, MTWebView.getWebViewClassLoader());
      // The bridge's result is unboxed to int; exceptions from Hack are not caught here, unlike in
      // getTotalTaskCount and hasNextTask.
      return (int)
          startChromiumStepByStepClass.invoke("getStartChromiumStateForTest").get();
    }
    return -1;
  }

  /**
   * 获取当前 WebViewChromium 的启动进度
   *
   * <p>主线程调用
   *
   * @return 分段加载启动引擎的状态
   */
  public static int getStartChromiumStepByStepState() {
    if (Looper.getMainLooper() != Looper.myLooper()) {
      LogUtil.log(
          TAG, "getStartChromiumStepByStepStateForTest can only run in ui thread");
      throw new RuntimeException("This method needs to be called on the main thread");
    }
    if (MTWebViewFeatureList.checkRemoteIfSupport("feature_optim_step_by_step")) {
      if (!providerChecked) {
        LogUtil.log(TAG, "MTWebViewFactory.getProvider()");
        providerChecked = MTWebViewFactory.getProvider() != null;
      }
      LogUtil.log(TAG, "getStartChromiumStepByStepStateForTest");
      Hack startChromiumStepByStepClass =
          Hack.into(
              BRIDGE_CLASS_NAME, MTWebView.getWebViewClassLoader());
      // Same flow as getStartChromiumState, but asks the bridge for the step-by-step state.
      return (int)
          startChromiumStepByStepClass.invoke("getStartChromiumStepByStepStateForTest").get();
    }
    return -1;
  }

  /**
   * 获取启动 WebView 的任务总个数
   *
   * @return 启动 WebView 的任务总个数
   */
  public static int getTotalTaskCount() {
    // Unlike the other bridge calls, this one has no main-thread check and no provider check; it
    // returns 0 when the feature is off and falls back to 4 after reporting any failure.
    if (MTWebViewFeatureList.checkRemoteIfSupport("feature_optim_step_by_step")) {
      try {
        LogUtil.log(
            TAG, "getTotalTaskCount");
        Hack startChromiumStepByStepClass =
            Hack.into(
                BRIDGE_CLASS_NAME, MTWebView.getWebViewClassLoader());
        return (int)
            startChromiumStepByStepClass.invoke("getTotalTaskCount").get();
      } catch (Throwable throwable) {
        LogUtil.log(TAG, "getTotalTaskCount fail");
        MTWebViewCrashReporter.report(throwable);
        return 4;
      }
    }

    return 0;
  }

  /**
   * 是否存在下一个需要执行的任务
   *
   * @return 是否存在下一个需要执行的任务
   */
  public static boolean hasNextTask() {
    if (Looper.getMainLooper() != Looper.myLooper()) {
      LogUtil.log(
          TAG, "hasNextTask can only run in ui thread");
      throw new RuntimeException("This method needs to be called on the main thread");
    }

    if (MTWebViewFeatureList.checkRemoteIfSupport("feature_optim_step_by_step")) {
      try {
        if (!providerChecked) {
          LogUtil.log(TAG, "MTWebViewFactory.getProvider()");
          providerChecked = MTWebViewFactory.getProvider() != null;
        }
        LogUtil.log(TAG, "hasNextTask");
        Hack startChromiumStepByStepClass =
            Hack.into(
                BRIDGE_CLASS_NAME, MTWebView.getWebViewClassLoader());
        // Boolean.TRUE.equals turns a null or non-Boolean result into false; any exception is
        // printed and also yields false.
        return Boolean.TRUE.equals(startChromiumStepByStepClass.invoke("hasNextTask").get());
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  /**
   * 检查此内核是否支持拆分启动引擎的功能
   *
   * <p>可以不在主线程调用
   *
   * @return 是否支持拆分启动引擎的功能
   */
  public static boolean isSupported() {
    // Only reads the remote feature flag; it neither loads the bridge nor checks the thread.
    boolean supported =
        MTWebViewFeatureList.checkRemoteIfSupport("feature_optim_step_by_step");
    LogUtil.log(TAG, "isSupported " + Boolean.toString(supported));
    return supported;
  }

  /**
   * 【仅测试使用】将第几个任务替换为抛异常的任务
   *
   * <p>主线程调用
   *
   * @param index 表示第几个任务
   */
  public static void replaceTaskToThrowException(int index) {
    if (Looper.getMainLooper() != Looper.myLooper()) {
      LogUtil.log(
          TAG, "replaceTaskToThrowExceptionForTest can only run in ui thread");
      throw new RuntimeException("This method needs to be called on the main thread");
    }
    if (MTWebViewFeatureList.checkRemoteIfSupport("feature_optim_step_by_step")) {
      if (!providerChecked) {
        LogUtil.log(TAG, "MTWebViewFactory.getProvider()");
        providerChecked = MTWebViewFactory.getProvider() != null;
      }
      LogUtil.log(
          TAG, "replaceTaskToThrowExceptionForTest");
      Hack startChromiumStepByStepClass =
          Hack.into(
              BRIDGE_CLASS_NAME, MTWebView.getWebViewClassLoader());
      // The index is passed unchanged to the bridge, with no range check on this side.
      startChromiumStepByStepClass.invoke("replaceTaskToThrowExceptionForTest", index);
    }
  }

  /**
   * 【仅测试使用】把替换了抛异常的任务重置为正常的任务
   *
   * <p>主线程调用
   */
  public static void restoreReplacedTask() {
    if (Looper.getMainLooper() != Looper.myLooper()) {
      LogUtil.log(
          TAG, "restoreReplacedTaskForTest can only run in ui thread");
      throw new RuntimeException("This method needs to be called on the main thread");
    }
    if (MTWebViewFeatureList.checkRemoteIfSupport("feature_optim_step_by_step")) {
      if (!providerChecked) {
        LogUtil.log(TAG, "MTWebViewFactory.getProvider()");
        providerChecked = MTWebViewFactory.getProvider() != null;
      }
      LogUtil.log(
          TAG, "restoreReplacedTaskForTest");
      Hack startChromiumStepByStepClass =
          Hack.into(
              BRIDGE_CLASS_NAME, MTWebView.getWebViewClassLoader());
      startChromiumStepByStepClass.invoke("restoreReplacedTaskForTest");
    }
  }

  public static void runNextTask() {
    if (Looper.getMainLooper() != Looper.myLooper()) {
      LogUtil.log(
          TAG, "runNextTask can only run in ui thread");
      throw new RuntimeException("This method needs to be called on the main thread");
    }
    if (MTWebViewFeatureList.checkRemoteIfSupport("feature_optim_step_by_step")) {
      LogUtil.log(TAG, "runNextTask");
      if (!providerChecked) {
        LogUtil.log(TAG, "MTWebViewFactory.getProvider()");
        providerChecked = MTWebViewFactory.getProvider() != null;
      }
      // Loaded on the first call and then served from the cache.
      SplitStrategy splitStrategy = getSplitStrategy();
      boolean isMainProcess =
          ProcessUtils.isMainProcess(AndroidReflectHelper.getCurrentApplication());
      // The strategy is applied only in the main process and only when its total matches the
      // bridge's task count; otherwise each call runs exactly one bridge task.
      if (isMainProcess
          && splitStrategy != null
          && splitStrategy.total == StartChromiumStepByStep.getTotalTaskCount()) {
        LogUtil.logThrowable(
            TAG,
            "supportSplitStrategy,kernel: "
                + splitStrategy.kernel
                + "; total: "
                + splitStrategy.total
                + "; runTaskNum: "
                + splitStrategy.runTaskNum
                + "; taskArray: "
                + Arrays.toString(splitStrategy.taskArray)
                + "; strategyName: "
                + splitStrategy.strategyName,
            null);

        // Example: taskArray [2,1,1] with runTaskNum 3 runs 2 bridge tasks on the first call, then
        // 1 and 1; a fourth call finds runIndex 3, runs nothing and reports nothing.
        if (runIndex < splitStrategy.runTaskNum) {
          int times = splitStrategy.taskArray[runIndex];
          for (int i = 0; i < times; i++) {
            runNextTaskInGlue();
          }

          runIndex++;
          // runTaskNum records calls, not bridge tasks, so it is 3 in that example even though
          // total is 4.
          runTaskNum = splitStrategy.runTaskNum;
          strategyName = splitStrategy.strategyName;
          reportPreloadInfo();
        }
      } else {
        LogUtil.log(
            TAG, "runNextTask no SplitStrategy");
        // On this path runIndex keeps increasing on every call, with no bound check here.
        runNextTaskInGlue();
        runIndex++;
        // runTaskNum becomes the bridge's total, or 4 if that lookup failed, since each call here
        // runs one task.
        runTaskNum = getTotalTaskCount();
        strategyName = NO_STRATEGY_NAME;
        reportPreloadInfo();
      }
    }
  }

  /**
   * Resolves the bridge class again on every call and invokes its runNextTask once; callers have
   * already checked the thread and the feature flag.
   */
  private static void runNextTaskInGlue() {
    LogUtil.log(TAG, "runNextTaskInGlue");
    Hack startChromiumStepByStepClass =
        Hack.into(
            BRIDGE_CLASS_NAME, MTWebView.getWebViewClassLoader());
    startChromiumStepByStepClass.invoke("runNextTask");
  }

  public static int getRunTaskNum() {
    return runTaskNum;
  }

  /**
   * Reads the config manager's step-by-step flag, not the split-strategy flag used by
   * getSplitStrategy.
   */
  public static boolean isSplitStrategyEnabled() {
    return MTWebViewConfigManager.isStepByStepOptimEnabled();
  }

  public static int getIndex() {
    return runIndex;
  }

  public static String getStrategyName() {
    return strategyName;
  }
}
