// Stand-in for the hardware service's scale weight callback (AIDL); the app only hands it to the service.
package com.sankuai.hardware.mthwsrvmgrsdk;

public interface IWeightListener extends android.os.IInterface {
}
