/*
 * Contract for per-page monitors: they receive ShieldMonitorEvent notifications with an untyped,
 * possibly null parameter, plus page appear and disappear callbacks carrying the lifecycle type.
 */
package com.dianping.shield.component.shielder.monitor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dianping.shield.lifecycle.PageAppearType;
import com.dianping.shield.lifecycle.PageDisappearType;

public interface ShieldMonitor {
    void onEvent(@NonNull ShieldMonitorEvent event, @Nullable Object param);

    void onPageAppear(@NonNull PageAppearType appearType);

    void onPageDisappear(@NonNull PageDisappearType disappearType);
}
