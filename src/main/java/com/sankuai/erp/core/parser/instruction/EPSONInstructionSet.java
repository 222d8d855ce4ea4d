/*
 * ESC command set that encodes font style and character size as paired ESC ! and FS ! mode bytes,
 * keeping the base line feed.
 */
package com.sankuai.erp.core.parser.instruction;

public class EPSONInstructionSet extends CommonEscInstrutionSet {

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
        // Double width plus double height gives ESC ! 0x18 and FS ! 0x08.
        return new byte[]{ESC, 0x21, (byte) ((doubleWidth ? 0x10 : 0) + (bold ? 0x20 : 0) + (doubleHeight ? 0x08 : 0)),
                FS, 0x21, (byte) ((doubleWidth ? 0x08 : 0) + (bold ? 0x04 : 0))};
    }

    @Override
    public byte[] setCharSize(int multW, int multH, boolean isDouble) {
        // Any factor above 1 sets its bit; isDouble adds 0x08 to the ESC ! byte.
        return new byte[]{ESC, 0x21, (byte) ((multH > 1 ? 0x10 : 0) + (multW > 1 ? 0x20 : 0) + (isDouble ? 0x08 : 0)),
                FS, 0x21, (byte) ((multH > 1 ? 0x08 : 0) + (multW > 1 ? 0x04 : 0))};
    }
}
