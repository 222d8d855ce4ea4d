/*
 * Declares setters that override single install parameters at runtime; RequiredParamsDelegate
 * keeps each value and returns it ahead of the wrapped params.
 */
package com.meituan.epassport.base;

public interface IParamsUpdater {
    void setAccountName(String name);

    void setAppId(int id);

    void setAppVersion(String version);

    void setBizCode(String code);

    void setBizName(String name);

    void setChannelName(String name);

    void setClientSecret(String secret);

    void setCountryCode(String code);

    void setDebugMode(boolean debug);

    void setDeviceToken(String token);

    void setDeviceUuid(String uuid);

    void setLanguage(String lan);

    void setPlatform(int platform);

    void setRegion(String region);

    void setSecretKey(String key);

    void setSessionId(String id);
}
