/*
 * Keeps one bridge container per type and container id in a process-wide bounded cache, so
 * repeated lookups reuse the same object and its event publisher. getOrCreate builds and caches a
 * container on first use, then binds it to the caller's activity through a weak reference. Each
 * time a different live activity is bound, a lifecycle listener is registered that evicts the
 * entry when that activity is destroyed. Cache access is guarded by the class lock.
 */
package com.sankuai.xm.im.bridge.base;

import android.app.Activity;
import android.content.Context;

import com.sankuai.xm.base.lifecycle.LifecycleListener;
import com.sankuai.xm.base.lifecycle.LifecycleService;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.base.util.JavaUtil;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.IProtoEventResult;
import com.sankuai.xm.im.bridge.base.util.BridgeLog;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FrontendContainer {

    // keeps at most 200 containers, evicting the oldest entry first
    private static final LinkedHashMap<String, FrontendContainer> containerCache = new LinkedHashMap<String, FrontendContainer>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, FrontendContainer> eldest) {
            return size() > 200;
        }
    };

    /**
     * The publisher is stored only when the container is created, so later calls that pass another
     * publisher keep the first one. Example: type "chat" and id "42" give key "chat_42", and a
     * null part becomes the text "null".
     */
    public static synchronized FrontendContainer getOrCreate(
            String type, String containerId, Activity hostActivity, IProtoEventResult eventPublisher
    ) {
        String key = type + "_" + containerId;
        FrontendContainer instance = containerCache.get(key);
        if (instance == null) {
            instance = new FrontendContainer();
            instance.setType(type);
            instance.setContainerId(containerId);
            instance.setEventPublisher(eventPublisher);
            BridgeLog.logWarn("FrontendContainer:: create new container with key: %s", key);
            containerCache.put(key, instance);
        }
        // drop the cached container once a newly bound host activity goes away
        if (instance.updateHostActivity(hostActivity) && ActivityUtils.isValid(hostActivity)) {
            LifecycleService.registerListener(hostActivity, new LifecycleListener<Activity>(hostActivity) {
                @Override
                public void onDestroy(Context context) {
                    // The callback runs outside the synchronized method, so it takes the same
                    // class lock before it changes the cache.
                    synchronized (FrontendContainer.class) {
                        containerCache.remove(key);
                    }
                    BridgeLog.logWarn("FrontendContainer:: auto remove instance from cache for key: %s", key);
                    super.onDestroy(context);
                }
            });
        }
        return instance;
    }

    private String type;
    private String containerId;
    private WeakReference<Activity> hostActivity;
    private IProtoEventResult eventPublisher;

    /**
     * Copies all four fields and shares the same WeakReference and publisher objects; a null
     * argument leaves this instance unchanged.
     */
    public void copyFrom(FrontendContainer other){
        if(other != null) {
            this.type = other.type;
            this.containerId = other.containerId;
            this.eventPublisher = other.eventPublisher;
            this.hostActivity = other.hostActivity;
        }
    }

    public String getCacheKey() {
        return this.type + "_" + this.containerId;
    }

    /**
     * Equality and hash use only type and container id, the same parts as the cache key; the host
     * activity and the publisher are ignored.
     */
    @Override
    public int hashCode() {
        return JavaUtil.hash(type, containerId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || FrontendContainer.class != obj.getClass()) {
            return false;
        }
        FrontendContainer fe = (FrontendContainer) obj;
        boolean result = JavaUtil.isEqual(this.type, fe.type)
                        && JavaUtil.isEqual(this.containerId, fe.containerId);
        return result;
    }

    /**
     * Returns true only for a non-null activity that differs from the bound one, which includes
     * the case where the earlier reference was cleared by garbage collection; null clears the
     * binding and returns false.
     */
    public boolean updateHostActivity(Activity hostActivity) {
        if (hostActivity == null) {
            this.hostActivity = null;
            return false;
        }
        if (this.hostActivity == null || this.hostActivity.get() != hostActivity) {
            this.hostActivity = new WeakReference<>(hostActivity);
            return true;
        }
        return false;
    }

    public String getContainerId() {
        return containerId;
    }

    public IProtoEventResult getEventPublisher() {
        return eventPublisher;
    }

    public WeakReference<Activity> getHostActivity() {
        return hostActivity;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    public void setEventPublisher(IProtoEventResult eventPublisher) {
        this.eventPublisher = eventPublisher;
    }


    @Override
    public String toString() {
        // Prints null for the activity when none is bound or it has been collected.
        return "FrontendContainer{" +
                "mType='" + type + '\'' +
                ", mContainerId='" + containerId + '\'' +
                ", mHostActivity=" + (hostActivity == null ? null : hostActivity.get()) +
                ", mEventPublisher=" + eventPublisher +
                '}';
    }
}
