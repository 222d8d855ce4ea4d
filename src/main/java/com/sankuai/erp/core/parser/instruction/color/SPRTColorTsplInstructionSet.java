/*
 * Adds a color switch command to the common TSPL set.
 */
package com.sankuai.erp.core.parser.instruction.color;

import com.sankuai.erp.core.parser.instruction.CommonTsplInstructionSet;

public class SPRTColorTsplInstructionSet extends CommonTsplInstructionSet {

    public byte[] getColorCommand(boolean isRedPrint) {
        // The condition maps to the integer 1 or 0. The command text, such as "COLOR 1" plus the
        // inherited suffix, is encoded with the platform default charset.
        int temp = isRedPrint ? (byte) 0x01 : (byte) 0x00;
        return ("COLOR " + temp + this.suffix()).getBytes();
    }
}
