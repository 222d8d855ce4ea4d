// Stand-in for the locating SDK's beacon constants: the entrances that start or stop the transmitter.
package com.meituan.android.common.locate.altbeacon.beacon.util;

public final class AltBeaconConstant {

    public static final int ENTRANCE_ENTER_FORCE = 1;
    public static final int EXIT_ENTRANCE_BG = 2;

    private AltBeaconConstant() {
    }
}
