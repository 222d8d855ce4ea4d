// Stand-in for the Landi POS device SDK's (eptapi) connection to the device service, a device. This host
// has no Landi device service, so there is no current device and every request is refused.
package com.landicorp.android.eptapi.service;

import android.os.Parcel;

import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.listener.RemoteListener;

public class MasterController {
    private static final MasterController INSTANCE = new MasterController();

    public static MasterController getInstance() {
        return INSTANCE;
    }

    public String getCurrentDevice() {
        return "";
    }

    public void invoke(String device, int command, Parcel request, Parcel reply) throws RequestException {
        throw new RequestException("no device service");
    }

    public void invokeOneway(String device, int command, Parcel request) throws RequestException {
        throw new RequestException("no device service");
    }

    public void invokeAsync(String device, int command, Parcel request, RemoteListener listener)
            throws RequestException {
        throw new RequestException("no device service");
    }

    public void registerListener(String device, RemoteListener listener) {
    }

    public void unregisterListener(String device, int listenerId) {
    }
}
