/*
 * Invisible trampoline activity that opens a URL carried in its launch intent, records a click on
 * the attached push message, and closes itself straight away.
 */
package com.sankuai.saas.biz.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.foundation.appevent.model.IActivityProp;
import com.sankuai.saas.foundation.push.PushService;
import com.sankuai.saas.foundation.push.model.PushMessage;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.IntentUtils;

import rx.Observable;
import rx.functions.Actions;

public class InnerNotificationActivity extends Activity implements IActivityProp {
    /**
     * Intent extra keys: KEY_URL holds the route to open, and KEY_PUSH_MESSAGE holds the
     * Parcelable PushMessage whose click is traced.
     */
    public static final String KEY_URL = "Key_url";
    public static final String KEY_PUSH_MESSAGE = "Key_push_message";

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // No scheduler is set, so reading, filtering and tracing run on the main thread during
        // subscribe. An empty or missing URL ends the chain, so neither tracing nor routing
        // happens, and the empty error action swallows failures.
        Observable.fromCallable(() -> getUrlFromIntent(intent))
                .filter(InnerNotificationActivity::isNotEmpty)
                .doOnNext(it -> traceClickedMessage(intent, it))
                .flatMap(it -> openUrl(it))
                .subscribe(Actions.empty(), Actions.empty());

        // finish() runs right after subscribing, not when routing completes, so the activity
        // closes whatever the routing outcome.
        finish();

    }

    private static void traceClickedMessage(final Intent intent, String it) {
        PushMessage pushMsg = IntentUtils.getParcelableExtra(intent, KEY_PUSH_MESSAGE);
        // A missing message extra is skipped quietly; the URL is still opened.
        if (pushMsg != null) {
            BundlePlatform.getService(PushService.class).traceNotificationClicked(pushMsg);
        }

    }

    private static String getUrlFromIntent(final Intent intent) throws Exception {
        return IntentUtils.getStringExtra(intent, KEY_URL);
    }

    private static Boolean isNotEmpty(final String it) {
        return !TextUtils.isEmpty(it);
    }

    private Observable openUrl(final String url) {
        return BundlePlatform.routeObservable(this, url);
    }

    @Nullable
    @Override
    public String activityId() {
        return "InnerNotification";
    }

    @Nullable
    @Override
    public Object getProp(@NonNull final String prop) {
        // No properties are exposed; every lookup returns null.
        return null;
    }
}
