/*
 * ESC command set whose lineFeed and setFontStyle both return empty arrays, so those commands send
 * no bytes.
 */
package com.sankuai.erp.core.parser.instruction;

/**
 * ESC - Font指令集合
 *
 */
public class EscFontInstructionSet extends CommonEscInstrutionSet {
    /**
     * 打印并换行
     */
    @Override
    public byte[] lineFeed() {
        return new byte[]{};
    }

    @Override
    public byte[] setFontStyle(boolean bold, boolean isDoubleWidth, boolean isDoubleHeight) {
        return new byte[]{};
    }
}
