/*
 * Negative integer error codes for the player: -1 unknown, -2 invalid argument, -3 busy.
 */
package com.meituan.ai.speech.embedtts.constant;

public class PlayerConstants {
    public static final int ERROR_UNKNOWN = -1;
    public static final int ERROR_INVALID_ARGUMENT = -2;
    public static final int ERROR_PLAYER_BUSY = -3;
}
