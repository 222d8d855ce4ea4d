/*
 * Sends SDK messages to the Android log under one fixed tag and has no debug switch of its own. A
 * caller's tag becomes part of the text or the message. Errors use the error level, exceptions and
 * login failures use the warning level, and milestones use the info level.
 */
package com.meituan.epassport.base.utils;

import android.util.Log;

/**
 * The account SDK's log: errors and login milestones go to the device log under "EPassport".
 */
public class LogUtils {

    private static final String TAG = "EPassport";

    public static void e(String tag, String message) {
        // The caller's tag is folded into the text: ("Login", "timeout") is logged as "Login:
        // timeout".
        Log.e(TAG, tag + ": " + message);
    }

    public static void error(String tag, Throwable throwable) {
        // Here the caller's string becomes the message logged beside the throwable.
        Log.e(TAG, tag, throwable);
    }

    public static void logException(String where, Throwable throwable) {
        Log.w(TAG, where, throwable);
    }

    /**
     * Logs exactly as logException does.
     */
    public static void logThrowable(String where, Throwable throwable) {
        Log.w(TAG, where, throwable);
    }

    /**
     * @param loginType 1 account and password, 2 phone and code
     */
    public static void logLoginStart(int loginType) {
        Log.i(TAG, "login start, type " + loginType);
    }

    public static void logLoginSuccess(int loginType) {
        Log.i(TAG, "login success, type " + loginType);
    }

    public static void logLoginFailure(int loginType, Throwable throwable) {
        Log.w(TAG, "login failure, type " + loginType, throwable);
    }

    public static void logSmsCodeSent() {
        Log.i(TAG, "sms code sent");
    }

    public static void logSmsCodeError(Throwable throwable) {
        Log.w(TAG, "sms code error", throwable);
    }
}
