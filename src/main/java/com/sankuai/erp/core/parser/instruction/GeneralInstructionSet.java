/*
 * ESC command set whose font style writes three mode commands, ESC !, FS ! and GS !, while
 * setCharSize keeps the base nibble encoding.
 */
package com.sankuai.erp.core.parser.instruction;

public class GeneralInstructionSet extends CommonEscInstrutionSet {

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
        // Bold alone gives ESC ! 0x20, FS ! 0x04 and GS ! 0x10.
        return new byte[]{ESC, 0x21, (byte) ((doubleWidth ? 0x10 : 0) + (bold ? 0x20 : 0) + (doubleHeight ? 0x08 : 0)),
                FS, 0x21, (byte) ((doubleWidth ? 0x08 : 0) + (bold ? 0x04 : 0)),
                GS, 0x21, (byte) ((doubleWidth ? 0x01 : 0) + (bold ? 0x10 : 0))};
    }

    @Override
    public byte[] setCharSize(int multW, int multH, boolean isDouble) {
        multW = multW > 0 ? multW : 1;
        multH = multH > 0 ? multH : 1;
        // Same layout as the base class: multW 3, multH 1 gives 0x20 in GS !.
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
