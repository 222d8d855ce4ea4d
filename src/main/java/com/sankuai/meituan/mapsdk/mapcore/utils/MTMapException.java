/*
 * An exception that carries a numeric code and a message, both taken from the one string passed to
 * the constructor. A string of the form "code:message" supplies both parts. Any other string is
 * matched against the known message constants to pick a code; unmatched text gets ERROR_CODE_OTHER
 * and is kept as the message. The superclass message is left unset, so callers read getErrorCode
 * and getErrorMsg.
 */
package com.sankuai.meituan.mapsdk.mapcore.utils;

/**
 * MTMapException错误码文档
 */

public class MTMapException extends Exception {

    // 其他异常
    public static final int ERROR_CODE_OTHER = -1;
    // 网络异常
    public static final int ERROR_CODE_NETWORK = -2;
    // json解析异常
    public static final int ERROR_CODE_JSON = -3;
    // SDK底图切换异常
    public static final int ERROR_CODE_SWITCH = -4;

    public static final String MSG_OTHER = "其他错误";
    public static final String MSG_NETWORK = "网络异常";
    public static final String MSG_JSON = "json解析异常";
    public static final String MSG_SWITCH = "SDK底图切换异常";


    private String errorMsg;
    private int errorCode;

    public MTMapException(String errorString) {
        super();
        // Null is treated as "", so it maps to ERROR_CODE_OTHER with an empty message.
        if (errorString == null) {
            errorString = "";
        }
        parseErrorString(errorString);
    }

    private void setErrorByMessage(String errorString) {
        switch (errorString) {
            case MSG_NETWORK:
                errorCode = ERROR_CODE_NETWORK;
                errorMsg = MSG_NETWORK;
                break;
            case MSG_JSON:
                errorCode = ERROR_CODE_JSON;
                errorMsg = MSG_JSON;
                break;
            case MSG_SWITCH:
                errorCode = ERROR_CODE_SWITCH;
                errorMsg = MSG_SWITCH;
                break;
            default:
                // Unknown text is kept exactly as the caller passed it.
                errorCode = ERROR_CODE_OTHER;
                errorMsg = errorString;
        }
    }

    private void parseErrorString(String errorString) {
        String[] strings = errorString.split(":");
        // Exactly one colon is needed: "-2:timeout" gives code -2 and message "timeout", while
        // "a:b:c" splits into three parts and falls back to message matching. split drops trailing
        // empty strings, so "5:" yields one part and is matched as a plain message.
        if (strings == null || strings.length != 2) {
            setErrorByMessage(errorString);
            return;
        }

        try {
            this.errorCode = Integer.parseInt(strings[0]);
        } catch (NumberFormatException e) {
            // A non-numeric code, as in ":x" or "abc:x", becomes ERROR_CODE_OTHER, and the text
            // after the colon is still kept as the message.
            errorCode = MTMapException.ERROR_CODE_OTHER;
        }

        this.errorMsg = strings[1];
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "MTMapException{" +
                "errorMsg='" + errorMsg + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }
}
