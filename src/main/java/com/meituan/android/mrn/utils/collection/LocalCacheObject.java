/*
 * Base for a lazily loaded cached value that expires by age or when an activity stops.
 * ensureLoaded runs onLoad once, and refreshIfStale calls onExpire once cacheDuration has passed
 * since the last expiry. A still-fresh object joins a shared static set, and while that set is
 * non-empty one lifecycle callback stays on the Application, expiring every member when any
 * activity stops. init must run first for registration to take effect.
 */
package com.meituan.android.mrn.utils.collection;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class LocalCacheObject {
    /**
     * In milliseconds, as refresh compares it with differences of System.currentTimeMillis.
     */
    public static final int DEFAULT_TIMEOUT = 400;

    private static boolean initialized = false;

    /**
     * Objects waiting for the next activity stop; null until init runs, which makes registerObject
     * and unregisterObject return at once.
     */
    private static Set<LocalCacheObject> activeObjects = null;

    private static WeakReference<Application> applicationRef = null;

    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks = null;

    private static synchronized void registerObject(LocalCacheObject object) {
        if (activeObjects == null || object == null) {
            return;
        }
        try {
            // The callback is attached only when the set goes from empty to non-empty; any
            // exception here, such as from a cleared application reference, is swallowed.
            if (activeObjects.size() <= 0) {
                applicationRef.get().registerActivityLifecycleCallbacks(lifecycleCallbacks);
            }
            activeObjects.add(object);
        } catch (Throwable ignored) {
        }
    }

    private static synchronized void unregisterObject(LocalCacheObject object) {
        if (activeObjects == null || object == null) {
            return;
        }
        try {
            activeObjects.remove(object);
            // Detaches the callback when the last object leaves.
            if (activeObjects.size() <= 0) {
                applicationRef.get().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }
        } catch (Throwable ignored) {
        }
    }

    protected boolean loaded = false;
    protected int cacheDuration = DEFAULT_TIMEOUT;
    /**
     * Starts at -1, so the first refreshIfStale finds the object stale and calls onExpire.
     */
    protected long lastRefreshTime = -1;
    /**
     * Set by register and cleared on expiry, so registerObject is called once per fresh period.
     */
    protected boolean registered = false;

    public LocalCacheObject() {
        this(DEFAULT_TIMEOUT);
    }

    public LocalCacheObject(int cacheDuration) {
        this.cacheDuration = cacheDuration;
    }

    protected abstract void onLoad();
    protected abstract void onExpire();

    public int getCacheDuration() {
        return this.cacheDuration;
    }

    public void setCacheDuration(int cacheDuration) {
        // Negative values become 0, which makes every refreshIfStale call expire the object.
        this.cacheDuration = cacheDuration < 0 ? 0 : cacheDuration;
    }

    private void register() {
        if (!this.registered) {
            LocalCacheObject.registerObject(this);
            this.registered = true;
        }
    }

    private void refresh(boolean fromActivityLifecycleCallbacks) {
        // Fast path without the lock: still fresh, so wait for the next activity stop. Example
        // with duration 400: expired at t=1000, a call at t=1200 registers, a call at t=1500
        // expires again.
        if (!fromActivityLifecycleCallbacks
                && System.currentTimeMillis() - this.lastRefreshTime < this.cacheDuration) {
            this.register();
            return;
        }
        synchronized (this) {
            final long timestamp = System.currentTimeMillis();
            // Re-checked under the lock so two threads that both saw a stale value call onExpire
            // only once.
            if (fromActivityLifecycleCallbacks || timestamp - this.lastRefreshTime >= this.cacheDuration) {
                this.onExpire();
                this.lastRefreshTime = timestamp;
                if (this.registered) {
                    this.registered = false;
                    // The callback has already taken this object out of activeObjects, so
                    // there is nothing to remove here.
                    if (!fromActivityLifecycleCallbacks) {
                        LocalCacheObject.unregisterObject(this);
                    }
                }
            } else {
                this.register();
            }
        }
    }

    protected void refreshIfStale() {
        this.refresh(false);
    }

    /**
     * Double-checked so onLoad runs once even when several threads arrive together.
     */
    protected void ensureLoaded() {
        if (this.loaded) {
            return;
        }
        synchronized (this) {
            if (this.loaded) {
                return;
            }
            this.onLoad();
            this.loaded = true;
        }
    }

    protected static void init(Context context) {
        // Does nothing unless the application context is an Application, so a later call can still
        // initialize.
        if (initialized || context == null || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        synchronized (LocalCacheObject.class) {
            if (initialized) {
                return;
            }
            initialized = true;
            activeObjects = new HashSet<>();
            applicationRef = new WeakReference<>((Application) context.getApplicationContext());
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    try {
                        // Detaches, then snapshots and clears the set under the class lock, so
                        // objects may re-register while the snapshot is expired; refresh(true)
                        // expires each regardless of age.
                        applicationRef.get().unregisterActivityLifecycleCallbacks(this);
                        Set<LocalCacheObject> objects;
                        synchronized (LocalCacheObject.class) {
                            if (activeObjects.size() <= 0) {
                                return;
                            }
                            objects = new HashSet<>(activeObjects);
                            activeObjects.clear();
                        }
                        Iterator<LocalCacheObject> it = objects.iterator();
                        LocalCacheObject object = null;
                        while (it.hasNext()) {
                            object = it.next();
                            object.refresh(true);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            };
        }
    }
}
