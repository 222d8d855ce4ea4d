/*
 * Instruction set for Bump printers. Its setFontStyle emits the same ESC ! and FS ! bytes as
 * TzxEscInstructionSet, for example 48 and 12 for double width and height.
 */
package com.sankuai.erp.core.driver.comV2.wq;

public class TzxBumpInstructionSet extends TzxEscInstructionSet {

    @Override
    public byte[] setFontStyle(boolean doubleWidth, boolean doubleHeight, boolean emphasized) {
        // ESC ! 字体格式
        int escStyle = (doubleHeight ? 16 : 0) + (doubleWidth ? 32 : 0) + (emphasized ? 8 : 0);
        // FS ! 汉字格式
        int fsStyle = (doubleHeight ? 8 : 0) + (doubleWidth ? 4 : 0);
        return new byte[] { '\u001b', '!', (byte) escStyle, '\u001C', '\u0021', (byte) fsStyle };
    }
}
