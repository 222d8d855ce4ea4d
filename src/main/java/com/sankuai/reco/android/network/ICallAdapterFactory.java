package com.sankuai.reco.android.network;

import com.sankuai.meituan.retrofit2.CallAdapter;

/**
 * Supplies the call adapter factory the network module's Retrofit uses.
 */
public interface ICallAdapterFactory {

    CallAdapter.Factory get();
}
