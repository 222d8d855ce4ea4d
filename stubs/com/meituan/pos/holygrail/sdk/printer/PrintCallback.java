// Stand-in for the POS (holygrail) device SDK: callback told when a print run ends, with its code.
package com.meituan.pos.holygrail.sdk.printer;

import android.os.IInterface;
import android.os.RemoteException;

public interface PrintCallback extends IInterface {
    void onFinish(int code) throws RemoteException;
}
