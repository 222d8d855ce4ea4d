package com.sankuai.reco.android.network;

import com.sankuai.meituan.retrofit2.raw.RawCall;

/**
 * Wraps the raw call factory the network module builds, e.g. to add headers to every request.
 */
public interface CallFactoryWrapper {

    RawCall.Factory wrap(RawCall.Factory callFactory);
}
