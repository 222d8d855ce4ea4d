/*
 * Turns a signal reading and a satellite count into one score in [0, 1]. The reading is clamped to
 * [5, 35] and the count to [0, 15], each is scaled linearly to [0, 1], and the two are blended 3
 * to 1.
 */
package com.sankuai.meituan.location.collector.locator.gps.algo;

public class GNSSModel {

  private static final double MAX_SPEED = 35;
  private static final double MIN_SPEED = 5;

  private static final double MAX_SATELLITES = 15;
  private static final double MIN_SATELLITES = 0;

  /** Weighted score of the two inputs, each normalized to [0, 1]. */
  public static final double fuse(double SNR, int satellites) {
    // Example: SNR 20 and 6 satellites give (20 - 5) / 30 = 0.5 and 6 / 15 = 0.4, so 0.5 * 0.75 +
    // 0.4 * 0.25 = 0.475.
    return normalizeSpeed(SNR) * 0.75 + normalizeCount(satellites) * 0.25;
  }

  private static final double normalizeSpeed(double value) {
    if (value >= MAX_SPEED) {
      value = MAX_SPEED;
    }
    if (value <= MIN_SPEED) {
      value = MIN_SPEED;
    }
    return (value - MIN_SPEED) / (MAX_SPEED - MIN_SPEED);
  }

  private static final double normalizeCount(int value) {

    double finalValue;
    if (value <= MIN_SATELLITES) {
      finalValue = MIN_SATELLITES;
    } else if (value >= MAX_SATELLITES) {
      finalValue = MAX_SATELLITES;
    } else {
      finalValue = value;
    }

    return (finalValue - MIN_SATELLITES) / (MAX_SATELLITES - MIN_SATELLITES);
  }

}
