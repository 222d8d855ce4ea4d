package com.meituan.android.yoda.retrofit;

/**
 * A verification error: its code and message, and, when the server asks for a further
 * verification before this one can go on, that verification's request code.
 */
public class Error {
    public int code;
    public String message;
    public String requestCode;
    /** The icons the server gives to show with the message (the face pages' dialogs). */
    public java.util.List icons;
    /** Set once the message has been put to the user to answer (the face pages' error dialog). */
    public int YODErrorUserInteractionKey;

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
