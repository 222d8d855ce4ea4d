/*
 * A checked exception carrying a CnxError code. Every constructor leaves error non-null, with
 * OTHER when only a message is given. getMessage combines the code's text with the raw message.
 */
package com.sankuai.peripheral.manage;

import com.sankuai.peripheral.manage.constant.CnxError;
import com.sankuai.peripheral.util.Nulls;

public class CnxException extends Exception {
    public final CnxError error;

    public CnxException(CnxError error) {
        Nulls.requireNonNull(error, "error is null");
        this.error = error;
    }

    /**
     * Returns the raw message for OTHER; otherwise error.message plus " : raw" when a raw message
     * exists. For example, an error text "in use" with raw "busy" gives "in use : busy".
     */
    @Override
    public String getMessage() {
        if (error == null || error == CnxError.OTHER)
            return super.getMessage();
        else
            return error.message + (super.getMessage() != null ? " : " + super.getMessage() : "");
    }

    public CnxException(String message) {
        super(message);
        error = CnxError.OTHER;
    }

    public CnxException(CnxError cnxError, String message) {
        super(message);
        Nulls.requireNonNull(cnxError, "error is null");
        this.error = cnxError;
    }

    /**
     * This bypasses the error-code prefix that getMessage adds.
     */
    public String getRawMessage() {
        return super.getMessage();
    }
}
