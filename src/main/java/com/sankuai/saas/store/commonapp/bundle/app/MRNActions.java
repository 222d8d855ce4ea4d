/*
 * Handles MRN route URIs that carry __adjustStack=true. The URI is parsed into a bundle and the
 * activity stack is searched for an activity whose id equals the bundle's string form. On a match,
 * the stack is adjusted with popByFilter using the same test, the URI parameters are delivered to
 * that activity, and 1 is emitted. With no match, MRNActivity is started and 1 or 2 is emitted by
 * its outcome. An unparseable URI emits 6.
 */
package com.sankuai.saas.store.commonapp.bundle.app;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.foundation.appevent.model.ActivityModel;
import com.sankuai.saas.foundation.knb.KNBService;
import com.sankuai.saas.foundation.mrn.ability.IMRNActivity;
import com.sankuai.saas.foundation.mrn.model.MRNJsBundle;
import com.sankuai.saas.foundation.mrn.ui.MRNActivity;
import com.sankuai.saas.foundation.mrn.util.MRNJsonUtils;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Action;
import com.sankuai.saas.framework.route.model.RouteMessage;
import com.sankuai.saas.framework.utils.RouteUtils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import rx.subjects.Subject;

public class MRNActions {

    /**
     * Matches a scheme of lowercase letters, '_' or '-', host mrn and a single query string
     * containing __adjustStack=true anywhere, with no second '?'.
     */
    @Action(uriPattern = "^[a-z_-]+://mrn\\?[^?]*__adjustStack=true[^?]*$", priority = 7)
    public static void routeByOutside(RouteMessage routeMessage, Subject<Integer, Integer> result) {
        MRNJsBundle jsBundle = MRNJsonUtils.generateJsBundle(routeMessage.getUri());
        if (jsBundle == null) {
            result.onNext(6);
            return;
        }
        AppEventService eventService = BundlePlatform.getService(AppEventService.class);
        final AtomicReference<ActivityModel> jsBundleBoundActivityReference =
                new AtomicReference<>();
        eventService.browseActivityStack(activityModel ->
                findMatchingActivity(jsBundleBoundActivityReference, jsBundle, activityModel));
        if (jsBundleBoundActivityReference.get() != null) {
            // Bring the existing page to the top and hand it the new parameters
            BundlePlatform.getService(AppEventService.class).popByFilter(activityModel ->
                    matchesBundle(jsBundle, activityModel));
            broadcastToActivity(routeMessage, jsBundleBoundActivityReference.get());
            result.onNext(1);
        } else {
            routeToMrnActivity(routeMessage, result);
        }
    }

    private static void findMatchingActivity(AtomicReference<ActivityModel> reference,
                                             MRNJsBundle jsBundle, ActivityModel activityModel) {
        // The null check keeps the first matching activity the browse reports; later matches are
        // ignored.
        if (reference.get() == null &&
                TextUtils.equals(activityModel.getActivityId(), jsBundle.toString())) {
            reference.set(activityModel);
        }
    }

    private static Boolean matchesBundle(MRNJsBundle jsBundle, ActivityModel activityModel) {
        return TextUtils.equals(jsBundle.toString(), activityModel.getActivityId());
    }

    private static void broadcastToActivity(RouteMessage routeMessage,
                                            ActivityModel jsBundleBoundActivity) {
        Map parameters =
                CollectionUtils.a(routeMessage.getUri());
        // Each entry of the parameter map is copied into the JSON payload; the cast assumes every
        // key is a String.
        JSONObject jsonObject = new JSONObject();
        for (String k : (Set<String>) parameters.keySet()) {
            jsonObject.put(k, parameters.get(k));
        }
        Activity activity = jsBundleBoundActivity.getActivity();
        // MRN activities receive the payload directly; any other activity gets it through KNB
        // publish, where the "action" put afterwards overwrites any URI parameter of that name.
        if (activity instanceof IMRNActivity) {
            ((IMRNActivity) activity).broadcast(jsonObject);
        } else {
            jsonObject.put("action", "RPCS_PUSH_NOTIFICATION_NAME");
            BundlePlatform.getService(KNBService.class).publish(jsonObject);
        }
    }

    private static void routeToMrnActivity(RouteMessage routeMessage, Subject<Integer, Integer> result) {
        // A false return from startActivity emits 2; true emits 1.
        result.onNext(!RouteUtils.startActivity(routeMessage.getContext(),
                MRNActivity.class, routeMessage, true) ? 2 : 1);
    }
}
