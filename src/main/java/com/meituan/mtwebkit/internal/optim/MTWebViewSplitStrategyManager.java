/*
 * Turns a JSON array string from config into split-loading strategies and picks the one for a
 * given kernel version. getSplitStrategyForKernel reads the config, parses it with
 * getSplitStrategyList, and returns the first entry whose kernel matches and which passes
 * isStrategyValid, or null.
 */
package com.meituan.mtwebkit.internal.optim;

import androidx.annotation.NonNull;

import com.meituan.mtwebkit.internal.LogUtil;
import com.meituan.mtwebkit.internal.MTWebViewConfigManager;
import com.meituan.mtwebkit.internal.MTWebViewCrashReporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MTWebViewSplitStrategyManager {
  private static final String TAG = "MTWebViewSplitStrategyManager";

  /**
   * A strategy passes only if taskArray is non-empty, every entry is positive, the entries sum to
   * total and their count equals runTaskNum; e.g. [2,1,1] with total 4 and runTaskNum 3 passes,
   * while [2,0,2] fails on the zero.
   */
  private static boolean isStrategyValid(SplitStrategy strategy) {
    int[] array = strategy.taskArray;
    if (array != null && array.length != 0) {
      int sum = 0;
      for (int i : array) {
        if (i <= 0) {
          LogUtil.log(
              TAG, "taskArray value is error, check splitStrategy fail");
          return false;
        }
        sum += i;
      }

      if (sum != strategy.total || strategy.runTaskNum != array.length) {
        return false;
      }
      return true;
    } else {
      LogUtil.log(TAG, "taskArray is null, check splitStrategy fail");
      return false;
    }
  }

  /**
   * 查询指定内核的分段加载策略
   *
   * @param kernelVersion 指定内核版本
   * @return 分段加载策略
   */
  public static SplitStrategy getSplitStrategyForKernel(@NonNull String kernelVersion) {
    String splitStrategyListStr = MTWebViewConfigManager.getSplitStrategyConfig();
    LogUtil.log(
        TAG,
        "getSplitStrategyForKernel, kernel: "
            + kernelVersion
            + "strategyListStr: "
            + splitStrategyListStr);

    // A missing or empty config means no strategy, and nothing is parsed.
    if (splitStrategyListStr == null || splitStrategyListStr.isEmpty()) {
      return null;
    }

    List<SplitStrategy> strategyList = getSplitStrategyList(splitStrategyListStr);
    // Entries are checked in config order; a matching but invalid entry is skipped, so a later
    // duplicate for the same kernel can still win.
    for (SplitStrategy item : strategyList) {
      if (kernelVersion.equals(item.kernel) && isStrategyValid(item)) {
        LogUtil.log(TAG, "策略存在且检查通过");
        return item;
      }
    }

    return null;
  }

  public static List<SplitStrategy> getSplitStrategyList(@NonNull String splitStrategyListStr) {
    LogUtil.log(
        TAG, "getSplitStrategyList, rawConfigString: " + splitStrategyListStr);
    List<SplitStrategy> strategyList = new ArrayList<>();
    // Any missing key or wrong type stops parsing at that entry and is reported, but entries
    // already parsed stay in the returned list, so the result may be partial or empty.
    try {
      JSONArray jsonArray = new JSONArray(splitStrategyListStr);

      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject jsonObject = jsonArray.getJSONObject(i);
        SplitStrategy strategy = new SplitStrategy();
        strategy.kernel = jsonObject.getString(SplitStrategy.KEY_KERNEL);
        strategy.total = jsonObject.getInt(SplitStrategy.KEY_TOTAL);
        strategy.runTaskNum = jsonObject.getInt(SplitStrategy.KEY_RUN_TASK_NUM);
        int taskArrayLength = jsonObject.getJSONArray(SplitStrategy.KEY_TASK_ARRAY).length();
        strategy.taskArray = new int[taskArrayLength];
        for (int j = 0; j < taskArrayLength; j++) {
          strategy.taskArray[j] =
              jsonObject.getJSONArray(SplitStrategy.KEY_TASK_ARRAY).getInt(j);
        }
        strategy.strategyName = jsonObject.getString(SplitStrategy.KEY_STRATEGY_NAME);

        strategyList.add(strategy);
      }
    } catch (Throwable e) {
      LogUtil.logThrowable(
          TAG, "getSplitStrategyList, parse json error", e);
      MTWebViewCrashReporter.report(e);
    }

    return strategyList;
  }
}
