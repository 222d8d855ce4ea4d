/*
 * Fills the navigation SDK's startup info from app services: the version numbers from SaContext,
 * then the user and city from the account, the locate key, and the TTS client credentials. It also
 * sets the fixed map key. All of this is read once, in the constructor, so values that change
 * later are not picked up by this instance.
 */
package com.sankuai.saas.foundation.navi.settings;

import com.meituan.sankuai.navisdk.init.InitManager;
import com.meituan.sankuai.navisdk.shadow.init.InfoProvider;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.location.LocationService;
import com.sankuai.saas.foundation.navi.Constant;
import com.sankuai.saas.foundation.tts.TTSService;
import com.sankuai.saas.framework.BundlePlatform;

public class NaviInfoProvider extends InfoProvider {
    /**
     * @param platformUuid 平台UUID
     */
    public NaviInfoProvider(String platformUuid) {
        // The debug default business-info provider is always passed to the parent, whatever the
        // build.
        super(platformUuid, new InitManager.DebugDefaultBizInfoProvider());
        setAppId(SaContext.getVersionCode());
        setAppVersion(SaContext.getEffectiveVersionName());
        setAppVersionCode(SaContext.getEffectiveVersionCode());

        AccountService accountService = BundlePlatform.getService(AccountService.class);
        // The account's user id is converted to a string because the SDK setter takes text.
        setUserId(String.valueOf(accountService.getUserId()));
        setCityId(accountService.getCityId());

        setLocAuthorKey(BundlePlatform.getService(LocationService.class).getLocateAuthKey());

        TTSService ttsService = BundlePlatform.getService(TTSService.class);
        setTtsAppKey(ttsService.getTtsClientId());
        setTtsSecretKey(ttsService.getTtsClientSecret());

        setMapKey(Constant.MapKey);
    }
}
