// Stand-in for the Telpo POS device SDK: thrown when a device is used before it is opened.
package com.telpo.tps550.api;

public class DeviceNotOpenException extends TelpoException {
    public DeviceNotOpenException(String message) {
        super(message);
    }
}
