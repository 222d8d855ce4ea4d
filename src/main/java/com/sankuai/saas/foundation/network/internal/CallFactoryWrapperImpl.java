/*
 * Wraps the framework's raw call factory in a RealCallFactory, so every created call goes through
 * its header-appending step first.
 */
package com.sankuai.saas.foundation.network.internal;

import androidx.annotation.Keep;

import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.reco.android.network.CallFactoryWrapper;

/**
 * 用 {@link RealCallFactory} 包装原始的 RawCall.Factory
 */
@Keep
public class CallFactoryWrapperImpl implements CallFactoryWrapper {

  @Override
  public RawCall.Factory wrap(RawCall.Factory callFactory) {
    return new RealCallFactory(callFactory);
  }
}
