/*
 * IOException carrying a server business code and its detail text as message; BaseSearch maps its
 * code when found as a cause.
 */
package com.sankuai.meituan.mapsdk.internal;

import java.io.IOException;

class BusinessException extends IOException {

    private final int code;
    private final String detail;

    BusinessException(int code, String detail) {
        super(detail);
        this.code = code;
        this.detail = detail;
    }

    int getCode() {
        return code;
    }

    String getDetail() {
        return detail;
    }
}
