/*
 * ESC instruction set with two-level font sizing and fixed cash drawer bytes. setCharSize turns
 * multipliers into double flags, and setFontStyle builds both ESC ! and FS ! bytes from them.
 */
package com.sankuai.erp.core.driver.comV2.wq;

import com.sankuai.erp.core.parser.instruction.CommonEscInstrutionSet;

/**
 * Tzx 方案的指令集差异，主要是<br>
 * 字体大小<br>
 * 开钱箱指令<br>
 */
public class TzxEscInstructionSet extends CommonEscInstrutionSet {
    // 开钱箱指令	27,112,0,60,255
    private static final byte[] CASH_DRAWER_CMD = new byte[]{27, 112, 0, 60, (byte) 255};

    @Override
    public byte[] setFontStyle(boolean doubleWidth, boolean doubleHeight, boolean emphasized) {
        // ESC ! 字体格式
        int escStyle = (doubleHeight ? 16 : 0) + (doubleWidth ? 32 : 0) + (emphasized ? 8 : 0);
        // FS ! 汉字格式
        int fsStyle = (doubleHeight ? 8 : 0) + (doubleWidth ? 4 : 0);
        // Example: width 3, height 1, emphasized gives escStyle 32 + 8 = 40 and fsStyle 4.
        return new byte[]{'\u001b', '!', (byte) escStyle, // 文字格式
                '\u001C', '\u0021', (byte) fsStyle // 汉字格式
        };
    }

    /**
     * 设置打印字号，倍数大于1时按两倍处理
     */
    @Override
    public byte[] setCharSize(int widthMulti, int hightMulti, boolean emphasized) {
        // Any multiplier above 1 becomes the double flag, so 3 prints like 2.
        boolean doubleWidth = widthMulti > 1;
        boolean doubleHeight = hightMulti > 1;
        return setFontStyle(doubleWidth, doubleHeight, emphasized);
    }

    @Override
    public byte[] cashDrawer() {
        // Returns the same static array on every call.
        return CASH_DRAWER_CMD;
    }
}
