/*
 * Maps a flow type and step to fixed page ids, event codes and type codes. Types 1 and 2 each have
 * three steps, while getTypeCode treats every type other than 1 as the second code.
 */
package com.meituan.epassport.manage.forgot;

public class FindPasswordConst {
    public static final int DEFAULT_REQUEST_CODE = 100;

    public static final String LAUNCH_TYPE_KEY = "launch_type";

    private static final String TYPE_CODE_ONE = "10";
    private static final String TYPE_CODE_TWO = "11";

    /**
     * Steps 0 and 1 pick their own ids, and any other step, including a negative one, falls to the
     * third id. Types other than 1 or 2 return an empty string.
     */
    public static String getPageId(int type, int step) {
        switch (type) {
            case 1:
                if (step == 0) {
                    return "c_urq7mieh";
                } else if (step == 1) {
                    return "c_fas57u0t";
                } else {
                    return "c_r9unl5q4";
                }
            case 2:
                if (step == 0) {
                    return "c_zcfttpbk";
                } else if (step == 1) {
                    return "c_f67equv8";
                } else {
                    return "c_pgewb66i";
                }
            default:
                return "";
        }
    }

    /**
     * Follows the same type and step rules as getPageId, with its own table of codes.
     */
    public static String getEventCode(int type, int step) {
        switch (type) {
            case 1:
                if (step == 0) {
                    return "40629561";
                } else if (step == 1) {
                    return "40629565";
                } else {
                    return "40629573";
                }
            case 2:
                if (step == 0) {
                    return "40629587";
                } else if (step == 1) {
                    return "40629592";
                } else {
                    return "40629595";
                }
            default:
                return "";
        }
    }

    /**
     * Only type 1 gets TYPE_CODE_ONE. Types 2, 0 and any other value get TYPE_CODE_TWO.
     */
    public static String getTypeCode(int type) {
        switch (type) {
            case 1:
                return TYPE_CODE_ONE;
            default:
                return TYPE_CODE_TWO;
        }
    }
}
