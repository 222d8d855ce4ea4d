/*
 * Shows a junction guidance panel during navigation, with a bitmap or vector cross image, a mini
 * turn-by-turn header, a progress bar and optional lane guidance. createAgent builds a navigation
 * agent and registers whiteboard handlers that store incoming cross, guide and lane data, then
 * route it through showCross, updateGuideInfo and showLaneIfReady. canShowCross collects the
 * conditions every show path checks, and refreshCross hides or re-shows the panel when loading,
 * operation, overview or settings-panel state changes. The header comes in three inflatable
 * layouts whose view fields are rebound on each switch. Statistics for shown crosses are reported
 * once per showing through guarded flags. initNaviCrossImageView must run before any message that
 * touches the views.
 */
package com.meituan.sankuai.navisdk_ui.guide.cross;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INavigator;
import com.meituan.sankuai.navisdk.api.inside.interfaces.ICommonData;
import com.meituan.sankuai.navisdk.api.inside.model.NaviCross;
import com.meituan.sankuai.navisdk.api.inside.model.NaviVectorCrossGuideInfo;
import com.meituan.sankuai.navisdk.api.inside.model.NaviVectorCrossInfo;
import com.meituan.sankuai.navisdk.base.LogHolder;
import com.meituan.sankuai.navisdk.imageLoader.NaviImageLoader;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.NaviOceanStatistic;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.report.NaviRaptor;
import com.meituan.sankuai.navisdk.infrastructure.report.RaptorHelper;
import com.meituan.sankuai.navisdk.infrastructure.report.performance.NaviRaptorNavigationManager;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.place.ui.INaviCrossProxy;
import com.meituan.sankuai.navisdk.place.ui.MtTextView;
import com.meituan.sankuai.navisdk.place.ui.NaviCrossImageView;
import com.meituan.sankuai.navisdk.place.ui.RoundCornerImage;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.BaseAgent;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.state.adapter.StateMachineAdapter;
import com.meituan.sankuai.navisdk.state.data.NaviStatusSnapshot;
import com.meituan.sankuai.navisdk.tbt.model.DirectionInfo;
import com.meituan.sankuai.navisdk.tbt.model.NaviLaneInfo;
import com.meituan.sankuai.navisdk.tbt.model.constant.DirectionType;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;
import com.meituan.sankuai.navisdk.utils.ConvertUtils;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.guide.enginetype.EngineTypeHelper;
import com.meituan.sankuai.navisdk_ui.guide.lane.NaviLaneHelper;
import com.meituan.sankuai.navisdk_ui.map.route.CalculateRouteSuccessBean;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.UIConvertUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the cross-image proxy by keeping all panel state in fields that the agent callbacks
 * and whiteboard handlers read and change.
 */
public class NaviCrossImageViewDelegate implements INaviCrossProxy {
    private static final String LOG_TAG = NaviCrossImageViewDelegate.class.getSimpleName();
    /**
     * Created in createAgent; the show and refresh paths read loading state, the state machine and
     * the whiteboard through it, so it must exist before they run.
     */
    private BaseNaviAgent naviAgent;
    private NaviCrossImageView crossImageView;
    /**
     * Bound by bindCommonViews each time a header layout is inflated, so after a layout switch it
     * points into the new layout.
     */
    private RelativeLayout miniTbtLayout;
    private MtTextView distanceText;
    private TextView distanceUnitText;
    /**
     * Only the simple and main-action layouts bind this view, which is why setDistanceUnitSuffix
     * skips the full layout.
     */
    private TextView distanceUnitSuffixText;
    private ImageView directionImage;
    private TextView exitTipText;
    private TextView mainActionText;
    private TextView actionText;
    private TextView routeNameText;
    private RoundCornerImage crossImage;
    private ViewGroup guideContainer;
    /**
     * Header layout kinds chosen by updateGuideType: full has action, route name and exit tip;
     * simple has action, route name and unit suffix; main action has a single main-action line and
     * unit suffix.
     */
    private final int GUIDE_TYPE_FULL = 0;
    private final int GUIDE_TYPE_SIMPLE = 1;
    private final int GUIDE_TYPE_MAIN_ACTION = 2;
    private View guideInfoView = null;
    /**
     * -1 means no header layout is inflated yet, so the first switchGuideView call always
     * inflates.
     */
    private int currentGuideType = -1;
    /**
     * True while the cross panel counts as shown; refreshCross only re-shows when this is false,
     * and the get_showing_cross handler returns it.
     */
    private boolean showingCross = false;
    /**
     * Limits reportCrossPv to one report per showing; hideCross and onDestroy clear it.
     */
    private boolean statisticsReported;
    /**
     * Set after the cross image has had its first layout pass; until then the show_cross broadcast
     * is delayed to the layout listener in showCross.
     */
    private boolean crossImageAttached = false;
    private NaviCrossImageProgressBarView progressBarView;

