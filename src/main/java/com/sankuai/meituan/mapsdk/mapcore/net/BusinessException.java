/*
 * An IOException subclass that carries a numeric code beside its message; the getters are
 * package-private, so only this package reads them.
 */
package com.sankuai.meituan.mapsdk.mapcore.net;

import java.io.IOException;

public final class BusinessException extends IOException {
    private final int code;

    private final String message;

    public BusinessException(int code, String msg) {
        super(msg);
        this.code = code;
        this.message = msg;
    }

    int getCode() {
        return code;
    }

    String getErrorMessage() {
        return message;
    }
}
