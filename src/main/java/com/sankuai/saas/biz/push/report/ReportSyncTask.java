/*
 * Data sync task registered with flag 12 under push_report. It calls ReportManager.sync, which
 * does nothing, then emits 100 on the subject and completes it.
 */
package com.sankuai.saas.biz.push.report;

import androidx.annotation.NonNull;

import com.sankuai.saas.foundation.sync.task.DataSync;
import com.sankuai.saas.foundation.sync.task.IDataSyncTask;

import rx.subjects.Subject;

@DataSync(flag = 12, name = "push_report")
public class ReportSyncTask implements IDataSyncTask {
    @Override
    public void execute(@NonNull Subject<Integer, Integer> subject) {
        ReportManager.getInstance().sync();
        subject.onNext(100);
        subject.onCompleted();
    }
}
