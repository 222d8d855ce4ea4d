/*
 * Default bundle that wraps one BundleInfo and drives an optional BundleActivator. The constructor
 * loads the activator class named in the info by reflection. start and stop then forward to
 * startBundle and stopBundle while tracking the state value. A bundle whose activator class cannot
 * be found still starts and stops, just without an activator.
 */
package com.sankuai.saas.framework.bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.framework.bundle.enumeration.BundleState;
import com.sankuai.saas.framework.bundle.model.BundleInfo;
import com.sankuai.saas.framework.utils.BundleLog;
import com.sankuai.saas.framework.utils.Preconditions;

public final class DefaultBundle implements IBundle {
    private static final String TAG = "DefaultBundle";

    @NonNull
    private final BundleInfo info;
    @Nullable
    private final BundleActivator activator;
    /**
     * Starts at 0, which is none of the BundleState values, so a fresh bundle passes the start
     * guard.
     */
    private int state;

    public DefaultBundle(@NonNull BundleInfo info) {
        this.info = info;
        this.activator = createActivator(info);
    }

    /**
     * create bundle activator instance
     */
    @Nullable
    private BundleActivator createActivator(@NonNull BundleInfo info) {
        Class<?> clz = null;
        try {
            // class for name
            clz = Class.forName(info.getActivatorClz());
        } catch (Exception e) {
            BundleLog.logException(TAG, "load bundle activator clz fail, bundle name is " + info.getName(), e);
        }

        // A class that fails to load is logged and yields no activator, instead of failing the
        // bundle.
        if (clz == null) {
            return null;
        }

        // check bundle activator clz
        Preconditions.checkArgumentWithMessage(BundleActivator.class.isAssignableFrom(clz), "the bundle activator clz must be BundleActivator's sub class");

        Object obj = null;
        try {
            obj = clz.newInstance();
        } catch (Exception e) {
            BundleLog.logException(TAG, "plz check bundle activator's construct access permission, bundle name is " + info.getName(), e);
        }

        // check instance
        Preconditions.checkArgumentWithMessage(obj instanceof BundleActivator, "the bundle activator clz must be BundleActivator's sub class");

        // create bundle activator
        return BundleActivator.class.cast(obj);
    }

    @Override
    public void start() {
        // The guard lets start run from the initial state or after stop, and ignores calls made
        // while starting or running.
        if (state != BundleState.STARTING && state != BundleState.RUNNING) {
            // start
            state = BundleState.STARTING;

            if (activator != null) {
                activator.startBundle(info.getExtra());
            }

            // bundle state is running
            state = BundleState.RUNNING;
        }
    }

    @Override
    public void stop() {
        // Set before stopBundle whatever the current state, so stop runs even on a bundle that was
        // never started.
        state = BundleState.TERMINAL;

        if (activator != null) {
            activator.stopBundle();
        }
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    @NonNull
    public String name() {
        return info.getName();
    }

    @NonNull
    @Override
    public String version() {
        return info.getVersion();
    }
}
