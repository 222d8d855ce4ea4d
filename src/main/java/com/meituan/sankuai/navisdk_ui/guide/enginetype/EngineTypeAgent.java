/*
 * Keeps the current route (engine) mode for one navigation UI and shares it over the whiteboard.
 * The cached mode starts from the view options' initial route mode and is returned synchronously
 * to every "engine_type_fetch" request. It is refreshed from the Navigator in onCreate and
 * whenever the navigation listener reports a mode that differs from the cached one. Each refresh
 * dispatches an "engine_type_change" event with the new and previous modes, which handlers added
 * through EngineTypeHelper.addListener receive.
 */
package com.meituan.sankuai.navisdk_ui.guide.enginetype;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.interfaces.DefaultNavigationListener;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;

/**
 * 引擎切换监听
 */
public class EngineTypeAgent extends BaseNaviAgent {
    private final DefaultNavigationListener routeModeListener = new DefaultNavigationListener() {
        @Override
        public void onEngineTypeChange(NaviRouteMode currentNaviRouteMode, NaviRouteMode previousNaviRouteMode) {
            super.onEngineTypeChange(currentNaviRouteMode, previousNaviRouteMode);

            // The listener refreshes only on a real change. The new value is read back from the
            // Navigator, not taken from the callback argument.
            if (currentNaviRouteMode != routeMode) {
                updateRouteMode(false);
            }
        }
    };

    @NonNull
    private NaviRouteMode routeMode;

    public EngineTypeAgent(AgentManager agentManager) {
        super(agentManager);
        routeMode = getViewOptions().getInitRouteMode();

        // 注册引擎类型快速查询
        getWhiteboard().register("engine_type_fetch",
                new Whiteboard.MessageHandler() {
                    @Override
                    public Object handle(Object message) {
                        return routeMode;
                    }
                });
    }

    private void updateRouteMode(boolean initial) {
        // The old value is captured before it is overwritten, so the event can carry both modes.
        NaviRouteMode lastRouteMode = routeMode;
        routeMode = Navigator.getInstance().getRouteMode();
        getWhiteboard().dispatch(
                "engine_type_change",
                new EngineTypeChangeEvent(initial, routeMode, lastRouteMode));
    }

    @Override
    public void onNaviStart() {

    }

    @Override
    public void onNaviStop() {
        super.onNaviStop();
        Navigator.getInstance().addNavigationListener(routeModeListener);
    }

    @Override
    public void onReroute() {
        super.onReroute();
        Navigator.getInstance().removeNavigationListener(routeModeListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The first refresh is flagged initial=true, and its previous mode is the initial option
        // value. This lets listeners tell the first report apart from later switches.
        updateRouteMode(true);
    }
}
