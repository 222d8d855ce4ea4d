// Stand-in for the Urovo PDA device manager (not a Urovo device here): no device id.
package android.device;

public class DeviceManager {

    public String getDeviceId() {
        return null;
    }
}
