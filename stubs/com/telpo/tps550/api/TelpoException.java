// Stand-in for the Telpo POS device SDK: base exception of its device calls.
package com.telpo.tps550.api;

public class TelpoException extends Exception {
    public TelpoException(String message) {
        super(message);
    }
}
