// Stand-in for the web container's bridge error codes.
package com.sankuai.titans.protocol.jsbridge;

public enum JsHandlerResultInfo {

    Error_5_ContextError(5),
    Error_7_FuncNotSupport(7);

    private final int code;

    JsHandlerResultInfo(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
