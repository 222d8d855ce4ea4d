// Stand-in for the Landi POS device SDK (eptapi) device service login. This host has no Landi
// device service, so logging in is refused.
package com.landicorp.android.eptapi;

import android.content.Context;

import com.landicorp.android.eptapi.exception.RequestException;

public class DeviceService {
    private DeviceService() {
    }

    public static void login(Context context, String deviceAddress) throws RequestException {
        throw new RequestException("no Landi device service on this device");
    }

    public static void logout(String deviceAddress) {
    }
}
