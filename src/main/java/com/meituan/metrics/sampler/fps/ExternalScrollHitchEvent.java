/*
 * Wraps a scroll hitch value supplied from outside the native sampler into a reportable event,
 * under the same metric key that ScrollHitchEvent reports. All tagging happens once, in the
 * constructor, in this order: optional React Native page identity, the caller's extras, then
 * techStack and pageName, then any pending touch info. convertToJson writes only the type, value
 * and page fields; the tags map is filled but is not written by it.
 */
package com.meituan.metrics.sampler.fps;

import com.meituan.metrics.config.MetricsRemoteConfigManager;
import com.meituan.metrics.model.AbstractEvent;
import com.meituan.metrics.view.event.ViewMotionEventModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExternalScrollHitchEvent extends AbstractEvent {
    float value;

    String pageNickname;

    String pageBundle;

    String pageName;

    String techStack;

    Map<String, Object> extras2;

    public ExternalScrollHitchEvent(float value, String pageName, String techStack, Map<String, Object> extras) {
        this.value = value;
        this.pageName = pageName;
        this.techStack = techStack;
        this.extras2 = extras;
        if (tags == null) {
            tags = new HashMap<>();
        }
        // This runs only when the remote switch is on and extras exist. If biz "a", entry_name "b"
        // and component_name "c" are all Strings, the nickname is "rn|a|b|c" and the bundle is
        // "rn_a_b". If any of them is missing or not a String, both stay null but are still put as
        // tags.
        if (MetricsRemoteConfigManager.getInstance().isRnPageInfoEnabled() && extras2 != null) {
            Object biz = extras2.get("biz");
            Object entry = extras2.get("entry_name");
            Object component = extras2.get("component_name");
            if (component instanceof String && biz instanceof String && entry instanceof String) {
                pageNickname = "rn|" + biz + "|" + entry + "|" + component;
                pageBundle = "rn_" + biz + "_" + entry;
            }
            tags.put("pageNickname", pageNickname);
            tags.put("pageBundle", pageBundle);
            tags.put("gatherSource", "js");
        }
        // Extras go in after the RN tags, so an extras key such as pageBundle replaces the
        // computed one. techStack and pageName are put afterwards, so they always win over extras.
        if (extras2 != null) {
            tags.putAll(extras2);
        }
        tags.put("techStack", this.techStack);
        tags.put("pageName", this.pageName);
        // Touch info is attached only if it is non-empty, and the shared model is cleared right
        // after so the same touches are not attached to a later event.
        if (MetricsRemoteConfigManager.getInstance().isTouchInfoEnabled()) {
            JSONArray array = ViewMotionEventModel.getInstance().getTouchInfo();
            if (array != null && array.length() > 0) {
                tags.put("touchInfo", array);
                ViewMotionEventModel.getInstance().clear();
            }
        }
    }

    @Override
    protected void convertToJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("type", getType());
        jsonObject.put("value", getValue());
        jsonObject.put("pageName", pageName);
        jsonObject.put("pageBundle", pageBundle);
        jsonObject.put("techStack", techStack);
        jsonObject.put("pageNickname", pageNickname);
    }

    @Override
    public String getMetricKey() {
        // ScrollHitchEvent reports under this same string, so both kinds of event land in one
        // metric.
        return "mobile.fps.scroll.avg.v2.n";
    }

    @Override
    public String getType() {
        return "mobile.fps.scroll.avg.v2.n";
    }

    @Override
    public double getValue() {
        return value;
    }

    @Override
    public String getPageName() {
        return pageName;
    }

}
