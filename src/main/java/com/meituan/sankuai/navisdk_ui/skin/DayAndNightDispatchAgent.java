/*
 * Keeps the global day/night flag in MNStyleManager in line with the map style held in the view
 * data, and broadcasts each change on the whiteboard under DAY_NIGHT_CHANGE. The constructor seeds
 * the view data from the view options, applies the resolved style and registers the listeners.
 * After that, a user selection, an engine type change, a reality day/night message or a resume can
 * each flip the flag. A map style of AUTO follows a navigator or message type of 1; DAY and NIGHT
 * force the flag.
 */
package com.meituan.sankuai.navisdk_ui.skin;

import android.os.Bundle;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.guide.enginetype.EngineTypeHelper;
import com.meituan.sankuai.navisdk_ui.guide.enginetype.EngineTypeListener;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.shield.WhiteboardKeyConst;

public class DayAndNightDispatchAgent extends BaseNaviAgent {

    /**
     * Order matters: the options' style must be in the view data before resolveMapStyle reads it.
     * No DAY_NIGHT_CHANGE is dispatched here; only the flag is set.
     */
    public DayAndNightDispatchAgent(AgentManager agentManager) {
        super(agentManager);
        applyMapStyleFromOptions(getViewOptions());
        applyMapStyle(resolveMapStyle());
        registerListeners();
    }

    @Override
    public void onNaviStart() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onViewOptionsChanged(NaviViewOptions oldOptions, NaviViewOptions newOptions) {
        super.onViewOptionsChanged(oldOptions, newOptions);
        if (oldOptions == null || newOptions == null) {
            return;
        }
        // Equal styles end here, so options changes that leave the map style alone do not touch
        // the flag.
        if (oldOptions.getMapStyle() == newOptions.getMapStyle()) {
            return;
        }
        applyMapStyleFromOptions(oldOptions);
        applyMapStyle(resolveMapStyle());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a mismatch with the stored flag is written and broadcast. For example, with AUTO
        // and a navi type that became 1 while paused, a stored day flag becomes night and true is
        // dispatched.
        boolean nowIsNight = isNightMode();
        if (nowIsNight == MNStyleManager.isNightMode()) {
            return;
        }
        MNStyleManager.setNightMode(nowIsNight);
        notifyDayNightChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Applies the day/night mode for the given map style:
     * - auto: follow isNightMode()
     * - night: force night
     * - day: force day
     */
    private void applyMapStyle(MapStyle style) {
        // A null style matches no branch and leaves the flag unchanged.
        if (style == MapStyle.AUTO) {
            MNStyleManager.setNightMode(isNightMode());
            return;
        }
        if (style == MapStyle.NIGHT) {
            MNStyleManager.setNightMode(true);
            return;
        }
        if (style == MapStyle.DAY) {
            MNStyleManager.setNightMode(false);
        }
    }

    private void applyMapStyleFromOptions(NaviViewOptions viewOptions) {
        if (viewOptions == null) {
            return;
        }
        MapStyle mapStyle = viewOptions.getMapStyle();
        if (mapStyle != null) {
            getViewDataEditor().setMapStyle(mapStyle);
        }
    }

    /**
     * A forced style wins; only AUTO asks the navigator, returning true when its navi type equals
     * 1.
     */
    public boolean isNightMode() {
        MapStyle style = resolveMapStyle();
        if (style != MapStyle.AUTO) {
            return style == MapStyle.NIGHT;
        }
        return Navigator.getInstance().getNaviType() == 1;
    }

    public void registerListeners() {
        getWhiteboard().register(WhiteboardKeyConst.DAY_NIGHT_SELECTED, new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object msg) {
                // Messages that are not a MapStyle are ignored. Otherwise the change is broadcast
                // even if the chosen style equals the current one.
                MapStyle style = TypeUtil.castOrNull(msg, MapStyle.class);
                if (style == null) {
                    return null;
                }
                getViewDataEditor().setMapStyle(style);
                applyMapStyle(style);
                notifyDayNightChanged();
                return null;
            }
        });
        EngineTypeHelper.addListener(this, new EngineTypeListener() {
            @Override
            public void onEngineTypeChanged(boolean isDegrade, NaviRouteMode oldMode, NaviRouteMode newMode) {
                MapStyle style = resolveMapStyle();
                applyMapStyle(style);
                notifyDayNightChanged();
            }
        });
        getWhiteboard().register(WhiteboardKeyConst.REALITY_DAY_NIGHT_CHANGE, new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object msg) {
                // Only acts in AUTO mode; a forced DAY or NIGHT ignores the reported type.
                Integer navisdkType = TypeUtil.castOrNull(msg, Integer.class);
                if (navisdkType == null) {
                    return null;
                }
                MapStyle style = resolveMapStyle();
                if (style != MapStyle.AUTO) {
                    return null;
                }
                MNStyleManager.setNightMode(navisdkType == 1);
                notifyDayNightChanged();
                return null;
            }
        });
    }

    private void notifyDayNightChanged() {
        // Reads the flag back from MNStyleManager, so callers must update it before calling this.
        boolean isNight = MNStyleManager.isNightMode();
        getWhiteboard().dispatch(WhiteboardKeyConst.DAY_NIGHT_CHANGE, isNight);
    }

    private MapStyle resolveMapStyle() {
        return getViewData().getMapStyle();
    }
}
