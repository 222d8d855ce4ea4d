/*
 * Checked exception that carries a BluetoothErrorCode; getMessage() prefers the wrapped
 * exception's non-empty message over the error code's own message.
 */
package com.sankuai.erp.print.driver.bluetooth;

import android.text.TextUtils;

public class BluetoothException extends Exception {
    private final BluetoothErrorCode errorCode;
    /**
     * Kept in its own field instead of being passed to Exception, so getCause() returns null.
     */
    private Exception cause;

    public BluetoothException(BluetoothErrorCode errorCode) {
        this.errorCode = errorCode;
    }
    public BluetoothException(BluetoothErrorCode errorCode, Exception cause) {
        this.errorCode = errorCode;
        this.cause = cause;
    }

    public int getErrorCode() {
        return errorCode.getCode();
    }

    @Override
    public String getMessage() {
        if (cause != null && !TextUtils.isEmpty(cause.getMessage())){
            return cause.getMessage();
        }
        return errorCode.getMessage();
    }
}
