package com.sankuai.saas.store.biz.daxiang.manager;

import com.sankuai.saas.biz.account.trantor.TrantorAccountService;
import com.sankuai.saas.foundation.network.ApiService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.store.biz.daxiang.api.v2.Api;
import com.sankuai.saas.store.biz.daxiang.api.v2.IMChannelPoiPubInfo;
import com.sankuai.saas.store.biz.daxiang.api.v2.IMChannelPubInfo;
import com.sankuai.saas.store.biz.daxiang.api.v2.IMPoiPubInfoResp;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * The store's public (service) accounts per channel, fetched once per store and kept: the name and
 * avatar that a chat with a customer shows on the store's side. A chat not found gives "".
 */
public class IMPoiPubInfoCacheManager {
    private static final IMPoiPubInfoCacheManager INSTANCE = new IMPoiPubInfoCacheManager();

    private final Map<Long, IMChannelPubInfo> pubInfos = new HashMap<>();
    private String cachedStoreId;

    public static IMPoiPubInfoCacheManager getInstance() {
        return INSTANCE;
    }

    public Observable<String> getPoiName(long pubId) {
        return loadPubInfo(pubId).map(info -> info == null || info.outerPoiName == null ? "" : info.outerPoiName);
    }

    public Observable<String> getAvatar(long pubId) {
        return loadPubInfo(pubId).map(info -> info == null || info.outerPoiAvatar == null ? "" : info.outerPoiAvatar);
    }

    private synchronized IMChannelPubInfo cached(String storeId, long pubId) {
        if (storeId == null || !storeId.equals(cachedStoreId)) {
            return null;
        }
        return pubInfos.get(pubId);
    }

    private Observable<IMChannelPubInfo> loadPubInfo(long pubId) {
        String storeId = BundlePlatform.getService(TrantorAccountService.class).getStoreId();
        IMChannelPubInfo info = cached(storeId, pubId);
        if (info != null) {
            return Observable.just(info);
        }
        long entityId;
        try {
            entityId = Long.parseLong(storeId);
        } catch (NumberFormatException e) {
            return Observable.just(null);
        }
        return BundlePlatform.getService(ApiService.class)
                .getApi("https://account-service.example", Api.class)
                .getPoiPubInfo(entityId)
                .map(resp -> {
                    put(storeId, resp);
                    return cached(storeId, pubId);
                })
                .onErrorReturn(throwable -> null);
    }

    private synchronized void put(String storeId, IMPoiPubInfoResp resp) {
        if (!storeId.equals(cachedStoreId)) {
            pubInfos.clear();
            cachedStoreId = storeId;
        }
        if (resp == null || resp.poiPubList == null) {
            return;
        }
        for (IMChannelPoiPubInfo poi : resp.poiPubList) {
            if (poi.channelPubInfoMap == null) {
                continue;
            }
            for (IMChannelPubInfo pub : poi.channelPubInfoMap.values()) {
                pubInfos.put(pub.pubId, pub);
            }
        }
    }
}
