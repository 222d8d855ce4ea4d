// Stand-in for the Telpo POS device SDK: thrown when a device is opened twice.
package com.telpo.tps550.api;

public class DeviceAlreadyOpenException extends TelpoException {
    public DeviceAlreadyOpenException(String message) {
        super(message);
    }
}
