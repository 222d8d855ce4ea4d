/*
 * Holds one parsed split-loading strategy; the KEY_ constants are the JSON field names the
 * strategy manager reads for each field.
 */
package com.meituan.mtwebkit.internal.optim;

public class SplitStrategy {
  public static String KEY_KERNEL = "kernel";
  public static String KEY_TOTAL = "total";
  public static String KEY_RUN_TASK_NUM = "runTaskNum";
  public static String KEY_TASK_ARRAY = "taskArray";
  public static String KEY_STRATEGY_NAME = "strategyName";

  public String kernel;
  public int total;
  public int runTaskNum;
  public int[] taskArray;
  public String strategyName;
}
