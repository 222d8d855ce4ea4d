package com.meituan.android.mtpicasso;

/**
 * Current version of MTPicasso.
 */
public final class Version {

    private Version() {

    }

    /** Version code. */
    public static int getVersionCode() {
        return 1;
    }

    /** Version name. */
    public static String getVersionName() {
        return "10000.0.0.152";
    }

    /** Composes the User-Agent string of the request. */
    public static String getUserAgent() {
        // The version literal is repeated here, so it must be kept in step with getVersionName.
        return "mtpicasso/10000.0.0.152";
    }
}
