/*
 * Holds the five settings for opening a serial port as an immutable value. equals and hashCode
 * cover all five settings, so two instances with the same numbers compare equal and hash alike.
 * defaultParams builds a standard set from CommConfig constants, and the copy constructor
 * duplicates an existing set.
 */
package com.sankuai.erp.core.bean;

/**
 * 描述:打印机串口设备参数，打开串口时用<br>
 */
public class SerialDeviceParams {
  public final int baudRate;   // 波特率
  public final int byteSize; // 字符大小
  public final int stopBits; // 停止位
  public final int parity; // 校验方式
  public final int flowControlType; // 流控制

  public SerialDeviceParams(int baudRate, int byteSize, int stopBits, int parity, int flowControlType) {
    this.baudRate = baudRate;
    this.byteSize = byteSize;
    this.stopBits = stopBits;
    this.parity = parity;
    this.flowControlType = flowControlType;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
    // SerialDeviceParams.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    SerialDeviceParams that = (SerialDeviceParams) o;

    return baudRate == that.baudRate &&
        byteSize == that.byteSize &&
        stopBits == that.stopBits &&
        parity == that.parity &&
        flowControlType == that.flowControlType;

  }

  @Override
  public int hashCode() {
    // Folds the same five fields that equals uses with a multiplier of 31. For (1, 2, 3, 4, 5) it
    // gives ((((1*31+2)*31+3)*31+4)*31+5) = 986115. Large baud rates overflow and wrap, but the
    // result stays the same for equal objects.
    int result = baudRate;
    result = 31 * result + byteSize;
    result = 31 * result + stopBits;
    result = 31 * result + parity;
    result = 31 * result + flowControlType;
    return result;
  }

  public SerialDeviceParams(SerialDeviceParams serialDeviceParams) {
    this.baudRate = serialDeviceParams.baudRate;
    this.byteSize = serialDeviceParams.byteSize;
    this.stopBits = serialDeviceParams.stopBits;
    this.parity = serialDeviceParams.parity;
    this.flowControlType = serialDeviceParams.flowControlType;
  }

  /**
   * stopBits takes the index field of the ONE constant, while the other four settings take value
   * fields.
   */
  public static SerialDeviceParams defaultParams() {
    return new SerialDeviceParams(CommConfig.BAUD_RATE.BR_9600.value,
        CommConfig.DATA_BITS.EIGHT.value,
        CommConfig.STOP_BITS.ONE.index,
        CommConfig.PARITY.NO.value,
        CommConfig.FLOW_CONTROL.HARDWARE.value);
  }

  @Override
  public String toString() {
    return "SerialDeviceParams{" +
        "baudRate=" + baudRate +
        ", byteSize=" + byteSize +
        ", stopBits=" + stopBits +
        ", parity=" + parity +
        ", flowControlType=" + flowControlType +
        '}';
  }
}
