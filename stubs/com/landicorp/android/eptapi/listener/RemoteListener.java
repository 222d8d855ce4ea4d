// Stand-in for the Landi POS device SDK's (eptapi) listener for device service events. This host has no
// Landi device service, so no event reaches it.
package com.landicorp.android.eptapi.listener;

import android.os.Parcel;

import com.landicorp.android.eptapi.utils.PausableHandler;

public abstract class RemoteListener {
    private String device;

    public RemoteListener() {
    }

    public RemoteListener(PausableHandler handler) {
    }

    public void bindDevice(String device) {
        this.device = device;
    }

    public abstract int getType();

    public void onReset() {
    }

    protected abstract void onReceive(Parcel reply);
}
