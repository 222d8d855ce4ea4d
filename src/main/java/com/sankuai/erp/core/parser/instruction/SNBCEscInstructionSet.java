/*
 * A thermal printer set whose only override is beep. It packs either a single timed beep or a
 * repeat count into one six-byte sequence.
 */
package com.sankuai.erp.core.parser.instruction;

/**
 * 商鼎热敏打印机指令集{@code SNBCEscInstructionSet}
 *
 */
public class SNBCEscInstructionSet extends CommonEscInstrutionSet {

	@Override
	public byte[] beep(int number, int millis) {
		final int maxBeepTime = 20;
		final int timeUnit = 50;

		number = number < 0 ? 0 : number;
		millis = millis < 0 ? 0 : millis;

		// Converts milliseconds to rounded 50 ms units, capped at 20. For example, 260 ms gives 5.
		millis = Math.round((float)millis / timeUnit);
		millis = Math.min(millis, maxBeepTime);

		number = Math.min(10, number);
		byte[] beepCommand = new byte[]{0x1B, 0x08, 0x02, 0x1B, 0x08, 0x20};
		// With exactly one beep, byte 2 carries the duration and byte 5 is zeroed. Otherwise byte
		// 2 is twice the count, which is capped at 10, so byte 2 is at most 20. A count of 0 gives
		// 0, and the duration is ignored in this branch.
		if (1 == number) {
			beepCommand[2] = (byte) millis;
			beepCommand[5] = 0;
		} else {
			beepCommand[2] = (byte) (number * 2);
		}
		return beepCommand;
	}
}
