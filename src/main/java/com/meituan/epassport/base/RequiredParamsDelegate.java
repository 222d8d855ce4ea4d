/*
 * Wraps the IRequiredParams given at install and layers runtime overrides, set through
 * IParamsUpdater, on top of them. Each overridable getter returns its local field when that field
 * counts as set, and otherwise asks the wrapped params. What counts as set varies: non-null for
 * most strings; non-empty for deviceToken, channelName, deviceUuid and secretKey; not -1 for the
 * two ints; and true for debugMode. Getters without an override field pass straight through.
 * ParamsManager builds a new delegate on each setParams, so overrides never outlive the params
 * they were set against.
 */
package com.meituan.epassport.base;

import android.text.TextUtils;

public class RequiredParamsDelegate implements IRequiredParams, IParamsUpdater {

    /**
     * Must be non-null, because every fallback dereferences it without a check.
     */
    private final IRequiredParams params;

    private String accountName;
    private String appVersion;
    private String channelName;
    private String clientSecret;
    /**
     * -1 marks an int as not overridden, so setAppId(-1) or setPlatform(-1) clears the override,
     * and -1 itself can never be forced.
     */
    private int platform = -1;
    private int appId = -1;
    private String deviceToken;
    private String deviceUuid;
    private String secretKey;
    private String region;

    private String language;
    /**
     * Only true overrides; setDebugMode(false) cannot turn debug off when the wrapped params
     * report true.
     */
    private boolean debugMode = false;

    private String countryCode;
    private String bizCode;
    private String bizName;
    private String sessionId;

    public RequiredParamsDelegate(IRequiredParams params) {
        this.params = params;
    }

    @Override
    public String getSessionId() {
        // The test is for null only, so setSessionId("") still overrides and returns an empty
        // string.
        if (sessionId != null) {
            return sessionId;
        }
        return params.getSessionId();
    }

    @Override
    public boolean isDebugMode() {
        if (debugMode) {
            return debugMode;
        }
        return params.isDebugMode();
    }

    @Override
    public String getDeviceToken() {
        // An empty override counts as unset, so setDeviceToken("") falls back to the wrapped
        // token.
        if (!TextUtils.isEmpty(deviceToken)) {
            return deviceToken;
        }
        return params.getDeviceToken();
    }

    @Override
    public String getBizName() {
        if (bizName != null) {
            return bizName;
        }
        return params.getBizName();
    }

    @Override
    public String getLanguage() {
        if (language != null) {
            return language;
        }
        // An empty or null wrapped language becomes "zh-Hans", but an empty override set through
        // setLanguage("") is returned as is.
        return TextUtils.isEmpty(params.getLanguage()) ? "zh-Hans" : params.getLanguage();
    }

    @Override
    public String getAppVersion() {
        if (appVersion != null) {
            return appVersion;
        }
        return params.getAppVersion();
    }

    @Override
    public String getChannel() {
        if (!TextUtils.isEmpty(channelName)) {
            return channelName;
        }
        return params.getChannel();
    }

    @Override
    public String getUUID() {
        if (!TextUtils.isEmpty(deviceUuid)) {
            return deviceUuid;
        }
        return params.getUUID();
    }

    @Override
    public String getAccountName() {
        if (accountName != null) {
            return accountName;
        }
        return params.getAccountName();
    }

    @Override
    public String getSecretKey() {
        if (!TextUtils.isEmpty(secretKey)) {
            return secretKey;
        }
        return params.getSecretKey();
    }

    @Override
    public String getRegion() {
        if (region != null) {
            return region;
        }
        return params.getRegion();
    }

    @Override
    public int getAppId() {
        if (appId != -1) {
            return appId;
        }
        return params.getAppId();
    }

    @Override
    public String getCountryCode() {
        if (countryCode != null) {
            return countryCode;
        }
        // Same default as language: an empty or null wrapped country code becomes "zh-Hans".
        return TextUtils.isEmpty(params.getCountryCode()) ? "zh-Hans" : params.getCountryCode();
    }

    @Override
    public String getBizCode() {
        if (bizCode != null) {
            return bizCode;
        }
        return params.getBizCode();
    }

    @Override
    public String getClientSecret() {
        if (clientSecret != null) {
            return clientSecret;
        }
        return params.getClientSecret();
    }

    @Override
    public int getPlatform() {
        if (platform != -1) {
            return platform;
        }
        return params.getPlatform();
    }

    @Override
    public void setAccountName(String name) {
        this.accountName = name;
    }

    @Override
    public void setAppId(int id) {
        this.appId = id;
    }

    @Override
    public void setAppVersion(String version) {
        this.appVersion = version;
    }

    @Override
    public void setBizCode(String code) {
        this.bizCode = code;
    }

