/*
 * Gathers printer-related string keys and int codes as interface fields, which Java makes
 * implicitly public, static and final.
 */
package com.elrero.npsdk.bind;

public interface PrinterConsts {
    public static final String FIRMVERSION_KEY = "com.histone.printer.firmversion";
    public static final String FIRMVERSION_NAME = "firmversion";
    public static final String PRINTER_NAME_KEY = "prtname";
    /**
     * Several codes share a value. PRINTER_CODE_0 and PRINTER_CODE_ZERO are 0. PRINTER_CODE_1,
     * PRINTER_CODE_ONE and PRINTER_CODE_POS_ONE are 1. PRINTER_CODE_2, PRINTER_CODE_TWO and
     * PRINTER_CODE_POS_TWO are 2. A value compared against any one of them matches all of its
     * twins.
     */
    public static final int PRINTER_CODE_0 = 0;
    public static final int PRINTER_CODE_1 = 1;
    public static final int PRINTER_CODE_MINUS_11 = -11;
    public static final int PRINTER_CODE_MINUS_12 = -12;
    public static final int PRINTER_CODE_MINUS_13 = -13;
    public static final int PRINTER_CODE_2 = 2;
    public static final int PRINTER_CODE_MINUS_1 = -1;
    public static final int PRINTER_CODE_MINUS_10 = -10;
    public static final int PRINTER_CODE_MINUS_2 = -2;
    public static final int PRINTER_CODE_MINUS_3 = -3;
    public static final int PRINTER_CODE_MINUS_4 = -4;
    public static final int PRINTER_CODE_MINUS_5 = -5;
    public static final int PRINTER_CODE_MINUS_6 = -6;
    public static final int PRINTER_CODE_ONE = 1;
    public static final int PRINTER_CODE_POS_ONE = 1;
    public static final int PRINTER_CODE_POS_THREE = 3;
    public static final int PRINTER_CODE_POS_TWO = 2;
    public static final int PRINTER_CODE_TWO = 2;
    public static final int PRINTER_CODE_ZERO = 0;
    /**
     * The state values 0 to 3 overlap numerically with the codes above, so an int alone does not
     * show whether it is a state or a code.
     */
    public static final int PRINTER_STATE_0 = 0;
    public static final int PRINTER_STATE_1 = 1;
    public static final int PRINTER_STATE_2 = 2;
    public static final int PRINTER_STATE_3 = 3;
    public static final String PRN_TYPE_KEY = "PrnType";
    public static final String PRN_VERS_KEY = "PrnVers";
    /**
     * Each width mode value equals its own constant name.
     */
    public static final String WIDTH_MODE_112 = "WIDTH_MODE_112";
    public static final String WIDTH_MODE_58 = "WIDTH_MODE_58";
    public static final String WIDTH_MODE_80 = "WIDTH_MODE_80";
    public static final String WIDTH_MODE_KEY = "WIDTH_MODE";
}
