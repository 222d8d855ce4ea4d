package com.meituan.android.upgrade;

/**
 * Why an upgrade check failed; handed to {@link CheckUpgradeCallback#onCheckFailed}.
 */
public class UpgradeException extends Exception {

    public UpgradeException(String message, Throwable cause) {
        super(message, cause);
    }
}
