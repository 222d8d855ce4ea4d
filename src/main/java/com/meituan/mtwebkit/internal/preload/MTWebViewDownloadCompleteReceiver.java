/*
 * Starts a preload once a component download has finished. Each broadcast hands a check to the
 * shared executor, which preloads only if the local package is now available, and the receiver
 * then unregisters itself. It is only registered when a preload request found no local package.
 */
package com.meituan.mtwebkit.internal.preload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meituan.mtwebkit.MTWebViewFactory;
import com.meituan.mtwebkit.internal.AndroidReflectHelper;
import com.meituan.mtwebkit.internal.LogUtil;
import com.meituan.mtwebkit.internal.MTWebViewExecutors;
import com.meituan.mtwebkit.internal.MTWebViewManager;

/**
 * Description:
 * 组件下载完成广播接收器，用于下载完成后主动发起预加载 <br/>
 */
final class MTWebViewDownloadCompleteReceiver extends BroadcastReceiver {
    private static final String TAG = "MTWebViewDownloadCompleteReceiver";

    public MTWebViewDownloadCompleteReceiver() {
    }

    public void onReceive(Context context, Intent intent) {
        // The availability check and the preload run on the executor, not on the thread that
        // delivers the broadcast.
        MTWebViewExecutors.getInstance().submit(new Runnable() {
            public void run() {
                if (MTWebViewManager.isLocalPackageAvailable()) {
                    LogUtil.log(TAG, "广播接收到本地包下载成功且符合预加载条件, 进行预加载");
                    // Uses the fixed opportunity value 2 rather than one passed in by a caller.
                    MTWebViewFactory.preload(2);
                }
            }
        });

        //监听到广播后移除注册
        AndroidReflectHelper.getCurrentApplication().unregisterReceiver(this);
    }
}
