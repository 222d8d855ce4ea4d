/*
 * Supplies network-layer values drawn from app and account state: version code as app id, the beta
 * flag as debug, the account token and user id, the uuid and the version name.
 */
package com.sankuai.saas.foundation.network.internal;

import androidx.annotation.Keep;

import com.sankuai.reco.android.network.INetEnvironment;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.framework.BundlePlatform;

@Keep
public class NetEnvironmentImpl implements INetEnvironment {
  @Override
  public int appId() {
    return SaContext.getVersionCode();
  }

  @Override
  public boolean debug() {
    return SaContext.isBeta();
  }

  @Override
  public String token() {
    // The account service is fetched on every call, so a token change after login or logout shows
    // up on the next request.
    return BundlePlatform.getService(AccountService.class).getToken();
  }

  @Override
  public long userId() {
    return BundlePlatform.getService(AccountService.class).getUserId();
  }

  @Override
  public String uuid() {
    return SaContext.getUuidAndReportIfEmpty();
  }

  @Override
  public String versionName() {
    return SaContext.getEffectiveVersionName();
  }
}
