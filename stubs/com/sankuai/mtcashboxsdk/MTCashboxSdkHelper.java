// Stand-in for the POS cash drawer SDK. This host has no such cash drawer, so opening it does nothing.
package com.sankuai.mtcashboxsdk;

public class MTCashboxSdkHelper {
    private MTCashboxSdkHelper() {
    }

    public static void init() {
    }

    public static void openCashBox() {
    }
}
