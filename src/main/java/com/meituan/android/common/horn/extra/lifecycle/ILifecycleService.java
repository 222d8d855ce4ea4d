/*
 * Contract for attaching one lifecycle listener to an Android Application instance.
 */
package com.meituan.android.common.horn.extra.lifecycle;

import android.app.Application;

import androidx.annotation.NonNull;

/**
 * 生命周期注册
 */
public interface ILifecycleService {

    void register(@NonNull Application app, @NonNull ILifecycleListener lifecycle);

}
