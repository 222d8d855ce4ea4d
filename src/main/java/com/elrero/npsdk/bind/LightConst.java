/*
 * Holds string commands for lights and a buzzer, and each value spells out its own constant name.
 * The names group the lights into an HM set with blue, red and yellow and a NORMAL set with red,
 * orange and green. Each set has on, off and blink variants.
 */
package com.elrero.npsdk.bind;

public class LightConst {
    public static final String HM_LIGHT_OFF = "HM_LIGHT_OFF";
    public static final String HM_LIGHT_ON_BLUE = "HM_LIGHT_ON_BLUE";
    public static final String HM_LIGHT_ON_RED = "HM_LIGHT_ON_RED";
    public static final String HM_LIGHT_ON_YELLOW = "HM_LIGHT_ON_YELLOW";
    public static final String HM_LIGHT_BLINK_BLUE = "HM_LIGHT_BLINK_BLUE";
    public static final String HM_LIGHT_BLINK_RED = "HM_LIGHT_BLINK_RED";
    public static final String HM_LIGHT_BLINK_YELLOW = "HM_LIGHT_BLINK_YELLOW";
    public static final String NORMAL_LIGHT_ON_RED = "NORMAL_LIGHT_ON_RED";
    public static final String NORMAL_LIGHT_ON_ORANGE = "NORMAL_LIGHT_ON_ORANGE";
    /**
     * This holds the same string as NORMAL_LIGHT_ON_ORANGE, so the two constants cannot be told
     * apart by value.
     */
    public static final String NORMAL_LIGHT_ON_ORANGE_ALT = "NORMAL_LIGHT_ON_ORANGE";
    public static final String NORMAL_LIGHT_ON_GREEN = "NORMAL_LIGHT_ON_GREEN";
    public static final String NORMAL_LIGHT_OFF_RED = "NORMAL_LIGHT_OFF_RED";
    public static final String NORMAL_LIGHT_OFF_ORANGE = "NORMAL_LIGHT_OFF_ORANGE";
    /**
     * This is identical in value to NORMAL_LIGHT_OFF_ORANGE.
     */
    public static final String NORMAL_LIGHT_OFF_ORANGE_ALT = "NORMAL_LIGHT_OFF_ORANGE";
    public static final String NORMAL_LIGHT_OFF_GREEN = "NORMAL_LIGHT_OFF_GREEN";
    public static final String NORMAL_LIGHT_BLINK_RED = "NORMAL_LIGHT_BLINK_RED";
    public static final String NORMAL_LIGHT_BLINK_ORANGE = "NORMAL_LIGHT_BLINK_ORANGE";
    /**
     * This is identical in value to NORMAL_LIGHT_BLINK_ORANGE.
     */
    public static final String NORMAL_LIGHT_BLINK_ORANGE_ALT = "NORMAL_LIGHT_BLINK_ORANGE";
    public static final String NORMAL_LIGHT_BLINK_GREEN = "NORMAL_LIGHT_BLINK_GREEN";
    public static final String BUZZER_ON = "BUZZER_ON";
    public static final String BUZZER_OFF = "BUZZER_OFF";
}
