/*
 * ESC command set that replaces page mode with the bytes ESC 0x40 0.
 */
package com.sankuai.erp.core.parser.instruction;

public class VellerelEscInstructionSet extends CommonEscInstrutionSet {

    /**
     * 进入页模式
     *
     * @return
     */
    @Override
    public byte[] pageMode() {
        return new byte[]{ESC, 0x40, 0};
    }
}
