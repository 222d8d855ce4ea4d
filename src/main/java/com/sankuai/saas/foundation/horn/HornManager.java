/*
 * Registers every configured namespace with Horn and keeps a local copy of each delivered config
 * in WeaklyConfigService under the horn_ prefix. On each callback, an enabled config is compared
 * by MD5 with the digest stored beside it. A changed config is parsed, tagged with its new digest,
 * saved in one batch and announced on EventBus; an unchanged one is only announced. A disabled
 * namespace has its local copy removed with no announcement. The instance is a lazy holder
 * singleton, and init runs again through refresh.
 */
package com.sankuai.saas.foundation.horn;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.meituan.android.common.horn.Horn;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.parser.JsonParser;
import com.sankuai.saas.common.util.security.DigestUtils;
import com.sankuai.saas.foundation.horn.compat.IHornHookHandler;
import com.sankuai.saas.foundation.horn.message.HornConfigUpdateMsg;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.functions.Actions;

public final class HornManager {

    public void init() {
        IHornHookHandler h = Constants.HOOK_HANDLER;
        for (String biz : Constants.bizTypes) {
            // The hook handler may be null, and then the namespace is registered without query
            // parameters.
            Map<String, Object> params = h == null ? null : h.handleBizTypeQuery(biz);

            Horn.register(biz, (enable, config) -> receiveHornConfig(biz, enable, config), params);
        }
    }

    private static void receiveHornConfig(String namespace, boolean enable, String config) {
        if (enable) {
            WeaklyConfigService configService = BundlePlatform.getService(WeaklyConfigService.class);
            // Reads the digest that the last save wrote into the same namespace under KEY_MD5.
            final String storeMd5 = configService.getString(HornServiceImpl.PREFIX + namespace,
                    HornServiceImpl.KEY_MD5, "");

            final String newMd5 = DigestUtils.getStringMd5(config);
            boolean equals = DigestUtils.equalsMd5(storeMd5, newMd5);
            if (!equals) {
                // Parsing, saving and notifying run in one chain. A parse failure, an empty object
                // or a save error ends the chain before notifyConfigChanged, and the empty error
                // handler swallows the error, so the Horn callback does not see it.
                Observable.fromCallable(() -> JsonParser.parseJsonObject(config))
                        .filter(CollectionUtils::isNotEmpty)
                        .doOnNext(jObj -> jObj.put(HornServiceImpl.KEY_MD5, newMd5))
                        .doOnNext(jObj -> saveConfigInternal(namespace, jObj))
                        .doOnNext(jObj -> notifyConfigChanged(namespace, true))
                        .subscribe(Actions.empty(), Actions.empty());
            } else {
                notifyConfigChanged(namespace, true);
            }
        } else {
            // No HornConfigUpdateMsg is posted in this branch.
            removeConfigInternal(namespace);
        }
    }

    private static void removeConfigInternal(String namespace) {
        WeaklyConfigService configService = BundlePlatform.getService(WeaklyConfigService.class);
        configService.removeByNamespace(HornServiceImpl.PREFIX + namespace);
    }

    /**
     * Passes all non-empty keys with their values as one batch for the prefixed namespace.
     * Failures are reported through CodeLogService and then rethrown to the caller.
     */
    private static void saveConfigInternal(String namespace, @NonNull JSONObject jObj) {
        // toList emits one list even when no keys pass the filter, so single() does not fail on
        // it. Blocking makes the save finish before the calling chain posts the update.
        Observable.from(CollectionUtils.emptyIfNull(jObj).keySet())
                .filter(key -> !TextUtils.isEmpty(key))
                .map(key -> Pair.create(key, jObj.getString(key)))
                .toList()
                .doOnNext(configKVPairs ->
                        BundlePlatform.getService(WeaklyConfigService.class)
                                .trimBatchObject(HornServiceImpl.PREFIX + namespace, configKVPairs))
                .doOnError(ex -> {
                    CodeLogService logService = BundlePlatform.getService(CodeLogService.class);
                    logService.report(logService.obtainMessage()
                            .setLevel(2)
                            .setType(1)
                            .setScene(Constants.LOG_SCENE)
                            .setModule("save_horn_config")
                            .setEvent("save horn config fail")
                            .setThrowable(ex));

                })
                .toBlocking()
                .single();
    }

    private static void notifyConfigChanged(String namespace, boolean isSuccess) {
        EventBus.getDefault().post(new HornConfigUpdateMsg(namespace, isSuccess));
    }

    public static HornManager getInstance() {
        return InnerHolder.INSTANCE;
    }

    private HornManager() {
    }

    private static class InnerHolder {

        private static final HornManager INSTANCE = new HornManager();
    }
}
