/*
 * A POS printer set whose only change is a line feed sent as a space (0x20) followed by LF (0x0A).
 */
package com.sankuai.erp.core.parser.instruction;

/**
 * pos机指令集
 *
 */
public class TelpoEscInstrutionSet extends CommonEscInstrutionSet {

    @Override
    public byte[] lineFeed() {
        return new byte[]{0x20, 0x0A};
    }
}
