/*
 * Supplies the RxJava schedulers for UI-thread and IO work; neither may be null.
 */
package com.meituan.epassport.base;

import androidx.annotation.NonNull;

import rx.Scheduler;

public interface BaseSchedulerProvider {

    @NonNull
    Scheduler getUiScheduler();

    @NonNull
    Scheduler getIoScheduler();

}
