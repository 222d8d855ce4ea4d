/*
 * Supplies the default Retrofit call adapter factory, configured so RxJava calls run on the IO
 * scheduler from PosSchedulers.
 */
package com.sankuai.saas.foundation.network.internal;

import androidx.annotation.Keep;

import com.sankuai.meituan.retrofit2.CallAdapter;
import com.sankuai.reco.android.network.ICallAdapterFactory;
import com.sankuai.saas.common.util.scheduler.PosSchedulers;
import com.sankuai.saas.foundation.network.calladapter.SaRxJavaCallAdapterFactory;

/**
 * <p>默认的 {@link CallAdapter.Factory}</p>
 */
@Keep
public class CallAdapterFactoryImpl implements ICallAdapterFactory {
  @Override
  public CallAdapter.Factory get() {
       // A factory is obtained on each call to get().
       return SaRxJavaCallAdapterFactory.createWithScheduler(PosSchedulers.getIoScheduler());
  }
}
