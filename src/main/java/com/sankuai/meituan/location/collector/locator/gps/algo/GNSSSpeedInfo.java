package com.sankuai.meituan.location.collector.locator.gps.algo;

/**
 * One GPS speed sample and the time it was taken, as GNSSModelApply averages them over its window.
 */
public class GNSSSpeedInfo {
  private final long time;
  private final double speed;

  public GNSSSpeedInfo(long time, double speed) {
    this.time = time;
    this.speed = speed;
  }

  public long getTime() {
    return time;
  }

  public double getSpeed() {
    return speed;
  }
}
