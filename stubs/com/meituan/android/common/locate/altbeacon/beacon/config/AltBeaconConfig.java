// Stand-in for the locating SDK's beacon config (its remote switches are not reachable here): background transmitting off unless set.
package com.meituan.android.common.locate.altbeacon.beacon.config;

public final class AltBeaconConfig {

    private static final AltBeaconConfig INSTANCE = new AltBeaconConfig();

    public volatile boolean isBackGroundTransmitter;

    private AltBeaconConfig() {
    }

    public static AltBeaconConfig getInstance() {
        return INSTANCE;
    }
}