    @Override
    public void setBizName(String name) {
        this.bizName = name;
    }

    @Override
    public void setChannelName(String name) {
        this.channelName = name;
    }

    @Override
    public void setClientSecret(String secret) {
        this.clientSecret = secret;
    }

    @Override
    public void setCountryCode(String code) {
        this.countryCode = code;
    }

    @Override
    public void setDebugMode(boolean debug) {
        this.debugMode = debug;
    }

    @Override
    public void setDeviceToken(String token) {
        this.deviceToken = token;
    }

    @Override
    public void setDeviceUuid(String uuid) {
        this.deviceUuid = uuid;
    }

    @Override
    public void setLanguage(String lan) {
        this.language = lan;
    }

    @Override
    public void setPlatform(int platform) {
        this.platform = platform;
    }

    @Override
    public void setRegion(String region) {
        this.region = region;
    }

    @Override
    public void setSecretKey(String key) {
        this.secretKey = key;
    }

    @Override
    public void setSessionId(String id) {
        this.sessionId = id;
    }

    /**
     * These pass-throughs have no override field, so the updater cannot change them.
     */
    @Override
    public String getClientId() {
        return params.getClientId();
    }

    @Override
    public String getSource() {
        return params.getSource();
    }

    @Override
    public String getAppKey() {
        return params.getAppKey();
    }

    @Override
    public int getLoginType() {
        return params.getLoginType();
    }

    @Override
    public boolean isTestMode() {
        return params.isTestMode();
    }

    @Override
    public String getDeviceId() {
        return params.getDeviceId();
    }

    @Override
    public boolean isI18nEnabled() {
        return params.isI18nEnabled();
    }

    /**
     * The MC params adapter restores these through the setters above (partType through setAppId,
     * bgSource through setPlatform, fingerPrint through setDeviceToken and so on), so each reads
     * the same override as its setter's own getter, with the same fallback rule.
     */    @Override
    public int getPartType() {
        if (appId != -1) {
            return appId;
        }
        return params.getPartType();
    }

    @Override
    public String getPartKey() {
        if (region != null) {
            return region;
        }
        return params.getPartKey();
    }

    @Override
    public int getBgSource() {
        if (platform != -1) {
            return platform;
        }
        return params.getBgSource();
    }

    @Override
    public String getFingerPrint() {
        if (!TextUtils.isEmpty(deviceToken)) {
            return deviceToken;
        }
        return params.getFingerPrint();
    }

    @Override
    public boolean isLogDebug() {
        // Same rule as isDebugMode: only a true override wins.
        if (debugMode) {
            return debugMode;
        }
        return params.isLogDebug();
    }

    @Override
    public String getBizServicePhone() {
        // The service phone reads the sessionId override, so one setSessionId call changes both
        // this and getSessionId.
        if (sessionId != null) {
            return sessionId;
        }
        return params.getBizServicePhone();
    }

    @Override
    public String getLanguageEnv() {
        // Unlike getLanguage, there is no "zh-Hans" default here; an empty wrapped value is
        // returned unchanged.
        if (language != null) {
            return language;
        }
        return params.getLanguageEnv();
    }

    @Override
    public String getInterCodeEnv() {
        // Unlike getCountryCode, the wrapped value is returned without a default.
        if (countryCode != null) {
            return countryCode;
        }
        return params.getInterCodeEnv();
    }

    @Override
    public String getBizLine() {
        // Non-empty test, as in getSecretKey, so an empty secret key override is ignored here too.
        if (!TextUtils.isEmpty(secretKey)) {
            return secretKey;
        }
        return params.getBizLine();
    }

    @Override
    public String getAppSecret() {
        if (clientSecret != null) {
            return clientSecret;
        }
        return params.getAppSecret();
    }

    @Override
    public String getSubBrandWaiMaiAppKey() {
        if (accountName != null) {
            return accountName;
        }
        return params.getSubBrandWaiMaiAppKey();
    }

    @Override
    public String getSubBrandWaiMaiAppSecret() {
        if (bizCode != null) {
            return bizCode;
        }
        return params.getSubBrandWaiMaiAppSecret();
    }

    /**
     * The getters from here to the end also pass straight through, with no override.
     */
    @Override
    public String getOrgId() {
        return params.getOrgId();
    }

    @Override
    public String getInterCode() {
        return params.getInterCode();
    }

    @Override
    public String getDefaultInterCode() {
        return params.getDefaultInterCode();
    }

    @Override
    public String getHotline() {
        return params.getHotline();
    }

    @Override
    public int getLoginStatus() {
        return params.getLoginStatus();
    }

    @Override
    public int getPasswordType() {
        return params.getPasswordType();
    }
}
