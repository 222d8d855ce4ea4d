/*
 * Builds TSPL byte commands for a label printer on top of the common TSPL set. The central piece
 * is a fixed 13-byte command that carries a number as four zero-padded ASCII digits. getPrintBytes
 * appends that command, filled with the stored label count, after a "PRINT 1" line.
 * getPrintCommand reuses the same command with one header byte changed. If setLabelCount has not
 * been called, the count field is 0 and the digits sent are "0000".
 */
package com.sankuai.erp.core.parser.instruction;

import com.sankuai.erp.core.bean.PrinterConst;

public class MTLPCTsplInstructionSet extends CommonTsplInstructionSet {

    private static final byte LABEL_TERMINATOR = 0x34; // ASCII code of 4
    private short labelCount;

    /**
     * Fixed command header, the number padded with zeros to four digits, then CR LF.
     */
    private byte[] buildNumberCommand(short number) {
        // The size is 7 header bytes plus 4 digits plus CR LF, so number must format to at most
        // four characters. A value such as 10000 writes past the array and throws
        // ArrayIndexOutOfBoundsException.
        byte[] numberComm = new byte[13];
        numberComm[0] = 0x1F;
        numberComm[1] = 0x1B;
        numberComm[2] = 0x1F;
        numberComm[3] = 0x20;

        numberComm[4] = 0x23;

        numberComm[5] = 0x35;
        numberComm[6] = 0x20;

        String numberStr = "" + number;
        // Left-pads with zeros. For example, 7 becomes "0007" and 123 becomes "0123", which fills
        // offsets 7 to 10.
        while (numberStr.length() < 4) {
            numberStr = "0" + numberStr;
        }
        int idx = 7;
        for (int i = 0; i < numberStr.length(); i++, idx++) {
            // The characters are ASCII digits, so the cast yields bytes 0x30 to 0x39.
            numberComm[idx] = (byte) numberStr.charAt(i);
        }

        numberComm[idx++] = 0x0D;
        numberComm[idx] = 0x0A;
        return numberComm;
    }

    public byte[] getPrintCommand(short param) {
        byte[] numComm = buildNumberCommand(param);
        // Replaces the 0x35 that buildNumberCommand writes at offset 5 with 0x34. Every other byte
        // stays the same.
        numComm[5] = 0x34;
        return numComm;
    }

    @Override
    public byte[] getPrintBytes() {
        // The result is the GBK bytes of "PRINT 1\r\n" followed directly by the 13-byte count
        // command.
        byte[] head = "PRINT 1\r\n".getBytes(PrinterConst.GBK);
        byte[] data = buildNumberCommand(this.labelCount);
        byte[] result = new byte[head.length + data.length];

        System.arraycopy(head, 0, result, 0, head.length);
        System.arraycopy(data, 0, result, head.length, data.length);
        return result;
    }

    public void setLabelCount(short labelCount) {
        this.labelCount = labelCount;
    }

    public byte[] getStatusQueryBytes() {
        return new byte[]{0x1b, 0x69, 0x6e, 0x66};
    }
}
