/*
 * Declares an engine's life: setup with a context and licences, init with a callback, a readiness
 * check, and destroy.
 */
package com.sankuai.meituan.mtlive.core;

import android.content.Context;

public interface ILiveEngine {

    interface InitCallback {
        void onSuccess();

        void onFailure();
    }

    void setup(Context context, LiveInitProvider initProvider);

    boolean init(InitCallback callback);

    boolean isEngineReady();

    void destroy();
}
