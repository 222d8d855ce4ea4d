package com.sankuai.meituan.mtlive.core;

import android.content.Context;

import java.util.Map;

/**
 * A live engine selector, loaded by class name from the live player library (MTLiveEngineEx's
 * engineSelectorClasses); it preloads the engines' native libraries.
 */
public abstract class EngineSelector {

    public interface IPreloadCallback {
        void onPreloadFailed();

        void onPreloadCompleted();
    }

    public abstract void preloadSo(Context context, IPreloadCallback callback);

    public abstract void initData();

    public abstract Object getData();

    public abstract boolean isTxEngineReady();

    public abstract void preCheckEngineReady(Context context, int engineType);

    public abstract Map<String, String> getConfigMap();
}
