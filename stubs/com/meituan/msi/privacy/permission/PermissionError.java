// Stand-in for the API bridge's permission error codes: the code a denied permission request answers with.
package com.meituan.msi.privacy.permission;

public class PermissionError {
    /** A permission was denied. */
    public static final int CODE_DENIED = 401;

    public static int getErrorCode(int[] grantResults) {
        return CODE_DENIED;
    }
}
