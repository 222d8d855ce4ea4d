/*
 * Describes one PV record for DataCollector.reportPv, which reads the package-private fields
 * directly and passes them to pv4 in a fixed order. Instances come from the Builder. Numbers that
 * are never set stay 0 and strings stay null, while time starts at DEFAULT_TIME and samplingRate
 * at 100.
 */
package com.sankuai.meituan.mapfoundation.datacollector;

/**
 * PV上报数据实体类
 */
public final class PvData {

  /**
   * Single-bit values 1, 2, 4 and 8 can be combined with |, so FLAG_BIT_1 | FLAG_BIT_4 gives 5;
   * FLAG_ZERO and FLAG_NONE are both 0, with no bit set.
   */
  public static final int FLAG_BIT_1 = 1;
  public static final int FLAG_BIT_2 = 2;
  public static final int FLAG_BIT_4 = 1 << 2;
  public static final int FLAG_BIT_8 = 1 << 3;
  public static final int FLAG_ZERO = 0x00; //flag全为0
  public static final int FLAG_NONE = 0x00; //flag全为0
  public static final long DEFAULT_TIME = 0;

  long time = DEFAULT_TIME;
  String command;
  int network;
  int tunnel;
  int code;
  int requestBytes;
  int responseBytes;
  int responseTime;
  String ip;
  String extra;
  /**
   * Public, so it can also be changed directly on a built instance without the Builder.
   */
  public int samplingRate = 100;

  @Override
  public String toString() {
    return "PvData{" +
             "time=" + time +
             ", command=" + command +
             ", network=" + network +
             ", tunnel=" + tunnel +
             ", code=" + code +
             ", requestBytes=" + requestBytes +
             ", responseBytes=" + responseBytes +
             ", responseTime=" + responseTime +
             ", ip=" + ip +
             ", extra=" + extra +
             ", samplingRate=" + samplingRate +
             '}';
  }

  /**
   * Every setter writes into one PvData and returns this; build hands back that same instance, so
   * setters called after build still change it.
   */
  public static class Builder {

    private final PvData data;

    public Builder() {
      this.data = new PvData();
    }

    public Builder code(int code) {
      this.data.code = code;
      return this;
    }

    public Builder command(String command) {
      this.data.command = command;
      return this;
    }

    public Builder extra(String extra) {
      this.data.extra = extra;
      return this;
    }

    public Builder ip(String ip) {
      this.data.ip = ip;
      return this;
    }

    public Builder network(int network) {
      this.data.network = network;
      return this;
    }

    public Builder requestBytes(int requestBytes) {
      this.data.requestBytes = requestBytes;
      return this;
    }

    public Builder responseBytes(int responseBytes) {
      this.data.responseBytes = responseBytes;
      return this;
    }

    public Builder responseTime(int responseTime) {
      this.data.responseTime = responseTime;
      return this;
    }

    public Builder samplingRate(int samplingRate) {
      this.data.samplingRate = samplingRate;
      return this;
    }

    public Builder time(long time) {
      this.data.time = time;
      return this;
    }

    public Builder tunnel(int tunnel) {
      this.data.tunnel = tunnel;
      return this;
    }

    public PvData build() {
      return this.data;
    }
  }
}
