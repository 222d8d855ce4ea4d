/*
 * ESC command set with an empty font style command and a character size whose nibbles are swapped
 * relative to the base class.
 */
package com.sankuai.erp.core.parser.instruction;

public class HiStoneEscInstructionSet extends CommonEscInstrutionSet {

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
        return new byte[]{};
    }

    /**
     * 设置文字的尺寸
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
        // Height goes in the high nibble: multW 2, multH 3 gives 0x21, where the base class would
        // send 0x12.
        return new byte[]{
                GS,
                0x21,
                (byte) ((multH - 1) * 16 + (multW - 1)),
                ESC,
                0x45,
                (byte) (isDouble ? 1 : 0)
        };
    }

}
