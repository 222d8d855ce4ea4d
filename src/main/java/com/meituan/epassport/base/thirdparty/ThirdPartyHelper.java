/*
 * Keeps process-wide static state for third-party login: the registered IThirdPartyInterface and
 * two feature flags. Delegates check isInitialized before calling getThirdPartyInterface, and
 * registration should happen before any delegate is built.
 */
package com.meituan.epassport.base.thirdparty;

/**
 * 第三方统一接口对象，如需单独使用第三方登陆，那么须初始化该类
 *
 */

public class ThirdPartyHelper {

    /**
     * setThirdPartyInterface keeps this in step with the interface, but setInitialized can change
     * it on its own.
     */
    private static boolean initialized = false;

    /**
     * Only stored and returned here; nothing in this class reads these flags.
     */
    private static boolean wxLoginEnabled;
    private static boolean nationLoginEnabled;

    private static IThirdPartyInterface thirdPartyInterface;

    public static boolean isNationLoginEnabled() {
        return nationLoginEnabled;
    }

    public static IThirdPartyInterface getThirdPartyInterface() {
        if (thirdPartyInterface == null) {
            // Throws rather than returning null, so callers that skip isInitialized get an
            // exception.
            throw new IllegalStateException("EPassportThirdPartyManager not initialized!");
        } else {
            return thirdPartyInterface;
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isWxLoginEnabled() {
        return wxLoginEnabled;
    }

    public static void setNationLoginEnabled(boolean nationLoginEnabled) {
        ThirdPartyHelper.nationLoginEnabled = nationLoginEnabled;
    }

    public static void setInitialized(boolean initialized) {
        ThirdPartyHelper.initialized = initialized;
    }

    public static void setWxLoginEnabled(boolean wxLoginEnabled) {
        ThirdPartyHelper.wxLoginEnabled = wxLoginEnabled;
    }

    public static void setThirdPartyInterface(final IThirdPartyInterface thirdPartyInterface) {
        ThirdPartyHelper.thirdPartyInterface = thirdPartyInterface;
        // Registering null clears the interface and resets initialized to false, so delegates
        // built afterwards fall back to their no-op presenters.
        ThirdPartyHelper.initialized = thirdPartyInterface != null;
    }
}
