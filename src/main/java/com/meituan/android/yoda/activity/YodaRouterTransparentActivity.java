/*
 * Turns a verification link into a started verification, and its outcome into a broadcast.
 * onCreate takes the requestCode query parameter and answers a missing one at once with errorCode
 * -2. Otherwise it starts the verification with a listener whose three callbacks each build a
 * result intent. sendResult is the single exit for all four outcomes: it limits the broadcast to
 * this app and closes the page.
 */
package com.meituan.android.yoda.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.monitor.log.LogTracker;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.YodaSchemeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The invisible page that a verification link (yoda:...v2/verify?requestCode=...) opens: it
 * starts the verification of the request code over itself and, when it ends, broadcasts the
 * outcome to YodaSchemeUtil's receiver (errorCode 1 with responseCode, 0 cancelled, -1 with
 * e_code and e_msg), which hands it to the listeners added here; then it closes.
 */
public class YodaRouterTransparentActivity extends FragmentActivity {
    private static final String TAG = "YodaRouterTransparent";
    /**
     * Listeners are held weakly, so one that nothing else references may be collected and then
     * shows up in getListeners as a reference whose get() is null; all three accessors synchronize
     * on the class.
     */
    private static final List<WeakReference<YodaResponseListener>> LISTENERS = new ArrayList<>();

    public static synchronized void addListener(YodaResponseListener listener) {
        LISTENERS.add(new WeakReference<>(listener));
    }

    public static synchronized List<WeakReference<YodaResponseListener>> getListeners() {
        // Returns a copy, so a receiver can walk the listeners while others add or clear them.
        return new ArrayList<>(LISTENERS);
    }

    public static synchronized void clearListeners() {
        LISTENERS.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity, after a configuration change or a process restore, does not start
        // the verification a second time.
        if (savedInstanceState != null) {
            return;
        }
        Uri uri = getIntent().getData();
        // For a link ending in ?requestCode=abc the code is "abc"; a missing link or parameter
        // gives null, which is then answered with -2.
        String requestCode = uri == null ? null : uri.getQueryParameter("requestCode");
        LogTracker.log(TAG, "onCreate, requestCode: " + requestCode, true);
        if (TextUtils.isEmpty(requestCode)) {
            sendResult(new Intent(YodaSchemeUtil.RESULT_ACTION).putExtra("errorCode", -2));
            return;
        }
        YodaConfirm.getInstance(this, new YodaResponseListener() {
            @Override
            public void onYodaResponse(String code, String response) {
                sendResult(new Intent(YodaSchemeUtil.RESULT_ACTION).putExtra("errorCode", 1)
                        .putExtra("responseCode", response));
            }

            @Override
            public void onCancel(String code) {
                sendResult(new Intent(YodaSchemeUtil.RESULT_ACTION).putExtra("errorCode", 0));
            }

            @Override
            public void onError(String code, Error error) {
                sendResult(new Intent(YodaSchemeUtil.RESULT_ACTION).putExtra("errorCode", -1)
                        .putExtra("e_code", error == null ? -1 : error.code)
                        .putExtra("e_msg", error == null ? null : error.message));
            }
        }).startConfirm(requestCode);
    }

    private void sendResult(Intent result) {
        // Restricting the broadcast to this app's package keeps other apps from receiving the
        // outcome.
        result.setPackage(getPackageName());
        sendBroadcast(result);
        // The page closes as soon as the outcome is sent.
        finish();
    }
}
