package com.meituan.passport;

import com.dianping.sharkpush.SharkPushRequest;

/**
 * The sign-in settings a host app sets: where the sign-in server is, and the optional values its
 * requests carry (the page a sign-in starts from, the request-code parameter).
 */
public class PassportConfig {

    private static volatile String serverUrl = "https://passport.service.example/";
    private static volatile int pageSource = -1;
    private static volatile int requestCodeParam = -1;
    private static volatile boolean operatorDisplay;
    private static volatile boolean specialDisplay;
    private static volatile boolean ssoLoginEnabled;
    private static volatile SharkPushRequest.PushCallback sharkPushReceiver;

    protected PassportConfig() {
    }

    /** The sign-in server's base URL (ends with a slash). */
    public static String getServerUrl() {
        return serverUrl;
    }

    public static void setServerUrl(String url) {
        serverUrl = url.endsWith("/") ? url : url + "/";
    }

    /** Whether the sign-in page that a request starts from is sent with it. */
    public static boolean paramsWithPageSource() {
        return pageSource >= 0;
    }

    public static int getPageSource() {
        return pageSource;
    }

    public static void setPageSource(int source) {
        pageSource = source;
    }

    public static boolean isRequestCodeParamEnabled() {
        return requestCodeParam >= 0;
    }

    public static int getRequestCodeParam() {
        return requestCodeParam;
    }

    public static void setRequestCodeParam(int param) {
        requestCodeParam = param;
    }

    /** Whether sign-in pages show the carrier's one-tap sign-in look. */
    public static boolean isOperatorDisplay() {
        return operatorDisplay;
    }

    public static void setOperatorDisplay(boolean display) {
        operatorDisplay = display;
    }

    /** Whether sign-in pages show the special (simplified) look. */
    public static boolean isSpecialDisplay() {
        return specialDisplay;
    }

    public static void setSpecialDisplay(boolean display) {
        specialDisplay = display;
    }

    /** Whether the signed-in users that other apps share (SSO) are loaded; off unless set. */
    public static boolean isSsoLoginEnabled() {
        return ssoLoginEnabled;
    }

    /** The receiver of the sign-in SDK's push subscriptions; null while none is subscribed. */
    public static SharkPushRequest.PushCallback getSharkPushReceiver() {
        return sharkPushReceiver;
    }

    /** Base of the sign-in SDK's setting builders; B is the builder's own type. */
    public static class Builder<B extends Builder<B>> {
    }
}
