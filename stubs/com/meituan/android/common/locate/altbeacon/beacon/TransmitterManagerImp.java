// Stand-in for the locating SDK's beacon transmitter (a Bluetooth device): keeps whether it transmits and the entrance that last started or stopped it.
package com.meituan.android.common.locate.altbeacon.beacon;

public final class TransmitterManagerImp {

    private static final TransmitterManagerImp INSTANCE = new TransmitterManagerImp();
    private volatile boolean transmitting;
    private volatile int lastEntrance;

    private TransmitterManagerImp() {
    }

    public static TransmitterManagerImp getInstance() {
        return INSTANCE;
    }

    public void startTransmitter(int entrance) {
        lastEntrance = entrance;
        transmitting = true;
    }

    public void stopTransmitter(int entrance) {
        lastEntrance = entrance;
        transmitting = false;
    }
}
