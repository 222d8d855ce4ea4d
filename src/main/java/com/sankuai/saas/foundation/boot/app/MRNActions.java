/*
 * Handles mrn routes that carry __adjustStack=true, which CommonAppActions.doOutside adds on the
 * /push path. If a page for the same bundle is already in the activity stack, popByFilter is
 * called with a filter for that page and the route parameters are delivered to it instead of
 * opening a new one. Otherwise a new MRN activity is launched after GrayStrategyManager's
 * force-update check. The status goes out through the result subject.
 */
package com.sankuai.saas.foundation.boot.app;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.foundation.appevent.model.ActivityModel;
import com.sankuai.saas.foundation.boot.gray.GrayStrategyManager;
import com.sankuai.saas.foundation.knb.KNBService;
import com.sankuai.saas.foundation.mrn.ability.IMRNActivity;
import com.sankuai.saas.foundation.mrn.model.MRNJsBundle;
import com.sankuai.saas.foundation.mrn.util.MRNJsonUtils;
import com.sankuai.saas.foundation.mrn.util.MRNRouteUtil;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Action;
import com.sankuai.saas.framework.route.model.RouteMessage;
import com.sankuai.saas.framework.utils.RouteUtils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import rx.subjects.Subject;

public class MRNActions {
    /**
     * The pattern requires __adjustStack=true inside the one query part, and priority 7 is set
     * explicitly; params that yield no bundle emit 6.
     */
    @Action(uriPattern = "^[a-z_-]+://mrn\\?[^?]*__adjustStack=true[^?]*$", priority = 7)
    public static void routeByOutside(final RouteMessage message, final Subject<Integer, Integer> result) {
        MRNJsBundle mrnJsBundle = MRNJsonUtils.generateJsBundle(message.getParams());
        if (mrnJsBundle == null) {
            result.onNext(6);
            return;
        }

        AppEventService appEventService = BundlePlatform.getService(AppEventService.class);
        AtomicReference<ActivityModel> activityModelAR = new AtomicReference<>();
        // Keeps the first stack entry whose id equals the bundle's toString; later matches are
        // ignored.
        appEventService.browseActivityStack(i -> {
            if (activityModelAR.get() == null
                    && TextUtils.equals(i.getActivityId(), mrnJsBundle.toString())) {
                activityModelAR.set(i);
            }
        });

        ActivityModel activityModel = activityModelAR.get();
        if (activityModel != null) {
            BundlePlatform.getService(AppEventService.class)
                    .popByFilter(i -> TextUtils.equals(mrnJsBundle.toString(), i.getActivityId()));
            sendLocalBroadcast(message, activityModel);
            result.onNext(1);
        } else {
            startMRNActivity(message, result);
        }
    }

    private static void sendLocalBroadcast(RouteMessage message, ActivityModel activityModel) {
        // Every route parameter becomes a string property of one JSON object, e.g. params
        // mrn_biz=a and id=5 give {"mrn_biz":"a","id":"5"}.
        Map<String, String> params = CollectionUtils.emptyMapIfNull(message.getParams());
        JsonObject o = new JsonObject();
        for (String key : params.keySet()) {
            o.addProperty(key, params.get(key));
        }

        Activity activity = activityModel.getActivity();
        // IMRNActivity pages receive the object directly. Other pages get it through
        // KNBService.publish after an action property is set, which replaces any route parameter
        // also named action.
        if (activity instanceof IMRNActivity) {
            ((IMRNActivity) activity).broadcast(o);
        } else {
            o.addProperty("action", "RPCS_PUSH_NOTIFICATION_NAME");
            BundlePlatform.getService(KNBService.class).publish(o);
        }
    }

    private static void startMRNActivity(RouteMessage message, final Subject<Integer, Integer> result) {
        // The target class is resolved from the original message, while the launch uses the
        // message returned by checkMrnForceUpdate.
        Class<? extends Activity> clzActivity = MRNRouteUtil.getMRNTargetActivityClz(message);
        // MRN 强制更新检查
        RouteMessage checkedMessage = GrayStrategyManager.getInstance().checkMrnForceUpdate(message);
        boolean res = RouteUtils.launchActivity(
                message.getContext(),
                clzActivity,
                checkedMessage,
                true
        );

        // Emits 1 when launchActivity returns true and 2 otherwise; no completion is sent.
        result.onNext(res ? 1 : 2);
    }
}
