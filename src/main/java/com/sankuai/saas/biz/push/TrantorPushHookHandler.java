/*
 * Reports a new push token only once a device uuid exists, and otherwise emits false and does
 * nothing more. ConnectionManager login runs as soon as this is called, before anyone subscribes
 * to the returned Observable.
 */
package com.sankuai.saas.biz.push;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.store.biz.daxiang.manager.ConnectionManager;

import java.util.Collections;

import rx.Observable;

/**
 * 推送通道消息服务端上报
 */
public final class TrantorPushHookHandler extends BasePushHookHandler {
    /**
     * 注册token信息
     *
     * @param pushToken 推送token
     * @return Observable
     */
    @NonNull
    @Override
    public Observable<Boolean> reportPushToken(@NonNull final String pushToken) {
        if (TextUtils.isEmpty(SaContext.getUuidAndReportIfEmpty())) {
            return Observable.just(false);
        }

        ConnectionManager.getInstance().login(pushToken);
        return postConfirm(Collections.singletonMap("pushToken", pushToken));
    }
}
