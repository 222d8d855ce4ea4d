/*
 * Unchecked exception carrying an integer error code beside its message, both kept in public
 * fields.
 */
package com.sankuai.saas.foundation.offline.framework.exception;

public class OfflineException extends RuntimeException {

    public int code;

    public String message;

    public OfflineException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }
}
