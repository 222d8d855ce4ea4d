// Stand-in for the Landi POS device SDK (eptapi) cash drawer. This host has no Landi cash drawer, so
// opening it is refused.
package com.landicorp.android.eptapi.device;

import com.landicorp.android.eptapi.exception.RequestException;

public class CashBox {
    private final String deviceAddress;
    private OnBoxOpenListener listener;

    public CashBox(String deviceAddress, String name) {
        this.deviceAddress = deviceAddress;
    }

    public void setOnBoxOpenListener(OnBoxOpenListener listener) {
        this.listener = listener;
    }

    public void open() throws RequestException {
        throw new RequestException("no Landi cash drawer at " + deviceAddress);
    }

    public interface OnBoxOpenListener {
        void onOpenSuccess();

        void onOpenFail(int errorCode);

        void onCrash();
    }
}
