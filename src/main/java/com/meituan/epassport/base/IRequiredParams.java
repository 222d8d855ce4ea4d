package com.meituan.epassport.base;

/**
 * What the host app must tell the account SDK about itself: ids, keys, device and locale.
 */
public interface IRequiredParams {

    String getSessionId();

    boolean isDebugMode();

    String getDeviceToken();

    String getBizName();

    String getLanguage();

    String getAppVersion();

    String getChannel();

    String getUUID();

    String getAccountName();

    String getSecretKey();

    String getRegion();

    int getAppId();

    String getCountryCode();

    String getBizCode();

    String getClientSecret();

    int getPlatform();

    String getClientId();

    String getSource();

    String getAppKey();

    int getLoginType();

    boolean isTestMode();

    String getDeviceId();

    /**
     * Whether texts come from the translation service.
     */
    boolean isI18nEnabled();

    /**
     * The values below are what the account pages and the MC params adapter read. The adapter's
     * restoreParams writes them back through IParamsUpdater, so the delegate answers each from
     * the override its setter fills.
     */
    int getPartType();

    String getPartKey();

    String getOrgId();

    String getInterCode();

    String getDefaultInterCode();

    String getHotline();

    int getLoginStatus();

    String getAppSecret();

    String getSubBrandWaiMaiAppKey();

    String getSubBrandWaiMaiAppSecret();

    int getBgSource();

    String getFingerPrint();

    boolean isLogDebug();

    String getBizServicePhone();

    String getLanguageEnv();

    String getInterCodeEnv();

    String getBizLine();
}
