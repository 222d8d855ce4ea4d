/*
 * Describes the activity stack for each message: every activity the app event service visits
 * becomes an entry with its id, plus its JS bundle version when it implements IMRNActivity. There
 * is no static part, so collectStatic returns null.
 */
package com.sankuai.saas.foundation.log.environment;

import android.app.Activity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.foundation.appevent.model.ActivityModel;
import com.sankuai.saas.foundation.log.Message;
import com.sankuai.saas.foundation.mrn.ability.IMRNActivity;
import com.sankuai.saas.framework.BundlePlatform;

public class DynamicContainerEnvironmentCollector implements EnvironmentCollector {

    @Override
    public JSONObject collectDynamic(Message msg) {
        JSONObject activityJO = new JSONObject();
        JSONArray activityJA = new JSONArray();
        // The array is read right after browseActivityStack returns, so only entries added during
        // that call are included, in visit order; an empty stack still gives an empty
        // activityStack array.
        BundlePlatform.getService(AppEventService.class).browseActivityStack((ActivityModel activityModel) -> {
            JSONObject actJO = new JSONObject();
            actJO.put("activityId", activityModel.getActivityId());
            Activity activity = activityModel.getActivity();
            if (activity instanceof IMRNActivity) {
                IMRNActivity rn = (IMRNActivity) activity;
                actJO.put("version", rn.getMRNJsBundleVersion());
            }
            activityJA.add(actJO);
        });
        activityJO.put("activityStack", activityJA);
        return activityJO;
    }

    @Override
    public JSONObject collectStatic() {
        return null;
    }

}
