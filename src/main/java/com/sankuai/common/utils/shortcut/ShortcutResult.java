/*
 * Carries a status code and a message for a shortcut operation. Only code 200 counts as success.
 */
package com.sankuai.common.utils.shortcut;

/**
 * 快捷方式结果
 */
@SuppressWarnings({"WeakerAccess", "unused", "RedundantSuppression"})
public class ShortcutResult {
    private int code;
    private String message;

    // Uses an empty message, so getMessage returns "" rather than null.
    public ShortcutResult(int code) {
        this(code, "");
    }

    public ShortcutResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return code == 200;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
