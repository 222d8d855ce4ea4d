/*
 * Listener filter that forwards events only for one device name; watchDevice adds these, and the
 * dispatcher finds them by type and getDeviceName to drop them after a FORCE_REFRESH for that
 * device.
 */
package com.sankuai.peripheral.manage;

import com.sankuai.peripheral.manage.constant.DeviceStatus;
import com.sankuai.peripheral.util.Strings;

public class UniqueDevListenerWrapper implements DeviceListener{
    private final DeviceListener listener;
    private final String deviceName;

    public UniqueDevListenerWrapper(String deviceName, DeviceListener listener){
        this.listener=listener;
        this.deviceName=deviceName;
    }


    @Override
    public void onDeviceChanged(DeviceStatus status, Device dev, KnownDevice knownDevice){
        // With no inner listener the wrapper does nothing; an event whose device name is null
        // never matches, even if the stored name is null.
        if(this.listener == null){
            return;
        }
        String newDeviceName = dev.deviceName;
        if (newDeviceName != null){
            if (Strings.isEqual(newDeviceName, deviceName))
                this.listener.onDeviceChanged(status, dev, knownDevice);
        }
    }

    public String getDeviceName(){
        return deviceName;
    }
}
