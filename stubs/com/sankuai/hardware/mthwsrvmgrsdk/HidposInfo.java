// Stand-in for the hardware service's HID POS device description (an AIDL parcelable); the app only passes it on.
package com.sankuai.hardware.mthwsrvmgrsdk;

public class HidposInfo {
}
