/*
 * Message object dispatched under "engine_type_change". It carries the route mode after a refresh,
 * the mode before it, and whether that refresh was the agent's first one, made in onCreate.
 */
package com.meituan.sankuai.navisdk_ui.guide.enginetype;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;

public class EngineTypeChangeEvent {
    @NonNull
    private NaviRouteMode currentMode;

    @NonNull
    private NaviRouteMode previousMode;

    /**
     * True for the event sent from EngineTypeAgent.onCreate and false for the ones sent from the
     * change listener.
     */
    private boolean initial;

    public EngineTypeChangeEvent(boolean initial, @NonNull NaviRouteMode currentMode, @NonNull NaviRouteMode previousMode) {
        this.initial = initial;
        this.currentMode = currentMode;
        this.previousMode = previousMode;
    }

    @NonNull
    public NaviRouteMode getCurrentMode() {
        return currentMode;
    }

    @NonNull
    public NaviRouteMode getPreviousMode() {
        return previousMode;
    }

    public boolean isInitial() {
        return initial;
    }
}
