package com.meituan.android.yoda.config.launch;

import androidx.annotation.Nullable;

import com.meituan.android.yoda.interfaces.IEventParamCallback;

/**
 * Where the verification pages open: mode 0 in their own activity, 1 over a container view of the
 * caller's page, 2 inside it; the watcher hears each page's state.
 */
public interface ILaunchConfig {
    int getMode();

    int getContainerId();

    @Nullable
    IEventParamCallback<Integer> getWatcher();

    class DefaultLaunchConfig implements ILaunchConfig {
        protected int mode = 0;
        protected int containerId = -1;
        @Nullable
        protected IEventParamCallback<Integer> watcher;

        @Override
        public int getMode() {
            return mode;
        }

        @Override
        public int getContainerId() {
            return containerId;
        }

        @Nullable
        @Override
        public IEventParamCallback<Integer> getWatcher() {
            return watcher;
        }
    }
}
