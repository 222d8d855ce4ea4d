// Stand-in for the POS device SDK's parcel contract: a data object that refills itself from a parcel (as AIDL out-parameters are read back).
package com.meituan.pos.holygrail.sdk.data;

import android.os.Parcel;

public interface ReadFromParcel {
    void readFromParcel(Parcel parcel);
}
