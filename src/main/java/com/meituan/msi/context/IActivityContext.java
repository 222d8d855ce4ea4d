/*
 * Gives API code its host Activity, its Context and its lifecycle state, and starts activities
 * whose results come back through a callback.
 */
package com.meituan.msi.context;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;

/**
 * @Description 用于获取activity
 */
public interface IActivityContext {

    Activity getActivity();

    Context getContext();

    //页面生命周期状态
    Lifecycle.State getLifecycleState();

    void startActivityForResult(int requestCode, Intent intent, IActivityResultCallBack callBack);
}