    private StateMachineAdapter.OnOpAndOvChangeListener opAndOvChangeListener;
    private NaviCross naviCross;
    private NaviVectorCrossInfo vectorCrossInfo;
    private NaviLaneInfo laneInfo;
    /**
     * Set by show_lane and cleared by hide_lane; lanes are only drawn while it is true.
     */
    private boolean laneShown;
    private ViewGroup laneContainer;
    /**
     * Cached result of isCrossViewEnabled; null means not computed yet.
     */
    private Boolean crossViewEnabled = null;
    private NaviVectorCrossGuideInfo guideInfo;
    /**
     * Last road and action names checked by updateRoadNames, so a layout error is reported only
     * when the names change; hideCross clears them.
     */
    private String lastRoadName = "";
    private String lastActionText = "";

    private NaviRaptorNavigationManager raptorNavigationManager;

    public NaviCrossImageViewDelegate() {
    }

    /**
     * Picks the header layout from the lane count: 2 with an icon URL gives main action, 2 without
     * one gives simple and checks road names, 0 gives full, and any other count keeps the current
     * layout.
     */
    private void updateGuideType(NaviVectorCrossGuideInfo guideInfo) {
        int laneCount = guideInfo.getLaneCount();
        switch (laneCount) {
            case 2:
                if (!TextUtils.isEmpty(guideInfo.getIconUrl())) {
                    switchGuideView(GUIDE_TYPE_MAIN_ACTION);
                } else {
                    switchGuideView(GUIDE_TYPE_SIMPLE);
                    updateRoadNames(guideInfo);
                }
                break;
            case 0:
                switchGuideView(GUIDE_TYPE_FULL);
                break;
            default:
                break;
        }
    }

    /**
     * Switching to the layout already shown is a no-op, so repeated guide updates with the same
     * lane count do not re-inflate views.
     */
    private void switchGuideView(int guideType) {
        if (currentGuideType == guideType) {
            return;
        }
        // The old header must be removed and the field nulled first, because inflateGuideView does
        // nothing while guideInfoView is set.
        if (guideInfoView != null) {
            guideContainer.removeView(guideInfoView);
            guideInfoView = null;
        }
        Context context = crossImageView.getContext();

        inflateGuideView(context, guideType);

        // Recorded after inflation so the update methods see the new layout type when they decide
        // which views to fill.
        currentGuideType = guideType;
    }

    /**
     * Returns the cross state, cached switch and flags to their initial values; view references
     * other than crossImage and guideInfoView are kept.
     */
    private void resetState() {
        naviCross = null;
        vectorCrossInfo = null;
        crossImage = null;
        crossImageAttached = false;
        currentGuideType = -1;
        showingCross = false;
        crossViewEnabled = null;
        statisticsReported = false;
        guideInfoView = null;
    }

    /**
     * Empties the header and image; the fields cleared per layout match the views that layout
     * binds, so the simple layout keeps its texts.
     */
    private void clearViews() {
        // Nulling both cross fields also decides the next showCrossWithCurrentInfo call, which
        // uses the preload path only when a vector cross is stored.
        naviCross = null;
        vectorCrossInfo = null;
        distanceText.setText("");
        distanceUnitText.setText("");
        directionImage.setImageResource(0);
        if (currentGuideType == GUIDE_TYPE_FULL) {
            actionText.setText("");
            routeNameText.setText("");
            exitTipText.setText("");
        }
        if (currentGuideType == GUIDE_TYPE_MAIN_ACTION) {
            setMainAction("");
        }
        crossImage.setImageResource(0);
        crossImageAttached = false;
    }

    /**
     * Without lane data, reports the gap to monitoring and draws nothing; otherwise NaviLaneHelper
     * fills the lane container.
     */
    private void showLaneView() {
        if (laneInfo == null) {
            Statistic.newEntity().monitor(NaviCrossImageViewDelegate.class, "createLaneView", "mLaneInfo is null");
            RaptorHelper.reportErrorIfNull("mt_navi_cross_error", "mNaviLaneInfo", null);
            return;
        }
        NaviLaneHelper.populateLanes(laneContainer, laneInfo, true);
    }

    /**
     * Hides the panel and lanes, resets the showing and statistics flags, and broadcasts
     * show_cross with null so listeners know no cross is visible.
     */
    private void hideCross() {
        lastRoadName = "";
        lastActionText = "";
        clearViews();
        crossImageView.setVisibility(View.GONE);
        hideLaneContainer();
        showingCross = false;
        statisticsReported = false;
        naviAgent.getWhiteboard().dispatch("show_cross", null);
    }

