/*
 * Supplies the parameters the passport library asks for through IRequiredParams. Only the app ID
 * and secret come from the caller. The ID answers getClientId and getAppKey, and the secret
 * answers getSecretKey, getClientSecret and getAppSecret. Version name, UUID, version code and the
 * debug flags are read from SaContext on each call. Every other getter returns a fixed null, empty
 * string, 0 or false.
 */
package com.sankuai.saas.biz.account.trantor.utils;

import com.meituan.epassport.base.IRequiredParams;
import com.sankuai.saas.common.util.SaContext;

public class EPassportConfig implements IRequiredParams
{
    private static final int RETRY_COUNT = 3;
    private static final int DEFAULT_FLAG = 0;
    private String appId;
    private String appSecret;
    
    /**
     * Stores the pair as given, without null checks. The getters hand back whatever was passed in.
     */
    public EPassportConfig(final String appId, final String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }
    
    @Override
    public int getPlatform() {
        return 3;
    }
    
    @Override
    public String getSecretKey() {
        return this.appSecret;
    }
    
    @Override
    public String getClientId() {
        return this.appId;
    }
    
    @Override
    public String getAppKey() {
        return this.appId;
    }
    
    @Override
    public String getSessionId() {
        // No session, device token or account name is preset here, so these return null.
        return null;
    }
    
    @Override
    public String getDeviceToken() {
        return null;
    }
    
    @Override
    public String getAccountName() {
        return null;
    }
    
    @Override
    public String getRegion() {
        return null;
    }
    
    @Override
    public String getAppVersion() {
        // Read on each call, so the library sees the version SaContext reports at that moment
        // rather than at construction.
        return SaContext.getEffectiveVersionName();
    }
    
    @Override
    public String getUUID() {
        return SaContext.getUuid();
    }
    
    @Override
    public String getBizName() {
        // Returns an empty string rather than null, as getSource and getChannel also do.
        return "";
    }
    
    @Override
    public String getCountryCode() {
        return null;
    }
    
    @Override
    public String getSource() {
        return "";
    }
    
    @Override
    public String getClientSecret() {
        return this.appSecret;
    }
    
    @Override
    public String getBizCode() {
        return null;
    }
    
    @Override
    public String getDeviceId() {
        return null;
    }
    
    @Override
    public String getLanguage() {
        return null;
    }
    
    @Override
    public boolean isDebugMode() {
        return SaContext.isDebugMode();
    }
    
    @Override
    public boolean isTestMode() {
        // Test mode is always off, while isDebugMode and isLogDebug both follow
        // SaContext.isDebugMode.
        return false;
    }
    
    @Override
    public int getAppId() {
        // The int app ID is the app's version code, separate from the string appId passed to the
        // constructor.
        return SaContext.getVersionCode();
    }
    
    @Override
    public int getLoginType() {
        // Login type, part type, login status and bg source are all fixed at 0.
        return 0;
    }
    
    @Override
    public String getChannel() {
        return "";
    }

    @Override
    public boolean isI18nEnabled() {
        return false;
    }

    @Override
    public int getPartType() {
        return 0;
    }

    @Override
    public String getPartKey() {
        return null;
    }

    @Override
    public String getOrgId() {
        return null;
    }

    @Override
    public String getInterCode() {
        return null;
    }

    @Override
    public String getDefaultInterCode() {
        return null;
    }

    @Override
    public String getHotline() {
        return null;
    }

    @Override
    public int getLoginStatus() {
        return 0;
    }

    @Override
    public String getAppSecret() {
        return this.appSecret;
    }

    @Override
    public String getSubBrandWaiMaiAppKey() {
        return null;
    }

    @Override
    public String getSubBrandWaiMaiAppSecret() {
        return null;
    }

    @Override
    public int getBgSource() {
        return 0;
    }

    @Override
    public String getFingerPrint() {
        return null;
    }

    @Override
    public boolean isLogDebug() {
        return SaContext.isDebugMode();
    }

    @Override
    public String getBizServicePhone() {
        return null;
    }

    @Override
    public String getLanguageEnv() {
        return null;
    }

    @Override
    public String getInterCodeEnv() {
        return null;
    }

    @Override
    public String getBizLine() {
        return null;
    }
}
