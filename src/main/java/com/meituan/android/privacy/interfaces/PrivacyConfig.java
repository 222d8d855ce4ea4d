package com.meituan.android.privacy.interfaces;

/**
 * The app's identity for the privacy layer, given to it at start-up.
 */
public interface PrivacyConfig {

    /**
     * the app key
     */
    String app();

    /**
     * the app's icon resource id, shown in permission explanations
     */
    int getAppLogo();

    /**
     * the device uuid
     */
    String uuid();
}
