/*
 * Static accessors that let any agent read the route mode and subscribe to mode changes through
 * the whiteboard messages EngineTypeAgent registers and dispatches. getRouteMode sends a
 * synchronous "engine_type_fetch" request, and the mode predicates and index helpers all build on
 * its result. They only reflect a real mode once an EngineTypeAgent on the same whiteboard has
 * registered its handler. addListener unwraps each "engine_type_change" message into an
 * EngineTypeChangeEvent and passes its fields to the listener.
 */
package com.meituan.sankuai.navisdk_ui.guide.enginetype;

import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;

public class EngineTypeHelper {
    public static boolean isRidingWalkingMode(BaseNaviAgent agent) {
        NaviRouteMode naviRouteMode = getRouteMode(agent);
        // A null fetch result counts as false instead of throwing.
        return naviRouteMode != null && naviRouteMode.isRidingWalking();
    }

    public static boolean isRidingMode(BaseNaviAgent agent) {
        NaviRouteMode naviRouteMode = getRouteMode(agent);
        return naviRouteMode != null && naviRouteMode.isRiding();
    }

    public static boolean isWalkingMode(BaseNaviAgent agent) {
        NaviRouteMode naviRouteMode = getRouteMode(agent);
        return naviRouteMode != null && naviRouteMode.isWalking();
    }

    public static NaviRouteMode getRouteMode(BaseNaviAgent agent) {
        if (agent == null) {
            // A null agent yields Unknown rather than null. Callers therefore still get a value
            // they can compare against.
            return NaviRouteMode.Unknown;
        }
        return agent.getWhiteboard().dispatchTyped(
                "engine_type_fetch",
                null, NaviRouteMode.class);
    }

    public static int getRouteModeIndex(BaseNaviAgent agent) {
        NaviRouteMode routeMode = getRouteMode(agent);
        // A null mode maps to -1. Otherwise the index comes from NaviRouteMode.getIndex.
        return routeMode == null ? -1 : NaviRouteMode.getIndex(routeMode);
    }

    public static String getRouteModeIndexText(BaseNaviAgent agent) {
        int index = getRouteModeIndex(agent);
        // Index 1 becomes the empty string and every other index becomes its decimal text. For
        // example, 2 gives "2" and -1 gives "-1".
        return index == 1 ? "" : String.valueOf(index);
    }

    /**
     * 绑定引擎变化监听
     */
    public static void addListener(BaseNaviAgent agent, EngineTypeListener listener) {
        // With a null agent or listener nothing is registered, and no error is raised.
        if (agent == null || listener == null) {
            return;
        }

        agent.getWhiteboard().register("engine_type_change",
                new Whiteboard.MessageHandler() {
                    @Override
                    public Object handle(Object message) {
                        EngineTypeChangeEvent engineTypeChangeEvent = TypeUtil.castOrNull(message, EngineTypeChangeEvent.class);
                        // A payload of any other type is reported to the statistics monitor and
                        // dropped without calling the listener.
                        if (engineTypeChangeEvent == null) {
                            Statistic.newEntity().monitor(
                                    EngineTypeHelper.class,
                                    "addListener：MSG_KEY_ENGINE_TYPE_CHANGE：handleMessage",
                                    "engineTypeChangeEvent is null");
                            return null;
                        }
                        listener.onEngineTypeChanged(engineTypeChangeEvent.isInitial(), engineTypeChangeEvent.getCurrentMode(),
                                engineTypeChangeEvent.getPreviousMode());
                        return null;
                    }
                });

    }
}
