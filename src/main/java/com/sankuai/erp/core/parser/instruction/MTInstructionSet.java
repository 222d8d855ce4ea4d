/*
 * ESC command set whose beep appends two 0x1B 0x08 commands after the ESC 0x42 beep, and whose
 * font style and character size use the three-command and nibble encodings. buildCommand frames an
 * operation and two parameters in a fixed seven-byte sequence.
 */
package com.sankuai.erp.core.parser.instruction;

/**
 * 美团
 * 支持 ESC
 *
 */
public class MTInstructionSet extends CommonEscInstrutionSet {

  protected static final int UNIT_DIVISOR2 = 50;//单位除数
  protected static final int MAX_BEEP_TIMES2 = 9;//最大蜂鸣次数
  protected static final int MAX_BEEP_INTERVAL2 = 9;//最大蜂鸣间隔时间

  /**
   * Cap on the rounded duration units used for the first 0x1B 0x08 value.
   */
  private static final int MAX_HEIGHT_LEVEL = 20;
  /**
   * Cap on the repeat count taken from times.
   */
  private static final int MAX_COUNT_LIMIT = 10;

  public byte[] buildCommand(int op, int param1, int param2) {
    // Each argument is cast to byte, so only its low 8 bits are sent.
    return new byte[]{0x1F, 0x1B, 0x1F, (byte) 0xA1, (byte) op, (byte) param1, (byte) param2};
  }

  @Override
  public byte[] beep(int times, int duration) {
    byte[] bytes;
    duration = duration < 0 ? 0 : duration;
    times = times < 0 ? 0 : times;
    times = Math.min(times, MAX_BEEP_TIMES2);
    float units = duration / (UNIT_DIVISOR2 * 1.0f);
    duration = Math.min(Math.round(units), MAX_BEEP_INTERVAL2);
    byte timesByte = times == 0 ? DEFAULT_BEEP_TIMES : (byte) times;
    byte durationByte = duration == 0 ? DEFAULT_BEEP_INTERVAL : (byte) duration;
    // Uses the rounded units with a higher cap: a duration of 700 gives 14 here but 9 in
    // durationByte.
    int total = Math.min(Math.round(units), MAX_HEIGHT_LEVEL);
    // A count of 1 sends total and then 0; other counts, including 0, send count*2 and then 0x20:
    // times 3 with duration 260 gives ESC 0x42 3 5, 0x1B 0x08 6, 0x1B 0x08 0x20.
    int count = Math.min(MAX_COUNT_LIMIT, times);
    //蜂鸣指令后追加两段 0x1B 0x08 指令
    if (1 == count) {
      bytes = new byte[]{0x1B, 0x42, timesByte, durationByte,
          0x1B, 0x08, (byte) total, 0x1B, 0x08, 0};
    } else {
      bytes = new byte[]{0x1B, 0x42, timesByte, durationByte,
          0x1B, 0x08, (byte) (count * 2), 0x1B, 0x08, 0x20};
    }
    return bytes;
  }

  /**
   * 加粗，字号设置
   *
   * @param bold
   * @param doubleWidth
   * @param doubleHeight
   * @return
   */
  @Override
  public byte[] setFontStyle(boolean bold, boolean doubleWidth, boolean doubleHeight) {
    return new byte[]{ESC, 0x21, (byte) ((doubleWidth ? 0x10 : 0) + (bold ? 0x20 : 0) + (doubleHeight ? 0x08
        : 0)),
        FS, 0x21, (byte) ((doubleWidth ? 0x08 : 0) + (bold ? 0x04 : 0)),
        GS, 0x21, (byte) ((doubleWidth ? 0x01 : 0) + (bold ? 0x10 : 0))};
  }

  /**
   * 设置字号大小
   *
   * @param multW
   * @param multH
   * @param isDouble
   * @return
   */
  @Override
  public byte[] setCharSize(int multW, int multH, boolean isDouble) {
    multW = multW > 0 ? multW : 1;
    multH = multH > 0 ? multH : 1;

    return new byte[]{
        GS,
        0x21,
        (byte) ((multW - 1) * 16 + (multH - 1)),
        ESC,
        0x45,
        (byte) (isDouble ? 1 : 0)
    };
  }

}
