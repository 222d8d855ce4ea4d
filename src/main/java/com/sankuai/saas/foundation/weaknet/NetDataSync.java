/*
 * Data-sync task, flag 12, that starts a background network sync when executed and reports itself
 * finished at once.
 */
package com.sankuai.saas.foundation.weaknet;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.sankuai.saas.foundation.sync.task.DataSync;
import com.sankuai.saas.foundation.sync.task.IDataSyncTask;
import com.sankuai.saas.foundation.weaknet.utils.NetSyncUtils;
import com.sankuai.saas.framework.BundlePlatform;

import rx.Observable;
import rx.subjects.Subject;

@Keep
@DataSync(flag = 12, name = "net_sync")
public class NetDataSync implements IDataSyncTask {
    @Override
    public void execute(@NonNull Subject<Integer, Integer> subject) {
        NetSyncUtils.localLog("trigger", "execute");
        // Errors are swallowed by resuming with an empty stream, and the sync is not awaited.
        BundlePlatform.getService(NetSyncService.class)
                .doSync(false)
                .onErrorResumeNext(Observable.empty())
                .subscribe();
        // Progress 100 and completion are sent before the sync finishes.
        subject.onNext(100);
        subject.onCompleted();
    }
}
