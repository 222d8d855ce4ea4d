package com.sankuai.meituan.mapsdk.search.core;

/**
 * A failed search: the SDK's code (1000 plus a server status, 1810 for a network or parse error,
 * 1890 for anything else), the reason and the message.
 */
public class MTMapException extends Exception {
    private final int code;
    private final String reason;

    public MTMapException(int code) {
        this(code, "", "code " + code);
    }

    public MTMapException(int code, String reason, String message) {
        super(message);
        this.code = code;
        this.reason = reason;
    }

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }
}