    private void hideLaneContainer() {
        if (laneContainer != null) {
            laneContainer.setVisibility(View.GONE);
            laneContainer.removeAllViews();
        }
    }

    /**
     * Binds the full header: common views plus action, route name and exit-tip text.
     */
    private void bindMiniTbtViews(View rootView) {
        bindCommonViews(rootView);
        actionText = rootView.findViewById(ResourceProxy.ViewId.mtnv_tv_mini_tbt_action);
        routeNameText = rootView.findViewById(ResourceProxy.ViewId.mtnv_tv_mini_tbt_route);
        exitTipText = rootView.findViewById(ResourceProxy.ViewId.mtnv_tv_mini_tbt_exit_tip);
    }

    /**
     * Binds the simple header: common views plus action, route name and the distance unit suffix.
     */
    private void bindSimpleViews(View rootView) {
        bindCommonViews(rootView);
        actionText = rootView.findViewById(ResourceProxy.ViewId.mtnv_tv_mini_tbt_action);
        routeNameText = rootView.findViewById(ResourceProxy.ViewId.mtnv_tv_mini_tbt_route);
        distanceUnitSuffixText = rootView.findViewById(ResourceProxy.ViewId.mtnv_tv_step_distance_unit_suffix);
    }

    /**
     * Binds the main-action header: common views plus the main-action text and the distance unit
     * suffix; actionText and routeNameText stay pointed at any earlier layout.
     */
    private void bindMainActionViews(View rootView) {
        bindCommonViews(rootView);
        mainActionText = rootView.findViewById(ResourceProxy.ViewId.mtnv_tv_mini_tbt_main_action);
        distanceUnitSuffixText = rootView.findViewById(ResourceProxy.ViewId.mtnv_tv_step_distance_unit_suffix);
    }

    /**
     * Inflates the panel into the given view and picks the first header layout from the route
     * mode: simple for riding or walking, full otherwise.
     */
    private void initViews(Context context, NaviCrossImageView naviCrossImageView) {
        crossImageView = naviCrossImageView;

        raptorNavigationManager = NaviRaptorNavigationManager.getInstance();

        View.inflate(context, ResourceProxy.LayoutId.mtnv_guide_navi_cross_layout, crossImageView);

        guideContainer = crossImageView.findViewById(ResourceProxy.ViewId.mtnv_layout_cross_guide);
        INavigator navigator = Navigator.getInstance();
        if (navigator.getRouteMode().isRidingWalking()) {
            // Must run before miniTbtLayout is used below, since bindCommonViews sets that field
            // during inflation.
            switchGuideView(GUIDE_TYPE_SIMPLE);
        } else {
            switchGuideView(GUIDE_TYPE_FULL);
        }

        crossImage = crossImageView.findViewById(ResourceProxy.ViewId.mtnv_img_cross_image);

        miniTbtLayout.setClickable(true);

        laneContainer = crossImageView.findViewById(ResourceProxy.ViewId.mtnv_ll_guide_cross_lane_root);

    }

    /**
     * A direction counts as matched when its distance is known (not -1), its type is recognised,
     * and the value from getCrossType, which updateGuideInfo also formats as the distance, is at
     * most that distance; for example 150 against 300 matches, 400 against 300 does not.
     */
    private boolean isDirectionMatched(NaviVectorCrossGuideInfo guideInfo, DirectionInfo directionInfo) {
        if (directionInfo == null) {
            return false;
        }
        DirectionType type = ConvertUtils.toDirectionType(directionInfo.directionType);
        return directionInfo.distance != -1 && guideInfo.getCrossType() <= directionInfo.distance && type != DirectionType.UNKNOWN;
    }

    /**
     * The cloud value for the current route mode decides the switch: 2 forces the panel on, 1
     * forces it off, and any other value falls back to the agent's view options, which are read
     * again on every call.
     */
    private boolean isCrossViewEnabled() {
        int abtInfoType = Navigator.getInstance().getCommonData().getCloudData().getCrossImageForce(NaviRouteMode.getIndex(Navigator.getInstance().getRouteMode()));
        // While navigating, a remotely configured switch keeps its first result
        if (abtInfoType > 0 && Navigator.getInstance().getCommonData().isNavigating() && crossViewEnabled != null) {
            return crossViewEnabled;
        }
        if (abtInfoType == 2) {
            crossViewEnabled = true;
            return true;
        }
        if (abtInfoType == 1) {
            crossViewEnabled = false;
            return false;
        }
        crossViewEnabled = naviAgent.getViewOptions().isCrossViewEnable();
        return crossViewEnabled;
    }

