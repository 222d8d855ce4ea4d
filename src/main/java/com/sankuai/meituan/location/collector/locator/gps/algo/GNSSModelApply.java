/*
 * Turns a fused signal and satellite score into a keep-or-switch decision, and grades the same
 * score into three levels. evaluate stores each score and its time in static fields that snapshot
 * reads back. It then compares the score with a threshold: 0.4 while recent movement is judged
 * fast, otherwise the higher default. The fast verdict comes from a static list of speed samples
 * from the last 15 seconds. A status flag keeps that verdict for one more window after the samples
 * run out. All state is static and shared by every caller.
 */
package com.sankuai.meituan.location.collector.locator.gps.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GNSSModelApply {

  public static final int RESULT_KEEP = 0;
  public static final int RESULT_SWITCH = 1;

  public static final int LEVEL_HIGH = 0xa3;
  public static final int LEVEL_MEDIUM = 0xa2;
  public static final int LEVEL_LOW = 0xa1;

  private static final double DEFAULT_THRESHOLD = 0.5680536;

  private static final double SPEED_THRESHOLD = 0.4;

  private static final long WINDOW = 15 * 1000;
  private static final double AVERAGE_SPEED_THRESHOLD = 8;

  /**
   * Until the first evaluate call, snapshot returns score -1 and timestamp 0.
   */
  private static double lastEstimate = -1;
  private static long lastEstimateTime = 0;

  private static int status;
  private static List<GNSSSpeedInfo> speedList;
  private static long lastTime;

  public static int evaluate(double SNR, int satellites, GNSSSpeedInfo info) {
    double estimate = GNSSModel.fuse(SNR, satellites);
    lastEstimateTime = System.currentTimeMillis();
    lastEstimate = estimate;
    if (estimate >= getGNSSLimitThreshold(info, estimate)) {
      return RESULT_KEEP;
    }
    return RESULT_SWITCH;
  }

  public static int classify(double SNR, int satellites) {
    double score = GNSSModel.fuse(SNR, satellites);
    // The comparisons are strict, so a score of exactly 0.6 is medium and exactly 0.3 is low;
    // 0.475 is medium.
    if (score > 0.6) {
      return LEVEL_HIGH;
    } else if (score > 0.3) {
      return LEVEL_MEDIUM;
    } else {
      return LEVEL_LOW;
    }
  }

  public static class GNSSModelValue {

    public double score;
    public long timestamp;

    public GNSSModelValue(long timestampNew, double scoreNew) {
      timestamp = timestampNew;
      score = scoreNew;
    }
  }

  public static GNSSModelValue snapshot() {
    return new GNSSModelValue(lastEstimateTime, lastEstimate);
  }

  private static double getGNSSLimitThreshold(GNSSSpeedInfo info, double score) {
    if (shouldHoldGpsInfo(info, score)) {
      return SPEED_THRESHOLD;
    }
    return DEFAULT_THRESHOLD;
  }

  private static boolean shouldHoldGpsInfo(GNSSSpeedInfo info, double score) {
    final long nowTime = System.currentTimeMillis();
    if (speedList == null) {
      speedList = new ArrayList<GNSSSpeedInfo>();
    }
    Iterator<GNSSSpeedInfo> iterator = speedList.iterator();
    // Removes samples older than 15 s from the head of the list and stops at the first recent one,
    // so an old sample behind a recent one is kept.
    while (iterator.hasNext() && nowTime - iterator.next().getTime() > WINDOW) {
      iterator.remove();
    }
    // A sample is recorded only if it is itself within the window and the score reaches 0.4.
    if (info != null && nowTime - info.getTime() <= WINDOW && score >= SPEED_THRESHOLD) {
      speedList.add(info);
    }
    // Starting at -1 keeps an empty list negative; otherwise the sum is the mean minus 1, so
    // speeds 6 and 12 give -1 + 3 + 6 = 8, which meets the threshold of 8.
    double averageSpeed = -1;
    for (GNSSSpeedInfo gpsInfo : speedList) {
      averageSpeed += (gpsInfo.getSpeed() / speedList.size());
    }
    if (averageSpeed >= 0) {
      lastTime = nowTime;
      if (averageSpeed >= AVERAGE_SPEED_THRESHOLD) {
        status = 1;
        return true;
      }
      status = 0;
      return false;
    } else if ((status == 1) && (nowTime - lastTime <= WINDOW)) {
      return true;
    }
    lastTime = nowTime;
    status = 0;
    return false;
  }
}
