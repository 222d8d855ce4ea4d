// Stand-in for the Telpo POS device SDK's built-in thermal printer. This host has no Telpo
// printer, so opening it fails and every other call reports the device as not open.
package com.telpo.tps550.api.printer;

import com.telpo.tps550.api.DeviceNotOpenException;
import com.telpo.tps550.api.TelpoException;

public class ThermalPrinter {
    private ThermalPrinter() {
    }

    public static void start() throws TelpoException {
        throw new TelpoException("no Telpo thermal printer on this device");
    }

    public static void stop() {
    }

    public static void reset() throws TelpoException {
        throw new DeviceNotOpenException("printer not open");
    }

    public static int checkStatus() throws TelpoException {
        throw new DeviceNotOpenException("printer not open");
    }

    public static void write(byte[] data, int length) throws TelpoException {
        throw new DeviceNotOpenException("printer not open");
    }
}
