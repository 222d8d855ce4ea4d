/*
 * An immutable bundle of one switch, one number and one text, fixed by the constructor and only
 * read afterwards.
 */
package com.sankuai.meituan.mtlive.core;

/**
 * The host's engine config handed to MTLiveEngineEx.init.
 */
public class MTLiveConfigEx {
    private final boolean enabled;
    private final int intValue;
    private final String stringValue;

    /**
     * The values are stored as given, so a null text stays null.
     */
    public MTLiveConfigEx(boolean enabled, int intValue, String stringValue) {
        this.enabled = enabled;
        this.intValue = intValue;
        this.stringValue = stringValue;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getIntValue() {
        return intValue;
    }

    public String getStringValue() {
        return stringValue;
    }
}
