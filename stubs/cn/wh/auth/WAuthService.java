// Stand-in for the network identity authentication SDK, a sign-in service: it hands the request to the identity app, which answers the calling activity with a new intent.
package cn.wh.auth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import cn.wh.auth.bean.WParams;

public class WAuthService {
    /** The identity app that holds the user's network identity credential. */
    public static final String APP_PACKAGE = "cn.cyberIdentity.certification";

    private final Activity activity;
    private final WParams params;

    public WAuthService(Activity activity, WParams params) {
        this.activity = activity;
        this.params = params;
    }

    /** Opens the identity app with the request; without the app nothing is asked. */
    public void getAuthFromIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(APP_PACKAGE);
        intent.putExtra("orgId", params.getOrgId());
        intent.putExtra("appId", params.getAppId());
        intent.putExtra("bizSeq", params.getBizSeq());
        intent.putExtra("type", params.getType());
        intent.putExtra("packageName", activity.getPackageName());
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("WAuthService", "identity app not installed", e);
        }
    }
}
