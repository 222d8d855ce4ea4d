/*
 * Static logging helpers that write a float, a string or an int with a label to the Android info
 * log; commond1 also logs under TTTTT.
 */
package com.meituan.android.common.pos;

import android.util.Log;

public class Commond {
    private static final String TAG = "Commond";

    public static void commond1(float dataX) {
        Log.i("TTTTT", "commond1: ");
        Log.i(TAG, "commodTest: ---------" + dataX);
    }

    public static void logString(String data) {
        Log.i(TAG, "commodTest: ---------" + data);
    }

    public static void logValue(int data, String s) {
        Log.i(TAG, "commodTest: ----S:" + s + "--A:" + data);
    }
}
