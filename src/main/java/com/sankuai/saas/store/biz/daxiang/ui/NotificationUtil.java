/*
 * Looks up peer user profiles for incoming IM messages and returns them as a map keyed by channel
 * and peer uid. fetchUserInfos answers a single message from a static cache when it can. Otherwise
 * it sends one batched remote query whose result is turned into the keyed map and stored as the
 * new cache. Any failure is logged and becomes an empty map, so subscribers always get a map.
 * findUserInfo is the lookup callers use on these maps, and the cache keeps only the latest
 * non-empty response.
 */
package com.sankuai.saas.store.biz.daxiang.ui;

import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.foundation.network.ApiService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.store.biz.daxiang.api.v2.Api;
import com.sankuai.saas.store.biz.daxiang.api.v2.CUserInfoReq;
import com.sankuai.saas.store.biz.daxiang.api.v2.CUserInfoResp;
import com.sankuai.saas.store.biz.daxiang.api.v2.CUsersInfoReq;
import com.sankuai.saas.store.biz.daxiang.api.v2.CUsersInfoResp;
import com.sankuai.xm.im.message.bean.IMMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

public class NotificationUtil {
    /**
     * Read and replaced only under cacheLock. Keys are the channel, an underscore, then the peer
     * uid as text.
     */
    private static Map<String, CUserInfoResp> userInfoCache = new HashMap<>();
    /**
     * A dedicated lock object, so the cache map itself can be swapped out by updateCache while
     * readers still synchronize on something stable.
     */
    private static final Object cacheLock = new Object();

    public static CUserInfoResp findUserInfo(Map<String, CUserInfoResp> userInfos, IMMessage message) {
        if (CollectionUtils.isEmptyMap(userInfos) || message == null) {
            return null;
        }
        // The key must match the one built in toUserInfoMap, e.g. channel 1 and uid 23 give "1_23".
        return userInfos.get("" + message.getChannel() + "_" + message.getPeerUid());
    }

    /**
     * Returns a one-entry map for the message's peer, or null on a cache miss. The copy is built
     * after the lock is released, so callers never hold a reference to the shared cache.
     */
    private static Map<String, CUserInfoResp> getCachedUserInfoMap(IMMessage message) {
        CUserInfoResp userInfo = null;
        synchronized (cacheLock) {
            if (!CollectionUtils.isEmptyMap(userInfoCache)) {
                userInfo = findUserInfo(userInfoCache, message);
            }
        }
        if (userInfo == null) {
            return null;
        }
        Map<String, CUserInfoResp> map = new HashMap<>();
        map.put("" + userInfo.imChannel + "_" + userInfo.xmUid, userInfo);
        return map;
    }

    /**
     * Used as the onErrorReturn handler: it reports the throwable as a log event and returns an
     * empty map, so notification building continues without profile data.
     */
    private static Map reportFetchError(Throwable throwable) {
        CodeLogger.obtainMessage()
                .setScene("qnh")
                .setModule("im")
                .setEvent("fetch_c_user_info")
                .setTitle("大象IM 获取c端大象用户信息")
                .setLevel(2)
                .setType(1)
                .setReportValue(1.0F)
                .putValue("extra", throwable)
                .report();
        return Collections.emptyMap();
    }

    /**
     * Only a single-message batch may be served from the cache. Any larger batch, even one whose
     * peers are all cached, always goes to the network.
     */
    public static Observable<Map<String, CUserInfoResp>> fetchUserInfos(List<IMMessage> messages) {
        if (CollectionUtils.isEmpty(messages)) {
            return Observable.just(Collections.emptyMap());
        }
        if (messages.size() == 1) {
            Map<String, CUserInfoResp> cached = getCachedUserInfoMap(messages.get(0));
            if (cached != null && cached.size() == 1) {
                return Observable.just(cached);
            }
        }
        CUsersInfoReq req = new CUsersInfoReq();
        // One request entry per message, with the uid sent as text. Duplicate peers are not
        // collapsed here.
        for (IMMessage message : messages) {
            CUserInfoReq cUserInfoReq = new CUserInfoReq();
            cUserInfoReq.imChannel = message.getChannel();
            cUserInfoReq.xmUid = String.valueOf(message.getPeerUid());
            req.addCUserInfoReq(cUserInfoReq);
        }
        ApiService apiService = BundlePlatform.getService(ApiService.class);
        Api api = apiService.getApi("https://api.example", Api.class);
        // Order matters: the cache is updated only after a successful mapping, and errors from the
        // request or either map step all end in reportFetchError.
        return api.queryCUserInfo(req)
                .map(NotificationUtil::toUserInfoMap)
                .map(NotificationUtil::updateCache)
                .onErrorReturn(NotificationUtil::reportFetchError);
    }

    /**
     * Empty results leave the previous cache in place. A non-empty result replaces the whole
     * cache, so peers missing from the latest batch are no longer cached.
     */
    private static Map<String, CUserInfoResp> updateCache(Map<String, CUserInfoResp> map) {
        if (CollectionUtils.isEmptyMap(map)) {
            return map;
        }
        synchronized (cacheLock) {
            userInfoCache = new HashMap<>();
            userInfoCache.putAll(map);
        }
        return map;
    }

    /**
     * A null response or an empty user list gives an empty map. Null entries are skipped, and a
     * later entry with the same channel and uid overwrites an earlier one.
     */
    private static Map<String, CUserInfoResp> toUserInfoMap(CUsersInfoResp resp) {
        if (resp == null || CollectionUtils.isEmpty(resp.channelUsers)) {
            return new HashMap<>();
        }
        Map<String, CUserInfoResp> map = new HashMap<>();
        for (CUserInfoResp userInfo : resp.channelUsers) {
            if (userInfo == null) {
                continue;
            }
            map.put("" + userInfo.imChannel + "_" + userInfo.xmUid, userInfo);
        }
        return map;
    }
}
