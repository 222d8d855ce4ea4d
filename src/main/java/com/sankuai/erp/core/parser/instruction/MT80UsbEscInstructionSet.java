/*
 * Deprecated set that overrides setCodePage and queryStatus to return empty arrays and inherits
 * everything else.
 */
package com.sankuai.erp.core.parser.instruction;

@Deprecated
public class MT80UsbEscInstructionSet extends SNBCEscInstructionSet {

    /**
     * 设置页码
     */
    @Override
    public byte[] setCodePage() {
        return new byte[]{};
    }

    @Override
    public byte[] queryStatus() {
        return new byte[]{};
    }

}
