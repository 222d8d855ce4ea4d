package com.sankuai.saas.biz.account.trantor.utils;

import com.meituan.epassport.base.IRequiredParams;
import com.sankuai.saas.common.util.SaContext;

public class EPassportConfig implements IRequiredParams
{
    private static final int RETRY_COUNT = 3;
    private static final int DEFAULT_FLAG = 0;
    private String appId;
    private String appSecret;
    
    public EPassportConfig(final String appId, final String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }
    
    @Override
    public int x() {
        return 3;
    }
    
    @Override
    public String u() {
        return this.appSecret;
    }
    
    @Override
    public String a() {
        return this.appId;
    }
    
    @Override
    public String h() {
        return this.appId;
    }
    
    @Override
    public String g() {
        return null;
    }
    
    @Override
    public String i() {
        return null;
    }
    
    @Override
    public String p() {
        return null;
    }
    
    @Override
    public String e() {
        return null;
    }
    
    @Override
    public String getAppVersion() {
        return SaContext.getEffectiveVersionName();
    }
    
    @Override
    public String getUUID() {
        return SaContext.getUuid();
    }
    
    @Override
    public String H() {
        return "";
    }
    
    @Override
    public String D() {
        return null;
    }
    
    @Override
    public String k() {
        return "";
    }
    
    @Override
    public String w() {
        return this.appSecret;
    }
    
    @Override
    public String G() {
        return null;
    }
    
    @Override
    public String o() {
        return null;
    }
    
    @Override
    public String m() {
        return null;
    }
    
    @Override
    public boolean F() {
        return SaContext.isDebugMode();
    }
    
    @Override
    public boolean t() {
        return false;
    }
    
    @Override
    public int C() {
        return SaContext.getAppId();
    }
    
    @Override
    public int n() {
        return 0;
    }
    
    @Override
    public String getChannel() {
        return "";
    }
}
