/*
 * Provides a routed debug action that copies the logged-in user's token to the clipboard, only in
 * beta builds. The pipeline is subscribed directly to the caller's subject, so the subject gets 1
 * and then completion when the token was handled. When a filter drops the value, the subject gets
 * completion with no value.
 */
package com.sankuai.saas.biz.account.trantor.component;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.common.util.ui.ToastUtils;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Action;
import com.sankuai.saas.framework.route.model.RouteMessage;

import rx.Observable;
import rx.subjects.Subject;

@SuppressWarnings("unused")
public class Actions {

    @Action(uri = "account/debug/copyToken")
    public static void copyToken(RouteMessage routeMessage, Subject<Integer, Integer> subject) {
        // Outside beta the first filter drops the value, so no token is read, no toast is shown
        // and the subject only sees completion.
        Observable.just(SaContext.isBeta())
                .filter(isBeta -> isBeta)
                .map(isBeta -> BundlePlatform.getService(AccountService.class).getToken())
                .filter(token -> {
                    // An empty or null token shows the not-logged-in toast and ends the stream
                    // without a value.
                    if (TextUtils.isEmpty(token)) {
                        ToastUtils.showShortToast("当前用户未登录");
                        return false;
                    } else {
                        return true;
                    }
                })
                .map(token -> {
                    SaLogger.debug("app", "UserToken copied");
                    ClipboardManager copy = (ClipboardManager) SaContext.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // If the clipboard service is unavailable, nothing is copied and no toast is
                    // shown, but 1 is still emitted.
                    if (null != copy) {
                        copy.setPrimaryClip(ClipData.newPlainText("text", token));
                        ToastUtils.showShortToast("UserToken已复制到粘贴板中");
                    }
                    return 1;
                }).subscribe(subject);
    }
}
