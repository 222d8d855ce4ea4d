package com.sankuai.reco.android.network;

/**
 * The retrofit facade that the ServiceLoader table gives under the key "pick".
 */
public interface IRetrofitFacade {
}
