/*
 * An IOException raised when a privacy check forbids a request, so callers' existing IOException
 * handling catches it. throwIfForbidden throws only when its flag is true.
 */
package com.meituan.metrics.traffic.hurl;

import java.io.IOException;

public class PrivacyForbiddenException extends IOException {

    public PrivacyForbiddenException(String message) {
        super(message);
    }

    public static void throwIfForbidden(boolean forbidden) throws PrivacyForbiddenException {
        if (forbidden) {
            throw new PrivacyForbiddenException("CIPPrivacy forbid request");
        }
    }
}
