/*
 * Chooses the default API host from the active environment number. In beta builds, a value saved
 * in the "netconfig" preferences under "env" takes precedence over the stage from SaContext.
 * setEnv writes that value, and getEnv reads it back on later calls.
 */
package com.sankuai.saas.foundation.network.internal;

import android.content.Context;

import androidx.annotation.Keep;

import com.meituan.android.singleton.ContextSingleton;
import com.sankuai.reco.android.network.IHosts;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.network.utils.Constants;

@Keep
public final class HostsImpl implements IHosts {
  @Override
  public String getDefaultHost() {
    // For example, an env of 2 gives the staging host, while 0 or -1 both fall to the dev host.
    final int env = getEnv();
    String defaultHost;
    // 1：测试，2：staging，3：线上，其余为开发环境
    switch (env) {
      case 1:
        defaultHost = Constants.testHost;
        break;
      case 2:
        defaultHost = Constants.stagingHost;
        break;
      case 3:
        defaultHost = Constants.onlineHost;
        break;
      default:
        defaultHost = Constants.devHost;
        break;
    }
    return defaultHost;
  }

  @Override
  public int getEnv() {
    // -1 stands for "no stored override", both as the start value and as the preference default.
    int env = -1;
    // The stored value is read only in beta builds, so release builds always use
    // SaContext.getStage() even if a value was saved.
    if (SaContext.isBeta()) {
      env = ContextSingleton
          .getContext()
          .getSharedPreferences("netconfig", Context.MODE_PRIVATE)
          .getInt("env", -1);
    }
    // An explicitly saved -1 also falls back to the stage.
    return env == -1 ? SaContext.getStage() : env;
  }

  @Override
  public void setEnv(int env) {
    ContextSingleton.getContext()
        .getSharedPreferences("netconfig", Context.MODE_PRIVATE)
        .edit()
        .putInt("env", env)
        .apply();
  }

  @Override
  public String getDevHost() {
    return Constants.devHost;
  }

  @Override
  public String getOnlineHost() {
    return Constants.onlineHost;
  }

  @Override
  public String getStageHost() {
    return Constants.stagingHost;
  }

  @Override
  public String getTestHost() {
    return Constants.testHost;
  }
}
