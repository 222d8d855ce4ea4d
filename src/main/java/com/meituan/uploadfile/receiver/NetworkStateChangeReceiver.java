/*
 * Reacts to a broadcast by posting work to FakeMainThread rather than doing it inside onReceive.
 * The posted task makes two uploadFile calls on one UploadHelper shared by this receiver, first
 * with true and then with false as the second argument. Any exception from that work is reported
 * through BabelUtil with code 301 instead of escaping.
 */
package com.meituan.uploadfile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.meituan.uploadfile.tools.UploadHelper;
import com.meituan.uploadfile.utils.BabelUtil;
import com.meituan.uploadfile.utils.FakeMainThread;
import com.meituan.uploadfile.utils.LogS3;

/**
 * @ClassName:NetworkStateChangeReceiver
 */
public class NetworkStateChangeReceiver extends BroadcastReceiver {

    private final UploadHelper uploadHelper = new UploadHelper();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        FakeMainThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    LogS3.debug("perform:onReceive:run");
                    // An intent without extras leaves b null, so the next line throws and both
                    // uploads are skipped through the catch; likewise a throw from the first
                    // upload skips the second.
                    Bundle b = intent.getExtras();
                    NetworkInfo network = (NetworkInfo) b.get(ConnectivityManager.EXTRA_NETWORK_INFO);
                    uploadHelper.uploadFile(context, true, false);
                    uploadHelper.uploadFile(context, false, false);
                } catch (Exception e) {
                    BabelUtil.reportLog(301, "onReceive async", e.getLocalizedMessage());
                }
            }
        });
    }
}
