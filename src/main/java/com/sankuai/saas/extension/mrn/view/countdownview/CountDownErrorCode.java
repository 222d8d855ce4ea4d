/*
 * Error kinds whose numeric code is sent to JavaScript as "errorCode" in the onError event.
 */
package com.sankuai.saas.extension.mrn.view.countdownview;

public enum CountDownErrorCode {
    INVALID_PARAMS(1000), CODE_EXCEPTION(3000);

    private CountDownErrorCode(final int code) {
        this.code = code;
    }

    private final int code;

    public int getCode() {
        return code;
    }

}
