/*
 * Holds the audits URL constant; the private constructor prevents instantiation.
 */
package com.meituan.hotel.android.hplus.diagnoseTool;

public final class DiagnoseProps {
    public static final String AUDITS_URL = "hostapp://www.vendor.example/audits";
    private DiagnoseProps() {

    }
}
