// Stand-in for the privacy SDK's network-request check, a policy service: its rules come from a config server that is not here, so the check is off and no URL is forbidden or redirected.
package com.meituan.privacy;

import java.net.URL;

public final class PrivacyUtil {

    private PrivacyUtil() {
    }

    public static boolean isEnabled() {
        return false;
    }

    public static boolean shouldCheck(URL url) {
        return false;
    }

    /** The decision for a request of the given kind: 0 lets it go, 1 redirects it, 2 forbids it. */
    public static Result check(int kind, URL url) {
        return new Result();
    }

    public static final class Result {
        public int action;
        public String redirectUrl;
    }
}