    /**
     * True only when common navigation data exists and no reroute is in progress.
     */
    private boolean isNavigating4() {
        boolean navigating4 = false;
        ICommonData navigateData = Navigator.getInstance().getCommonData();
        if (navigateData == null) {
            return false;

        }
        navigating4 = !navigateData.isRerouting();
        return navigating4;
    }

    /**
     * Inflates the header for the given type without a parent, binds its views and adds it to the
     * guide container; an unknown type leaves guideInfoView null before the addView call.
     */
    private void inflateGuideView(Context context, int guideType) {
        if (guideInfoView != null) {
            return;
        }
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (guideType) {
            case GUIDE_TYPE_SIMPLE:
                guideInfoView = layoutInflater.inflate(ResourceProxy.LayoutId.mtnv_cross_guide_info1, null);
                bindSimpleViews(guideInfoView);
                break;
            case GUIDE_TYPE_FULL:
                guideInfoView = layoutInflater.inflate(ResourceProxy.LayoutId.mtnv_cross_guide_info, null);
                bindMiniTbtViews(guideInfoView);
                break;
            case GUIDE_TYPE_MAIN_ACTION:
                guideInfoView = layoutInflater.inflate(ResourceProxy.LayoutId.mtnv_cross_guide_info2, null);
                bindMainActionViews(guideInfoView);
                break;
            default:

                break;
        }

        guideContainer.addView(guideInfoView);
    }

    /**
     * Every show path goes through this gate: the switch must be on, nothing may be loading, the
     * map must be neither operated nor in overview, navigation must not be rerouting, and the
     * settings panel must be closed (a missing answer counts as closed).
     */
    private boolean canShowCross() {
        if (!isCrossViewEnabled()) {
            return false;
        }

        if (naviAgent.isLoading()) {
            return false;
        }

        if (naviAgent.getStateMachineAdapter().isOperating()) {
            return false;
        }

        if (naviAgent.getStateMachineAdapter().isOverview()) {
            return false;
        }

        if (!isNavigating4()) {
            return false;
        }

        Boolean isOpen = TypeUtil.unboxOrDefault(naviAgent.getWhiteboard().dispatchTyped("is_setting_panel_open", null, Boolean.class), false);
        return !isOpen;
    }

    /**
     * Only the simple layout calls this; it reports a layout error with the lane count when the
     * exit name or next road name is empty, and compares against the last pair so an unchanged
     * pair is not reported again.
     */
    private void updateRoadNames(NaviVectorCrossGuideInfo guideInfo) {
        String roadName = guideInfo.getExitName();
        String actionText = guideInfo.getNextRoadName();

        if (lastRoadName.equals(roadName) && lastActionText.equals(actionText)) {
            return;
        }
        if (TextUtils.isEmpty(roadName) || TextUtils.isEmpty(actionText)) {
            Map<String, String> params = new HashMap<>();
            params.put("segType", String.valueOf(guideInfo.getLaneCount()));
            NaviRaptor.getInstance().reportWithParams("mt_navi_cross_image_layout_error", params, "");
        }
        lastRoadName = roadName;
        lastActionText = actionText;
    }

