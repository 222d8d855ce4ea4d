/*
 * Describes failures that happen on the client side rather than on the server, as a plain value
 * object and not a Throwable. Each constructor fills a different subset of the type, reason code,
 * cause and reason text, and leaves the rest at 0 or null. toString joins all four fields into one
 * line for logs.
 */
package com.meituan.android.mss.net.error;

public class ClientException {

    /**
     * An exceptionType of 0 is also what the constructors that take no type leave behind.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_NETWORK = 1;

    /**
     * These numeric codes are plain int values; nothing in this class checks that a reasonType is
     * one of them.
     */
    public static final int CODE_TIMEOUT = 100;
    public static final int CODE_CONNECT = 101;
    public static final int CODE_SIGN = 102;
    public static final int CODE_PARAM = 103;
    public static final int CODE_FILE = 104;
    public static final int CODE_UPLOAD = 105;
    public static final int CODE_DOWNLOAD = 106;
    public static final int CODE_CANCEL = 107;
    public static final int CODE_RETRY = 108;
    private int exceptionType;
    private int reasonType;
    private Throwable throwable;
    private String reason;

    @Override
    public String toString() {
        return "ClientException{" +
                "exceptionType=" + exceptionType +
                ", reasonType=" + reasonType +
                ", throwable=" + (throwable != null ? throwable.getMessage() : "null") +
                ", reason='" + reason + '\'' +
                '}';
    }

    /**
     * The only constructor that sets reason; it also wraps the text in an IllegalArgumentException
     * so that getThrowable is not null. The type and reason code stay 0.
     */
    public ClientException(String reason) {
        this.reason = reason;
        this.throwable = new IllegalArgumentException(reason);
    }

    /**
     * reason and reasonType stay unset (null and 0).
     */
    public ClientException(int exceptionType, Throwable throwable) {
        this.exceptionType = exceptionType;
        this.throwable = throwable;
    }

    /**
     * No cause is kept, so getThrowable returns null and toString prints "null" for it.
     */
    public ClientException(int exceptionType, int reasonType) {
        this.exceptionType = exceptionType;
        this.reasonType = reasonType;
    }

    public ClientException(int exceptionType, int reasonType, Throwable throwable) {
        this.exceptionType = exceptionType;
        this.reasonType = reasonType;
        this.throwable = throwable;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public int getExceptionType() {
        return exceptionType;
    }

    public String getReason() {
        return reason;
    }

    public int getReasonType() {
        return reasonType;
    }
}
