/*
 * An ESC thermal printer set that keeps the common behaviour but supplies its own four-byte status
 * query and adds a two-byte version command.
 */
package com.sankuai.erp.core.parser.instruction;

/**
 * 热敏打印机顾客联
 *
 */
public class MTPrtEscInstructionSet extends CommonEscInstrutionSet {

    public byte[] getVersionCommand() {
        return new byte[]{0x1b, 0x76};
    }

    @Override
    public byte[] queryStatus() {
        return new byte[]{0x1b, 0x69, 0x6e, 0x66};
    }
}
