// Stand-in for the hardware service's HID POS callback (AIDL); the app only hands it to the service.
package com.sankuai.hardware.mthwsrvmgrsdk;

public interface IHidposListener extends android.os.IInterface {
}
