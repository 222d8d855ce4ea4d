/*
 * Keeps a list of location listeners without duplicates and hands each fix to all of them in
 * registration order. The copy-on-write list lets dispatch iterate over a snapshot while listeners
 * are added or removed during delivery.
 */
package com.meituan.sankuai.navisdk.location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.common.locate.MtLocation;
import com.sankuai.andytools.LogUtils;

import java.util.concurrent.CopyOnWriteArrayList;

public class LocationEventDispatcher {
    private final CopyOnWriteArrayList<LocationChangeListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Package-private, so only classes in this package, such as LocationManager, create a
     * dispatcher.
     */
    LocationEventDispatcher() {
    }

    void addListener(@NonNull LocationChangeListener locationChangeListener) {
        if (this.listeners.contains(locationChangeListener)) {
            return;
        }
        this.listeners.add(locationChangeListener);
    }

    public void dispatch(ILocationManager.LocationProviderType locationProviderType, MtLocation location, CoordinateType coordinateType) {
        for (LocationChangeListener it : this.listeners) {
            it.onLocationChanged(locationProviderType, location, coordinateType);
        }
    }

    /**
     * A null argument clears every listener instead of removing one; an unregistered listener only
     * produces a logged warning.
     */
    void removeListener(@Nullable LocationChangeListener locationChangeListener) {
        if (locationChangeListener == null) {
            this.listeners.clear();
        } else if (this.listeners.contains(locationChangeListener)) {
            this.listeners.remove(locationChangeListener);
        } else {
            LogUtils.logWarnToFile("xcj", "The specified NavigationEventListener isn't found in stack, therefore, cannot be removed.");
        }
    }
}
