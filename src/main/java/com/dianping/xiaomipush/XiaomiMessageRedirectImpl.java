/*
 * Opens the link carried in a Xiaomi push message when the user taps it. Loading the class runs
 * the static block, which installs the one instance as HWPushDetailActivity.xiaomiRedirect.
 * handleTransitJump then takes the MiPushMessage from the intent, parses its content as JSON and
 * hands the url field to jumpUrl, which falls back to the environment's notification URL.
 */
package com.dianping.xiaomipush;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.dianping.base.push.pushservice.HWPushDetailActivity;
import com.dianping.base.push.pushservice.Push;
import com.dianping.base.push.pushservice.xiaomi.XiaomiRedirectInterface;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONObject;

@Keep
public final class XiaomiMessageRedirectImpl implements XiaomiRedirectInterface {

    static {
        HWPushDetailActivity.xiaomiRedirect = new XiaomiMessageRedirectImpl();
    }

    private XiaomiMessageRedirectImpl() {
        // Only to init
    }

    private void jumpUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            url = Push.pushEnvironment.getNotificationUrl();
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is needed because the context need not be an Activity, and setPackage limits
        // the view intent to this app's own activities.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    @Override
    public void handleTransitJump(Context context, Intent intent) {
        if (context != null && intent != null) {
            MiPushMessage miPushMessage = (MiPushMessage) intent.getSerializableExtra("key_message");

            if (miPushMessage != null) {
                JSONObject content;
                try {
                    content = new JSONObject(miPushMessage.getContent());
                } catch (Throwable e) {
                    return;
                }

                // optString returns an empty string when url is missing, so such messages use the
                // default URL; content that fails to parse returns above with no jump.
                jumpUrl(context, content.optString("url"));
            }
        }
    }

}
