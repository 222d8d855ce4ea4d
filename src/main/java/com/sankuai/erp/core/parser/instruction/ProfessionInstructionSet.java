/*
 * An ESC printer set that overrides two commands: beep, which emits one five-byte command, and
 * font style, which emits three two-byte command prefixes, each followed by a flag byte.
 */
package com.sankuai.erp.core.parser.instruction;

public class ProfessionInstructionSet extends CommonEscInstrutionSet {

    @Override
    public byte[] beep(int number, int millis) {
        final int maxNumber = 20;
        final int maxBeepTime = 20;// 0x14
        final int timeUnit = 50;

        // Negative inputs are clamped to zero before the caps are applied.
        number = number < 0 ? 0 : number;
        millis = millis < 0 ? 0 : millis;

        number = Math.min(number, maxNumber);
        // Milliseconds are converted to 50 ms units, rounded, and capped at 20. For example, 130
        // ms gives 2.6, which rounds to 3.
        millis = Math.min(Math.round((float) millis / timeUnit), maxBeepTime);

        byte[] beepCommands = new byte[5];
        beepCommands[0] = (byte) 0x1B;
        beepCommands[1] = (byte) 0x43;
        // A zero count is replaced by 1 and a zero duration by 3 units. Because of the caps, both
        // bytes stay between 1 and 20.
        beepCommands[2] = (number == 0) ? (byte) 1 : (byte) number;
        beepCommands[3] = (millis == 0) ? (byte) 3 : (byte) millis;
        beepCommands[4] = (byte) 0x01;
        return beepCommands;
    }

    @Override
    public byte[] setFontStyle(boolean bold, boolean isDoubleWidth, boolean isUnderline) {
        // Each int holds a two-byte command prefix, high byte first. The matching flag byte is
        // built from the style switches. For example, bold with double width gives 0x30, 0x0C and
        // 0x11.
        int escCmd = 0x1B21;
        int esc1Cmd = 0x1C21;
        int esc2Cmd = 0x1D21;

        int escBit = 0;
        escBit += bold ? 0x20 : 0;
        escBit += isUnderline ? 0x08 : 0;
        escBit += (isDoubleWidth) ? 0x10 : 0;

        int esc1Bit = 0;
        esc1Bit += isDoubleWidth ? 0x08 : 0;
        esc1Bit += bold ? 0x04 : 0;

        int esc2Bit = 0;
        esc2Bit += bold ? 0x10 : 0;
        esc2Bit += isDoubleWidth ? 0x01 : 0;

        byte[] setFontClass = new byte[9];
        // Splits each prefix into its high byte and low byte, then writes the flag byte after
        // them.
        setFontClass[0] = (byte) ((escCmd >> 8) & 0x00ff);
        setFontClass[1] = (byte) (escCmd & 0x00ff);
        setFontClass[2] = (byte) escBit;

        setFontClass[3] = (byte) ((esc1Cmd >> 8) & 0x00ff);
        setFontClass[4] = (byte) (esc1Cmd & 0x00ff);
        setFontClass[5] = (byte) esc1Bit;

        setFontClass[6] = (byte) ((esc2Cmd >> 8) & 0x00ff);
        setFontClass[7] = (byte) (esc2Cmd & 0x00ff);
        setFontClass[8] = (byte) esc2Bit;

        return setFontClass;
    }

}
