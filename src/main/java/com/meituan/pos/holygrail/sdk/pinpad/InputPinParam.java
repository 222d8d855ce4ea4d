/*
 * Names PIN input parameters as public string constants whose values equal their own field names,
 * so the key text and the constant name match. A nested class gives the two integer pin type
 * codes, online 0 and offline 1.
 */
package com.meituan.pos.holygrail.sdk.pinpad;

public class InputPinParam {
    public static final String externalPinPadTips = "externalPinPadTips";
    public static final String internalPinPadInfo = "internalPinPadInfo";
    public static final String internalPinPadTitle = "internalPinPadTitle";
    public static final String inputTimes = "inputTimes";
    public static final String maxLength = "maxLength";
    public static final String minLength = "minLength";
    public static final String pan = "pan";
    public static final String pinType = "pinType";
    public static final String workKeyId = "workKeyId";

    public static class PinType {
        public static final int offline = 1;
        public static final int online = 0;
    }
}
