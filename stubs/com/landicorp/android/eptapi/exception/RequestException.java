// Stand-in for the Landi POS device SDK (eptapi): a request the device service could not carry out.
package com.landicorp.android.eptapi.exception;

public class RequestException extends Exception {
    public RequestException(String message) {
        super(message);
    }
}