    /**
     * Binds the views shared by all three layouts and adds a new progress bar to each inflated
     * header; progressBarView then points at the newest one.
     */
    private void bindCommonViews(View rootView) {
        miniTbtLayout = rootView.findViewById(ResourceProxy.ViewId.mtnv_rl_mini_tbt);
        distanceText = rootView.findViewById(ResourceProxy.ViewId.mtnv_tv_mini_tbt_distance);
        distanceUnitText = rootView.findViewById(ResourceProxy.ViewId.mtnv_tv_mini_tbt_distance_unit);
        directionImage = rootView.findViewById(ResourceProxy.ViewId.mtnv_img_mini_tbt_direction);
        RelativeLayout progressContainer = rootView.findViewById(ResourceProxy.ViewId.view_image_progress_container);

        progressBarView = new NaviCrossImageProgressBarView(rootView.getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressBarView.setLayoutParams(layoutParams);
        progressBarView.setBackgroundResource(ResourceProxy.DrawableXml.mtnv_bg_cross_top_panel_background);
        progressContainer.addView(progressBarView);
    }

    /**
     * Prefers the matched direction's action text, else the next road name; the main-action layout
     * has no action view, so it returns early.
     */
    private void updateAction(NaviVectorCrossGuideInfo guideInfo, DirectionInfo directionInfo) {
        if (currentGuideType == GUIDE_TYPE_MAIN_ACTION) {
            return;
        }
        if (isDirectionMatched(guideInfo, directionInfo) && !TextUtils.isEmpty(directionInfo.directionAction)) {
            actionText.setText(directionInfo.directionAction);
        } else {
            actionText.setText(guideInfo.getNextRoadName());
        }
    }

    /**
     * The full layout has no suffix view, so the suffix is dropped there.
     */
    private void setDistanceUnitSuffix(String suffix) {
        if (currentGuideType == GUIDE_TYPE_FULL) {
            return;
        }
        distanceUnitSuffixText.setText(suffix);
    }

    /**
     * mainActionText stays null until a main-action layout has been inflated, and text is only set
     * while that layout is current.
     */
    private void setMainAction(String mainAction) {
        if (mainActionText == null) {
            return;
        }
        if (currentGuideType == GUIDE_TYPE_MAIN_ACTION) {
            mainActionText.setText(mainAction);
        }
    }

    /**
     * Only the full layout has an exit tip: for an exit or entrance direction within range it
     * shows the matching label, with the direction numbers after a space when present; any other
     * case hides the tip.
     */
    private void updateExitTip(NaviVectorCrossGuideInfo guideInfo, DirectionInfo directionInfo) {
        if (directionInfo == null) {
            return;
        }
        if (currentGuideType != GUIDE_TYPE_FULL) {
            return;
        }
        DirectionType directionType = ConvertUtils.toDirectionType(directionInfo.directionType);
        switch (directionType) {
            case EXIT:
            case ENTRANCE:
                // For example an exit with cross distance 200, direction distance 500 and numbers
                // "12" shows the exit label followed by " 12"; at distance -1 or with 600 against
                // 500 the tip is hidden.
                if (guideInfo.getCrossType() <= directionInfo.distance && directionInfo.distance != -1) {
                    if (exitTipText.getVisibility() == View.GONE) {
                        setExitTipVisibility(View.VISIBLE);
                    }
                    if (!TextUtils.isEmpty(directionInfo.directionNumbers)) {
                        if (directionType == DirectionType.EXIT) {
                            setExitTipText("出口 " + directionInfo.directionNumbers);
                        } else {
                            setExitTipText("入口 " + directionInfo.directionNumbers);
                        }
                    } else {
                        if (directionType == DirectionType.EXIT) {
                            setExitTipText("出口");
                        } else {
                            setExitTipText("入口");
                        }
                    }
                } else {
                    if (exitTipText.getVisibility() == View.VISIBLE) {
                        setExitTipVisibility(View.GONE);
                    }
                }
                break;
            case DIRECTION:
                if (exitTipText.getVisibility() == View.VISIBLE) {
                    setExitTipVisibility(View.GONE);
                }
                break;
            default:
                if (exitTipText.getVisibility() == View.VISIBLE) {
                    setExitTipVisibility(View.GONE);
                }
                break;

        }

    }

    /**
     * Chooses the route name in order: matched direction names, then the exit name, then a fixed
     * placeholder in the full layout or a blank in the simple one.
     */
    private void updateRouteName(NaviVectorCrossGuideInfo guideInfo, DirectionInfo directionInfo) {
        if (currentGuideType == GUIDE_TYPE_MAIN_ACTION) {
            return;
        }
        if (isDirectionMatched(guideInfo, directionInfo) && !TextUtils.isEmpty(directionInfo.directionNames)) {
            routeNameText.setText(directionInfo.directionNames);
        } else if (!TextUtils.isEmpty(guideInfo.getExitName())) {
            routeNameText.setText(guideInfo.getExitName());
        } else {
            if (currentGuideType == GUIDE_TYPE_FULL) {
                String naviActionNoRoadName = "无名道路";
                routeNameText.setText(naviActionNoRoadName);
            } else {
                routeNameText.setText("");
            }
        }
    }

    /**
     * With preload false (bitmap cross) the panel is shown at once and counted; with preload true
     * (vector cross) it is kept almost invisible and a vector_cross_load request goes out, and the
     * vector_cross_loaded handler later finishes the show.
     */
    private void showCross(NaviCross naviCross, NaviVectorCrossInfo vectorCrossInfo, boolean preload) {
        if (!canShowCross()) {
            return;
        }
        if (!preload) {
            showingCross = true;

            // The cross time becomes the id reported with the show statistic; it stays null when
            // no bitmap cross is stored.
            String crossID = null;
            if (naviCross != null) {
                crossID = String.valueOf(naviCross.getTime());
            }

            reportCrossPv(crossID);

            // The first show_cross broadcast waits for the image's first layout, so listeners that
            // read get_cross_height see a laid-out bottom; the listener removes itself so it fires
            // once.
            if (!crossImageAttached) {
                crossImage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        crossImage.removeOnLayoutChangeListener(this);
                        crossImageAttached = true;
                        naviAgent.getWhiteboard().dispatch("show_cross", naviCross);
                    }
                });
            }
            crossImageView.setAlpha(1);
            crossImageView.setMaxHeight(Integer.MAX_VALUE);
        } else {
            // Keep the view practically invisible until the vector cross has loaded
            crossImageView.setAlpha(0.00001f);
            // A max height of 1 keeps the hidden preload view from taking space until the load
            // completes.
            crossImageView.setMaxHeight(1);
            naviAgent.getWhiteboard().dispatch("vector_cross_load", vectorCrossInfo);
        }
        crossImageView.setVisibility(View.VISIBLE);
        setCrossImage(naviCross);
        updateGuideInfo(guideInfo);
        showLaneIfReady();
        // On later shows the image is already laid out, so the broadcast goes out here instead of
        // from the listener.
        if (crossImageAttached) {
            naviAgent.getWhiteboard().dispatch("show_cross", naviCross);
        }
    }

    /**
     * Lanes are drawn only when the map is not being operated, the container exists, lanes were
     * requested through show_lane and no reroute is in progress.
     */
    private void showLaneIfReady() {
        if (naviAgent.getStateMachineAdapterController().getAdapter().isOperating()) {
            return;
        }
        if (laneContainer == null)
            return;
        if (!laneShown)
            return;
        if (!isNavigating4())
            return;
        showLaneView();
        laneContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Skipped while the panel is hidden, so progress updates during a hidden state only change the
     * stored guide info.
     */
    private void updateGuideInfo(NaviVectorCrossGuideInfo guideInfo) {
        if (guideInfo == null) {
            return;
        }
        if (crossImageView.getVisibility() != View.VISIBLE) {
            return;
        }
        // The layout must be settled first because the following setters write to the views of the
        // current layout.
        updateGuideType(guideInfo);
        DirectionInfo directionInfo = guideInfo.getDirectionInfo();

        // The icon URL value is passed as the main-action text; setMainAction ignores it unless
        // the main-action layout is current.
        setMainAction(guideInfo.getIconUrl());

        updateAction(guideInfo, directionInfo);
        updateRouteName(guideInfo, directionInfo);
        updateExitTip(guideInfo, directionInfo);

        // The value from getCrossType is used as the distance for the suffix, the formatted number
        // and the unit label, each formatted for the agent's route mode.
        setDistanceUnitSuffix(UIConvertUtils.getRouteWalkSuffix(guideInfo.getCrossType(),
                EngineTypeHelper.getRouteMode(naviAgent), guideInfo.getRoadName()));

        setDistanceText(UIConvertUtils.formatDistanceValue(1, guideInfo.getCrossType(),
                EngineTypeHelper.getRouteMode(naviAgent)));

        setDistanceUnitText(UIConvertUtils.getDistanceLabel(guideInfo.getCrossType(),
                EngineTypeHelper.getRouteMode(naviAgent)));

        setDirectionIcon(UIConvertUtils.getTopInfoIconName(guideInfo.getTurnType()));
    }

    /**
     * Called on loading, operation, overview and settings-panel changes: any blocking state hides
     * the panel and broadcasts a null show_cross; otherwise a panel not yet showing is re-shown
     * from the stored cross data when not rerouting.
     */
    private void refreshCross() {
        boolean isOpen = TypeUtil.unboxOrDefault(naviAgent.getWhiteboard().dispatchTyped("is_setting_panel_open", null, Boolean.class), false);
        if (naviAgent.getStateMachineAdapter().isOperating()
                || naviAgent.getStateMachineAdapter().isOverview()
                || isOpen
                || naviAgent.isLoading()) {
            crossImageView.setVisibility(View.GONE);
            showingCross = false;
            naviAgent.getWhiteboard().dispatch("show_cross", null);
        } else if (isNavigating4() && !showingCross) {
            showCrossWithCurrentInfo();
        }
    }

    /**
     * Counts each incoming cross that could be displayed, keyed by session and cross id, as the
     * denominator of the per-cross display rate.
     */
    private void reportCrossShow(long crossId) {
        if (!canShowCross() || !naviAgent.isActive()) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("session_id", Navigator.getInstance().getNaviSessionId());
        params.put("cross_id", String.valueOf(crossId));
        NaviRaptor.getInstance().reportWithParams("mt_navi_cross_show", params, "");
        LogHolder.log(2, "分母：路口纬度出图率，经过混淆路口");
    }

    /**
     * Reports at most once per navigation that a cross was shown, using the guide-ready flag held
     * by the navigation performance manager.
     */
    private void reportCrossShownInNavigating() {
        if (raptorNavigationManager.getGuideReady() || !canShowCross() || !naviAgent.isActive()) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("session_id", Navigator.getInstance().getNaviSessionId());
        NaviRaptor.getInstance().reportWithParams("mt_navi_have_shown_cross_in_navigating", params, "");
        LogHolder.log(2, "分子：导航纬度出图率，大图显示");

        raptorNavigationManager.setGuideReady(true);
    }

    /**
     * Sends the page-view event once per showing; the success report and the per-navigation report
     * are added only when the panel may show and the agent is active.
     */
    private void reportCrossPv(String currentCrossId) {
        if (statisticsReported) {
            return;
        }
        NaviOceanStatistic.sendOcean("b_ditu_uil2l5ga_mv");
        LogHolder.log(2, "大图PV");

        if (canShowCross() && naviAgent.isActive()) {
            Map<String, String> params = new HashMap<>();
            params.put("session_id", Navigator.getInstance().getNaviSessionId());
            params.put("cross_id", currentCrossId);
            NaviRaptor.getInstance().reportWithParams("mt_navi_cross_success", params, "");
            LogHolder.log(2, "分子：路口纬度出图率，大图显示");

            reportCrossShownInNavigating();
        }

        statisticsReported = true;
    }

    /**
     * Builds the agent whose lifecycle callbacks call refreshCross and registers the whiteboard
     * handlers; the returned agent is the one the manager drives.
     */
    public BaseAgent createAgent(AgentManager manager, ViewGroup layer) {
        naviAgent = new BaseNaviAgent(manager, layer, LOG_TAG) {

            @Override
            public void onLoadingTypeChanged(int loadingType) {
                super.onLoadingTypeChanged(loadingType);
                refreshCross();
            }

            @Override
            public void onLoadingStateChanged(int loadingState) {
                super.onLoadingStateChanged(loadingState);
                refreshCross();
            }

            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                // Operation and overview changes reach the panel through this listener, which
                // onDestroy removes.
                opAndOvChangeListener = new StateMachineAdapter.OnOpAndOvChangeListener() {
                    @Override
                    public void onOpAndOvChanged(NaviStatusSnapshot info) {
                        refreshCross();
                    }
                };
                getStateMachineAdapter().addOpAndOvListener(opAndOvChangeListener);
            }

            @Override
            public void onDestroy() {
                // Clears the showing and statistics flags so the next agent lifecycle reports the
                // first show again.
                getStateMachineAdapter().removeOpAndOvListener(opAndOvChangeListener);
                showingCross = false;
                statisticsReported = false;
            }

            @Override
            public void onLoadingMessageChanged(String loadingMsg, int loadingType) {
                super.onLoadingMessageChanged(loadingMsg, loadingType);
                refreshCross();
            }

            @Override
            public void setMuted(boolean isMute) {
                super.setMuted(isMute);
                // Dropping the guide info makes updateGuideInfo skip until new guide data arrives.
                guideInfo = null;
            }

            @Override
            public void onNaviStart() {
                // A new navigation starts with the panel hidden and the name and statistics state
                // cleared.
                hideCross();
            }

            @Override
            protected void onViewOptionsChanged(NaviViewOptions prev, NaviViewOptions now) {
                super.onViewOptionsChanged(prev, now);
            }
        };
        // Handles a bitmap cross: in the state reported by isNavigating2 or with a payload of
        // another type the panel is hidden; otherwise the cross and guide info are stored and
        // shown.
        naviAgent.getWhiteboard().register("show_bitmap_cross", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object param) {
                if (naviAgent.isNavigating2()) {
                    hideCross();
                    return null;
                }

                CrossImageShowInfo showInfo = TypeUtil.castOrNull(param, CrossImageShowInfo.class);
                if (showInfo == null) {
                    hideCross();
                    return null;
                }
                NaviCross cross = showInfo.getCross();
                guideInfo = showInfo.getGuideInfo();

                // A payload without a cross keeps the previously stored cross, so only the guide
                // info changes before showing.
                if (cross != null) {
                    naviCross = cross;
                    reportCrossShow(naviCross.getTime());
                }
                showCrossWithCurrentInfo();
                return null;
            }
        });

        // Same flow as the bitmap handler, but stores a vector cross, which makes
        // showCrossWithCurrentInfo take the preload path.
        naviAgent.getWhiteboard().register("show_vector_cross", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object param) {
                if (naviAgent.isNavigating2()) {
                    hideCross();
                    return null;
                }

                CrossImageShowInfo showInfo = TypeUtil.castOrNull(param, CrossImageShowInfo.class);
                if (showInfo == null) {
                    hideCross();
                    return null;
                }
                NaviVectorCrossInfo cross = showInfo.getVectorCross();
                guideInfo = showInfo.getGuideInfo();

                if (cross != null) {
                    vectorCrossInfo = cross;
                    reportCrossShow(vectorCrossInfo.getTimestamp());
                }
                showCrossWithCurrentInfo();
                return null;
            }
        });

        // Any show_lane message enables lanes, but only a NaviLaneInfo payload replaces the lane
        // data and tries to draw.
        naviAgent.getWhiteboard().register("show_lane", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object param) {
                laneShown = true;
                if (param instanceof NaviLaneInfo) {
                    laneInfo = (NaviLaneInfo) param;
                    showLaneIfReady();
                }
                return null;
            }
        });

        naviAgent.getWhiteboard().register("hide_lane", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object param) {
                laneShown = false;
                hideLaneContainer();
                return null;
            }
        });

        naviAgent.getWhiteboard().register("get_showing_cross", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object param) {
                return showingCross;
            }
        });

        // Returns the image's bottom edge in pixels, which is 0 before it has been laid out.
        naviAgent.getWhiteboard().register("get_cross_height", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object param) {
                return crossImage.getBottom();
            }
        });

        // Completes a preloaded vector cross: if the panel may still show, it becomes fully
        // visible and unbounded, is counted once, and show_cross is broadcast with the vector
        // cross.
        naviAgent.getWhiteboard().register("vector_cross_loaded", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object param) {
                if (canShowCross()) {
                    crossImageView.setAlpha(1);
                    crossImageView.setMaxHeight(Integer.MAX_VALUE);

                    showingCross = true;
                    String crossID = null;
                    if (vectorCrossInfo != null) {
                        crossID = String.valueOf(vectorCrossInfo.getTimestamp());
                    }
                    reportCrossPv(crossID);
                    naviAgent.getWhiteboard().dispatch("show_cross", vectorCrossInfo);
                }
                return null;
            }
        });

        // Each progress message updates the progress bar and replaces the guide info, redrawing
        // the header only while the panel is visible.
        naviAgent.getWhiteboard().register("cross_image_progress", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object progressMSg) {
                if (progressBarView == null) {
                    Statistic.newEntity().monitor(NaviCrossImageViewDelegate.class, "initAgent：MSG_KEY_CROSS_IMAGE_PROGRESS：handleMessage", "mImageProgressView is null");
                    return null;
                }
                if (progressMSg instanceof CrossImageProgressInfo) {
                    CrossImageProgressInfo progressInfo = (CrossImageProgressInfo) progressMSg;
                    progressBarView.updateProgress(progressInfo);
                    guideInfo = progressInfo.getGuideInfo();
                    updateGuideInfo(guideInfo);
                }
                return null;
            }
        });

        // A route change drops the stored guide info so old guidance is not drawn for the new
        // route.
        naviAgent.getWhiteboard().register("msg_key_calculate_success", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object param) {
                CalculateRouteSuccessBean bean = TypeUtil.castOrNull(param, CalculateRouteSuccessBean.class);
                if (bean != null && bean.isChanged) {
                    guideInfo = null;
                }
                return null;
            }
        });

        // Re-evaluates visibility whenever the settings panel opens or closes, since canShowCross
        // reads that state.
        naviAgent.getWhiteboard().register("setting_panel_state_change", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object param) {
                refreshCross();
                return null;
            }
        });

        return naviAgent;
    }

    /**
     * Looks up the bitmap for the turn icon name through the image loader and puts it in the
     * header.
     */
    private void setDirectionIcon(String iconUrl) {
        directionImage.setImageBitmap(NaviImageLoader.getBitmap(iconUrl));
    }

    private void setDistanceText(String distance) {
        distanceText.setText(distance);
    }

    private void setDistanceUnitText(String distanceUnitText) {
        this.distanceUnitText.setText(distanceUnitText);
    }

    private void setCrossBitmap(Bitmap crossBitmap) {
        crossImage.setImageBitmap(crossBitmap);
    }

    private void setExitTipText(String exitTipText) {
        this.exitTipText.setText(exitTipText);
    }

    private void setExitTipVisibility(int exitTipVisibility) {
        this.exitTipText.setVisibility(exitTipVisibility);
    }

    /**
     * The stored vector cross decides the mode: present means preload and wait for
     * vector_cross_loaded, absent means show the bitmap cross directly.
     */
    private void showCrossWithCurrentInfo() {
        showCross(naviCross, vectorCrossInfo, vectorCrossInfo != null);
    }

    /**
     * A null cross leaves the current image unchanged rather than clearing it.
     */
    private void setCrossImage(NaviCross naviCross) {
        if (naviCross != null) {
            setCrossBitmap(naviCross.getIcon());
        }
    }

    @Override
    public void initNaviCrossImageView(NaviCrossImageView naviCrossImageView, Context context) {
        initViews(context, naviCrossImageView);
    }

}
