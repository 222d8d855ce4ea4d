/*
 * Route condition app/checkHomeVc answers through a Boolean subject whether a route may go on with
 * the home page in place. It is met at once when the target is itself a home page or when the home
 * page already sits in the activity stack. Otherwise the home page URL is routed first and its
 * status decides the answer.
 */
package com.sankuai.saas.foundation.boot.app;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.foundation.mrn.model.MRNJsBundle;
import com.sankuai.saas.foundation.mrn.util.MRNJsonUtils;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Condition;
import com.sankuai.saas.framework.route.model.RouteMessage;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.functions.Actions;
import rx.subjects.Subject;

public class CommonAppConditions {
    @Condition(uri = "app/checkHomeVc")
    public static void checkHomeVc(RouteMessage msg, Subject<Boolean, Boolean> result) {
        // Only mrn routes yield an id, taken from the MRNJsBundle's toString form and compared
        // with getHomePageIds.
        String id = getActivityIdIfExist(msg);
        if (!TextUtils.isEmpty(id) && CommonAppConstants.getHomePageIds().contains(id)) {
            result.onNext(Boolean.TRUE);
            return;
        }

        AppEventService appEventService = BundlePlatform.getService(AppEventService.class);
        // Once a match is found the flag is never overwritten, so later entries cannot reset it;
        // the stack is matched only against the single id from getHomePageId.
        final AtomicBoolean ab = new AtomicBoolean(false);
        final String homePageId = CommonAppConstants.getHomePageId();
        appEventService.browseActivityStack(i -> {
            if (!ab.get()) {
                ab.set(TextUtils.equals(i.getActivityId(), homePageId));
            }
        });

        if (ab.get()) {
            result.onNext(Boolean.TRUE);
        } else {
            // Status 1 maps to true and any other status to false; an error also becomes false, so
            // the subject only ever sees a Boolean.
            BundlePlatform.routeObservable(msg.getContext(), CommonAppConstants.getHomePageUrl())
                    .map(status -> status == 1)
                    .onErrorResumeNext(e -> Observable.just(Boolean.FALSE))
                    .doOnNext(result::onNext)
                    .subscribe(Actions.empty(), Actions.empty());
        }
    }

    @Nullable
    private static String getActivityIdIfExist(RouteMessage msg) {
        if (TextUtils.equals(msg.getHost(), "mrn")) {
            MRNJsBundle mrnBundle = MRNJsonUtils.generateJsBundle(msg.getParams());
            if (mrnBundle != null) {
                return mrnBundle.toString();
            }
        }

        return null;
    }
}
