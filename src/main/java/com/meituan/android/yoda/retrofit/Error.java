package com.meituan.android.yoda.retrofit;

/**
 * A verification error: its code and message, and, when the server asks for a further
 * verification before this one can go on, that verification's request code.
 */
public class Error {
    public int code;
    public String message;
    public String requestCode;

    public Error() {
    }

    public Error(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "Error{code=" + code + ", message=" + message + ", requestCode=" + requestCode + "}";
    }
}
