/*
 * Keeps a building highlight on the map in step with the current POI id during navigation.
 * Highlight requests are sent from four places: a successful route calculation, arrival, navi stop
 * while navigating, and an overlay option being switched on or off. Each request passes through
 * shouldHighlight. It skips POI ids that are null or equal to lastPoiId, and only goes ahead when
 * the view is bound and the business config mode or the overlay options allow it. Actual fetching
 * and drawing is delegated to BuildingHighlightController, and onNaviEnd removes the layer.
 */
package com.meituan.sankuai.navisdk_ui.map.building;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.interfaces.DefaultNavigationListener;
import com.meituan.sankuai.navisdk.api.inside.model.CalcRouteResult;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOverlayOptions;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;

public class BuildingHighlightAgent extends BaseNaviAgent {

    public static final String EMPTY_TEXT = "";
    private static final String EMPTY_KEY = "";
    /**
     * POI id of the last request sent. Starting empty means an empty id compares equal and never
     * triggers a request. For example, "" then "123" triggers once, and a second "123" does not.
     */
    private String lastPoiId = EMPTY_TEXT;
    @NonNull
    private final DefaultNavigationListener navigationListener;
    @NonNull
    private final BuildingHighlightController highlightController;

    public BuildingHighlightAgent(AgentManager agentManager) {
        super(agentManager);

        // The map is handed over straight away, so the controller can create its dynamic map layer
        // here if the map already exists.
        highlightController = new BuildingHighlightController(getContext3());
        highlightController.setMap(getMtMap2());

        // Fires updateHighlight after every successful route calculation; the POI id check stops a
        // new route to the same POI from fetching again.
        navigationListener = new DefaultNavigationListener() {
            @Override
            public void onCalculateRouteSuccess(@NonNull CalcRouteResult routeResult) {
                super.onCalculateRouteSuccess(routeResult);
                updateHighlight();
            }
        };
    }

    /**
     * lastPoiId is stored before the request is enqueued, so a failed fetch is not retried for the
     * same id. A call rejected by shouldHighlight leaves it untouched, so the same id can be
     * retried later.
     */
    private void updateHighlight() {
        if (!shouldHighlight())
            return;
        lastPoiId = UIAbbr.getCommonData().getPoiId();
        highlightController.requestHighlight();
    }

    private boolean shouldHighlight() {
        String poiId_ = UIAbbr.getCommonData().getPoiId();
        // TextUtils.equals treats two nulls as equal, and a null id is ruled out explicitly, so
        // clearing the POI never counts as a change.
        boolean poiIdChanged = poiId_ != null && !TextUtils.equals(poiId_, lastPoiId);

        if (!poiIdChanged)
            return false;
        if (!isViewBound())
            return false;
        // MODE_NEVER turns highlighting off and MODE_ALWAYS forces it on, whatever the view
        // options say. Any other value defers to the overlay options.
        if (UIAbbr.getBusinessConfig().mt_navi_map_highlight_building == BuildingHighlightController.MODE_NEVER) {
            return false;
        }
        if (UIAbbr.getBusinessConfig().mt_navi_map_highlight_building == BuildingHighlightController.MODE_ALWAYS) {
            return true;
        }
        // With no overlay options the highlight stays off unless the config forces MODE_ALWAYS.
        NaviViewOverlayOptions options = getViewOptions().getNaviViewOverlayOptions();
        if (options == null) {
            return false;
        }
        return options.isHighlightBuilding();
    }

    @Override
    public void onNaviStart() {

    }

    @Override
    public void onNaviStop() {
        super.onNaviStop();
        // The route listener is registered here, on view bind, and removed in onReroute, on view
        // unbind, so route results trigger a refresh while the view is bound.
        Navigator.getInstance().addNavigationListener(navigationListener);
        // The refresh only runs while navigating; the listener is added either way.
        if (UIAbbr.getCommonData().isNavigating())
            updateHighlight();
    }

    @Override
    public void onArrive() {
        super.onArrive();
        updateHighlight();
    }

    @Override
    public void onReroute() {
        super.onReroute();
        Navigator.getInstance().removeNavigationListener(navigationListener);
    }

    @Override
    public void onViewOptionsChanged(NaviViewOptions oldOptions, NaviViewOptions newOptions) {
        super.onViewOptionsChanged(oldOptions, newOptions);
        NaviViewOverlayOptions oldOverlay = oldOptions.getNaviViewOverlayOptions();
        NaviViewOverlayOptions newOverlay = newOptions.getNaviViewOverlayOptions();
        // A missing overlay counts as highlighting off, so going from null to an overlay with
        // highlighting on counts as a change.
        boolean oldHighlight = oldOverlay != null && oldOverlay.isHighlightBuilding();
        boolean newHighlight = newOverlay != null && newOverlay.isHighlightBuilding();
        // Nothing happens unless the effective flag actually flips.
        if (oldHighlight == newHighlight)
            return;
        if (!oldHighlight)
            highlightController.showHighlight(EMPTY_TEXT);
        else
            updateHighlight();
    }

    @Override
    public void onNaviEnd() {
        super.onNaviEnd();
        // Only the layer is removed; lastPoiId is kept, so a later update for the same POI id is
        // skipped.
        clearHighlight();
    }

    private void clearHighlight() {
        highlightController.clearHighlight();
    }
}
