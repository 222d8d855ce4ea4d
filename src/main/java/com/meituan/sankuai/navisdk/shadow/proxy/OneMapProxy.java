/*
 * Starts navigation in the unified map page by two routes. openNaviUniMapOnPluginLoadedSuccess
 * builds an Intent whose data URI selects the page through the pagetype and mapsource query
 * parameters. It attaches the navigation parameters as JSON under START_NAVI_PARAMS and starts the
 * Intent from the given Activity. startUnityNavigation sends the same JSON under the same key
 * through UnityMapNaviModuleManager instead. getComponentId reads an ID from a UnityNaviFragment
 * and returns null on a null fragment or an exception.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.meituan.sankuai.map.unity.base.UnityMapNaviModuleManager;
import com.meituan.sankuai.navisdk.place.UnityNaviFragment;
import com.meituan.sankuai.navisdk.shadow.api.ApiClass;
import com.meituan.sankuai.navisdk.shadow.api.IActionResultListener;
import com.meituan.sankuai.navisdk.shadow.util.LogUtils;

import java.util.HashMap;

@Keep
public class OneMapProxy {

    private static final String TAG = "OneMapProxy";

    public static final String MODULE_NAVIGATION = "navigation";
    public static final String GROUP_NAVIGATION = "navigation";

    public static void openNaviUniMapOnPluginLoadedSuccess(Activity activity, ApiClass.StartNaviParams params,
                                                           IActionResultListener listener) {
        try {
            Intent intent = new Intent();
            // Both helpers change the passed Intent in place and return nothing, so they must run
            // before startActivity.
            modifyUniMapNavi(intent);
            modifyStarParamsIntentTag(params, intent);
            // No component or action is set, so the target is resolved from the data URI alone.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            if (listener != null) {
                // Success is reported once startActivity returns, not when the map page actually
                // opens.
                listener.onSuccess();
            }
        } catch (Throwable e) {
            // Any Throwable ends here, including ActivityNotFoundException when nothing handles
            // the URI; the listener gets the message, which can be null.
            if (listener != null) {
                listener.onFailure(e.getMessage());
            }
            AppProxy.codeLogE(OneMapProxy.class, "openNaviUniMapOnPluginLoadedSuccess", e.toString());
        }

    }

    public static void modifyUniMapNavi(Intent room) {
        room.setData(Uri.parse("iapp://www.app.example/mapchannel").buildUpon()
                .appendQueryParameter("pagetype", "navigationnavigation")
                .appendQueryParameter("mapsource", "danchenavi").build());
    }

    public static void modifyStarParamsIntentTag(ApiClass.StartNaviParams params, Intent roo) {
        // Gson serializes the params object's fields reflectively, so renaming a field in
        // StartNaviParams changes the JSON the map page receives, unless the field is annotated.
        String naviParamsJson = new Gson().toJson(params);
        LogUtils.e(TAG, "naviParamsJson:" + naviParamsJson);

        LoganProxy.w("Shadow-MtNavi-OneMapProxy startNavi() called with: naviParamsJson = [" + naviParamsJson + "]", 3);
        roo.putExtra("START_NAVI_PARAMS", naviParamsJson);
    }

    public static String getComponentId(UnityNaviFragment fragment) {
        if (fragment == null) {
            LoganProxy.w("Shadow-MtNavi-OneMapProxy getComponentId() called with null fragment ", 3);
            AppProxy.codeLogE(OneMapProxy.class, "getComponentId", "null fragment");
            return null;
        }
        try {
            // Caught exceptions are logged and turned into null, the same result as a null
            // fragment.
            return fragment.getComponentId();
        } catch (Exception e) {
            LoganProxy.w("Shadow-MtNavi-OneMapProxy getComponentId() called with exception: " + e.getMessage(), 3);
            AppProxy.codeLogE(OneMapProxy.class, "getComponentId", e.toString());
            return null;
        }
    }

    public static boolean startUnityNavigation(Context context, ApiClass.StartNaviParams naviParams) {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            String naviParamsJson = new Gson().toJson(naviParams);
            params.put("START_NAVI_PARAMS", naviParamsJson);
            LoganProxy.w("Shadow-MtNavi-OneMapProxy startUnityNavigation() called with: START_NAVI_PARAMS = [" + naviParamsJson + "]", 3);
            // Unlike the intent route, this URI carries its query parameters inline and uses a
            // different mapsource value.
            Uri uri = Uri.parse("iapp://www.app.example/mapchannel?mapsource=mtnavi&pagetype=navigationnavigation");
            UnityMapNaviModuleManager.getInstance().navigateForNative(context, uri, params);
            // True means only that navigateForNative returned without throwing.
            return true;
        } catch (Throwable e) {
            AppProxy.codeLogE(OneMapProxy.class, "startUnityNavigation", e.toString());
        }
        return false;
    }
}
