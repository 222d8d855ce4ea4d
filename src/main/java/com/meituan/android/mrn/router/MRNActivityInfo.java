/*
 * Captures a snapshot of one Activity for the router: an identity string from its hashCode, its
 * intent data string and, for MRNBaseActivity instances, the bundle, entry and component names and
 * root tag read from its delegate. All values are fixed at construction; only the Activity itself
 * is held, weakly, and can be fetched later. toJson and toWritableMap expose the same seven keys,
 * and equality compares the id alone.
 */
package com.meituan.android.mrn.router;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.meituan.android.mrn.container.MRNBaseActivity;
import com.meituan.android.mrn.container.MRNSceneCompatDelegate;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class MRNActivityInfo {
    /**
     * Activity标识
     *
     * @see {@link Activity#hashCode()}计算的值
     */
    public final String id;

    /**
     * {@link Intent#getDataString()}
     */
    public final String url;

    /**
     * MRNBundle ID</br>
     * 对应urlParam: "mrn_biz"
     */
    public final String biz;

    /**
     * 入口组件模块名 </br>
     * 对应urlParam: "mrn_entry"
     */
    public final String entry;

    /**
     * 当前页面组件模块名 </br>
     * 对应urlParam: "mrn_component"
     */
    public final String component;

    /**
     * mrn的root view的tag
     */
    public final int rootTag;

    public final boolean isMrn;

    /**
     * Weak, so a cached info does not keep a finished Activity alive; it is null only when the
     * info was built from a null Activity.
     */
    private final WeakReference<Activity> activityRef;

    public MRNActivityInfo(final Activity activity) {
        // A null Activity yields an empty info: every string null, isMrn false, rootTag -1, and
        // getActivity returns null.
        if (activity == null) {
            activityRef = null;
            id = null;
            url = null;
            biz = null;
            entry = null;
            component = null;
            isMrn = false;
            rootTag = -1;
            return;
        }

        activityRef = new WeakReference<>(activity);

        // Two infos built from the same Activity get the same id, which equals and
        // MRNActivityInfoManager.finishAbove rely on.
        id = String.valueOf(activity.hashCode());
        isMrn = activity instanceof MRNBaseActivity;

        Intent intent = activity.getIntent();
        // The full data string, query included, is kept; MRNActivityInfoManager compares it
        // against requested URLs.
        String urlString = (intent == null) ? null : intent.getDataString();

        String biz = null;
        String entry = null;
        String component = null;
        // These defaults stay for non-MRN activities and for an MRN activity whose delegate or
        // MRNURL is null; rootTag needs only the delegate.
        int rootTag = -1;

        if (isMrn) {
            MRNSceneCompatDelegate delegate = ((MRNBaseActivity) activity).getMRNDelegate();
            if (delegate != null) {
                MRNURL mrnUrl = delegate.getMRNURL();
                if (mrnUrl != null) {
                    biz = mrnUrl.getBizName();
                    entry = mrnUrl.getEntryName();
                    component = mrnUrl.getComponentName();
                }

                rootTag = delegate.getRootTag();
            }
        }

        this.url = urlString;
        this.biz = biz;
        this.entry = entry;
        this.component = component;
        this.rootTag = rootTag;
    }

    public Activity getActivity() {
        if (activityRef == null) return null;

        // Null once the Activity has been garbage collected.
        return activityRef.get();
    }

    /**
     * Android's JSONObject.put removes the key when the value is null, so null fields are absent
     * from the JSON rather than present as null.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("id", id);
            json.put("type", isMrn ? "MRN" : "native");
            json.put("url", url);
            json.put("biz", biz);
            json.put("entry", entry);
            json.put("component", component);
            json.put("rootTag", rootTag);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public WritableMap toWritableMap() {
        WritableMap map = Arguments.createMap();

        map.putString("id", id);
        map.putString("type", isMrn ? "MRN" : "native");
        map.putString("url", url);
        map.putString("biz", biz);
        map.putString("entry", entry);
        map.putString("component", component);
        map.putInt("rootTag", rootTag);

        return map;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;

        if (obj instanceof MRNActivityInfo) {
            // Only the id is compared, so two snapshots of one Activity taken at different times
            // are equal even if their other fields differ.
            return TextUtils.equals(id, ((MRNActivityInfo) obj).id);
        }

        return false;
    }
}
