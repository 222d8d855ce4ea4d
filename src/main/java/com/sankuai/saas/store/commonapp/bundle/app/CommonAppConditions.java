/*
 * Decides the "app/checkHomeVc" route condition by emitting one Boolean on the result subject. A
 * route whose MRN bundle name is among the configured home page ids passes at once. Otherwise the
 * activity stack is scanned for an activity whose id equals the Horn home page id. If none is
 * found, the home MRN URL is routed and the returned code is mapped to a Boolean. A failed route
 * reports false instead.
 */
package com.sankuai.saas.store.commonapp.bundle.app;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.foundation.appevent.model.ActivityModel;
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
    public static void checkHomeVc(RouteMessage message, Subject<Boolean, Boolean> result) {
        // Null unless the host is "mrn" and the URI parses into a bundle, so only MRN routes can
        // take the shortcut below.
        String mrnJsBundleName = getMrnBundleName(message);
        if (!TextUtils.isEmpty(mrnJsBundleName) &&
                CommonAppConstants.getHomePageIds().contains(mrnJsBundleName)) {
            result.onNext(true);
            return;
        }
        AppEventService eventService = BundlePlatform.getService(AppEventService.class);
        final AtomicBoolean homeExists = new AtomicBoolean(false);
        final String homeVc = CommonAppConstants.getHomePageId();
        // The flag is read right after this call, so only matches made before browseActivityStack
        // returns count toward the decision.
        eventService.browseActivityStack(activityModel ->
                matchActivityId(homeExists, homeVc, activityModel));
        if (homeExists.get()) {
            result.onNext(true);
        } else {
            // No home page on the stack yet: open it and report whether that succeeded
            BundlePlatform.route(message.getContext(), CommonAppConstants.getMrnUrl())
                    .map(CommonAppConditions::isSuccessCode)
                    .onErrorResumeNext(CommonAppConditions::onErrorFallback)
                    .doOnNext(result::onNext)
                    .subscribe(Actions.empty(), Actions.empty());
        }
    }

    /**
     * Once the flag is true, later activities are skipped and cannot reset it; for stack ids
     * [home, other] it stays true after the first.
     */
    private static void matchActivityId(AtomicBoolean homeExists, String homeVc, ActivityModel activityModel) {
        if (!homeExists.get()) {
            homeExists.set(TextUtils.equals(activityModel.getActivityId(), homeVc));
        }
    }

    private static Boolean isSuccessCode(Integer errCode) {
        // A null code fails on unboxing inside map, and onErrorResumeNext then turns that failure
        // into false.
        return errCode == 1;
    }

    /**
     * Emits a single false so the subject still gets an answer when routing fails.
     */
    private static Observable onErrorFallback(Throwable err) {
        return Observable.just(false);
    }

    @Nullable
    private static String getMrnBundleName(RouteMessage message) {
        final boolean isMrnRoute = TextUtils.equals(message.getHost(), "mrn");
        if (!isMrnRoute) {
            return null;
        } else {
            MRNJsBundle jsBundle =
                    MRNJsonUtils.generateJsBundle(message.getUri());
            return jsBundle == null ? null : jsBundle.toString();
        }
    }
}
