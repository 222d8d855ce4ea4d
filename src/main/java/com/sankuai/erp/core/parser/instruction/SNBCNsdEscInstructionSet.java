/*
 * Keeps the parent's beep behaviour and replaces the status query with a fixed four-byte sequence.
 */
package com.sankuai.erp.core.parser.instruction;

public class SNBCNsdEscInstructionSet extends SNBCEscInstructionSet {

    @Override
    public byte[] queryStatus() {
        return new byte[]{0x1B, 0x69, 0x6e, 0x66};
    }
}
