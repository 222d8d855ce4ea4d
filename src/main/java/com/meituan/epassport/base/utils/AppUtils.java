/*
 * Opens the dialer prefilled with a phone number and turns failures into toast messages.
 */
package com.meituan.epassport.base.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.meituan.epassport.base.R;

public class AppUtils {

    private static final String TAG = "AppUtils";

    /***
     * 根据电话号码打开拨号界面
     */
    public static void callPhone(Context context, String phone) {
        // A null context returns without feedback, since there is nothing to start an activity or
        // show a toast from.
        if (context == null) {
            return;
        }

        try {
            //  用intent启动拨打电话
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL only shows the number in the dialer; the user still places the call.
            intent.setData(Uri.parse("tel:" + phone));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app handles the dial intent here; any other throwable gets the generic
            // unknown-error toast instead.
            Log.e(TAG, "Can't find " + Intent.ACTION_DIAL);
            ToastUtil.showToastSafely(context, context.getString(R.string.epassport_not_dial));
        } catch (Throwable throwable) {
            Log.e(TAG, throwable.toString());
            ToastUtil.showToastSafely(context, context.getString(R.string.epassport_unknown_error));
        }
    }
}
