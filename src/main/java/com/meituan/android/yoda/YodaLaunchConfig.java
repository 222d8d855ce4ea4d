/*
 * Builds a launch config through chained calls. Each bind method records a mode, the target view's
 * id and an optional watcher, and reset returns to mode 0 with no container.
 */
package com.meituan.android.yoda;

import android.view.View;

import androidx.annotation.Nullable;

import com.meituan.android.yoda.config.launch.ILaunchConfig;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.util.ViewUtil;

/**
 * ILaunchConfig 的实现类.
 * 便于链式调用
 */
public final class YodaLaunchConfig extends ILaunchConfig.DefaultLaunchConfig {

    /**
     * Mode 2 binds into the container. The id is read after ViewUtil.ensureViewId runs, so it
     * reflects whatever that call sets.
     */
    public YodaLaunchConfig bindToContainer(View container, @Nullable IEventParamCallback<Integer> watcher) {
        mode = 2;
        ViewUtil.ensureViewId(container);
        containerId = container.getId();
        this.watcher = watcher;
        return this;
    }

    public YodaLaunchConfig reset() {
        mode = 0;
        // -1 is the value used here for no bound container.
        containerId = -1;
        watcher = null;
        return this;
    }

    /**
     * Same steps as bindToContainer but with mode 1; whichever bind call comes last overwrites the
     * earlier one.
     */
    public YodaLaunchConfig bindToOverlay(View container, @Nullable IEventParamCallback<Integer> watcher) {
        mode = 1;
        ViewUtil.ensureViewId(container);
        containerId = container.getId();
        this.watcher = watcher;
        return this;
    }

    private YodaLaunchConfig() {
    }

    public static YodaLaunchConfig create() {
        return new YodaLaunchConfig();
    }

    /**
     * Drops only the watcher and leaves mode and containerId in place, unlike reset.
     */
    public void clearWatcher() {
        watcher = null;
    }
}
