/*
 * Runs the slide-up navigation setting panel on the guide screen. It inflates its layout into an
 * MTNaviSettingView, binds every child view, and keeps them in step with navigation state: route
 * and waypoint figures, route loading, map orientation, day/night style, broadcast mode, route
 * strategy, auto zoom and the end-of-guidance countdown. initNaviSettingView must run before
 * createAgent, because createAgent and the listener setup read the views that initViews binds. The
 * touch callbacks drag the panel between panelMaxY (collapsed) and panelMinY (expanded), two
 * values computed once after the first layout. A single Handler runs all timed work:
 * auto-collapse, the exit-confirm timeout, switching between waypoint and destination info, and
 * the countdown.
 */
package com.meituan.sankuai.navisdk_ui.guide.setting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigatorInternal;
import com.meituan.sankuai.navisdk.base.ToastUtil;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.NaviOceanStatistic;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.report.NaviRaptor;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.place.ui.INaviSettingProxy;
import com.meituan.sankuai.navisdk.place.ui.MTNaviSettingView;
import com.meituan.sankuai.navisdk.place.ui.MultifunctionLinearLayout;
import com.meituan.sankuai.navisdk.setting.SettingStorage;
import com.meituan.sankuai.navisdk.shadow.proxy.ConstraintLayoutProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.RecyclerViewProxy;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.BaseAgent;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.state.adapter.OrientationAdapter;
import com.meituan.sankuai.navisdk.state.adapter.RouteRecommendAdapter;
import com.meituan.sankuai.navisdk.state.adapter.StateMachineAdapter;
import com.meituan.sankuai.navisdk.state.data.CarHeadSnapshot;
import com.meituan.sankuai.navisdk.state.data.NaviStatusSnapshot;
import com.meituan.sankuai.navisdk.state.data.RouteRecommendSnapshot;
import com.meituan.sankuai.navisdk.tbt.model.NaviInfo;
import com.meituan.sankuai.navisdk.tbt.model.WayPointInfo;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;
import com.meituan.sankuai.navisdk.utils.GsonUtil;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.NaviView;
import com.meituan.sankuai.navisdk_ui.guide.enginetype.EngineTypeHelper;
import com.meituan.sankuai.navisdk_ui.guide.enginetype.EngineTypeListener;
import com.meituan.sankuai.navisdk_ui.map.route.CalculateRouteSuccessBean;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.skin.MapStyle;
import com.meituan.sankuai.navisdk_ui.strategy.StrategyAdapter;
import com.meituan.sankuai.navisdk_ui.strategy.model.StrategyInfo;
import com.meituan.sankuai.navisdk_ui.utils.AnimationUtils;
import com.meituan.sankuai.navisdk_ui.utils.ColorUtils;
import com.meituan.sankuai.navisdk_ui.utils.MapStyleUtil;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.meituan.sankuai.navisdk_ui.utils.UIConvertUtils;

import java.util.ArrayList;
import java.util.List;

public class MTNaviSettingDelegate implements INaviSettingProxy {
    /**
     * Starting count for the end-of-guidance countdown. Each tick shows the value and then
     * decrements it, and the tick reschedules itself while the value is at least 0. The button
     * therefore reads "9s" down to "1s", then plain text at 0. One more tick at -1 dispatches the
     * finish message, about eleven intervals after onNaviStart.
     */
    public static final int COUNTDOWN_SECONDS = 9;
    /**
     * Delay between countdown ticks and before the first tick.
     */
    public static final int COUNTDOWN_INTERVAL_MS = 1000;

    /**
     * Taken from the view class rather than this class, so log lines, the agent tag and toString
     * all carry the view's simple name.
     */
    private static final String TAG = MTNaviSettingView.class.getSimpleName();

    // 面板自动收起的延迟时间（毫秒）
    private static final int AUTO_HIDE_DELAY_MS = 8000;

    // 途经点刷新的延迟时间（毫秒）
    private static final int WAYPOINT_REFRESH_DELAY_MS = 5000;

    // 消息类型定义
    private static final int MSG_COLLAPSE = 0;
    /**
     * Handled by calling toggleExitConfirm, which hides the confirm page if it is still showing
     * when the timeout fires.
     */
    private static final int MSG_TOGGLE_PANEL = 1;
    /**
     * Flips wayPointMode and re-renders from lastNaviInfo, then schedules the next flip.
     */
    private static final int MSG_WAYPOINT_REFRESH = 2;
    /**
     * One tick of the end-of-guidance countdown. Each tick posts the next one until the count
     * drops below zero.
     */
    private static final int MSG_COUNTDOWN = 3;

    /**
     * Root view supplied through initNaviSettingView. Its Y position is the panel position that
     * the drag and snap logic reads and writes.
     */
    private MTNaviSettingView settingView;

    /**
     * Agent created in createAgent. Nearly every handler reaches the whiteboard and the state
     * machine through it, so nothing that touches it may run before createAgent.
     */
    private BaseNaviAgent naviAgent;

    private MultifunctionLinearLayout extendButton;

    private Context context;

    /**
     * Full-area view shown while the panel is expanded. Tapping it collapses the panel.
     */
    private View shieldView;

    /**
     * Set by the first non-null NaviInfo and not cleared anywhere here. While navigating,
     * onCalculateRouteStart ignores route starts until this is true.
     */
    private boolean hasNaviInfo;

    // 首屏状态
    private RelativeLayout routeInfoLayout;
    private ImageView extendIcon;

    private TextView waypointText;
    private TextView timeToEndText;
    /**
     * True when the info line shows the next waypoint instead of the destination. updateNaviInfo
     * forces it false while loading or when no waypoint exists at waypointIndex.
     */
    private boolean wayPointMode;
    /**
     * Index of the first waypoint whose remaining distance is not negative, or -1 when there is
     * none. It is recomputed on every NaviInfo update.
     */
    private int waypointIndex;
    private TextView currentRouteText;
    private TextView trafficLightText;
    private ImageView trafficLightIcon;

    private MultifunctionLinearLayout continueButton;
    private TextView continueTitleText;
    private RelativeLayout routeInfoTopLayout;
    private TextView routeLoadingText;
    /**
     * Last status passed to onNaviStatusChange. opAndOvListener reads it while the agent is
     * loading.
     */
    private int naviStatus;
    /**
     * Set to true when a route calculation ends with reason 2, and back to false whenever
     * showRouteInfo(true) shows the route info again.
     */
    private boolean routeLoading = false;
    private NaviView naviView;
    private View panelScalingLayout;

    /**
     * A concrete subclass, so Gson gets a non-generic class token and produces StrategyInfo
     * elements instead of raw maps.
     */
    public static class StrategyInfoList extends ArrayList<StrategyInfo> {

    }

    // 二级页
    private LinearLayout exitConfirmLayout;
    private MultifunctionLinearLayout cancelButton;
    private TextView cancelTitleText;
    private MultifunctionLinearLayout naviExitButton;
    private TextView naviExitTitleText;
    private MultifunctionLinearLayout detailButton;
    private TextView detailTitleText;
    private MultifunctionLinearLayout finishButton;
    private TextView finishTitleText;

    private ImageView exitImage;
    private MultifunctionLinearLayout exitButton;
    private RelativeLayout scalingSwitchLayout;
    private View autoZoomSwitchView;

    /**
     * Latest non-null NaviInfo. The waypoint flip timer re-renders from it, and a successful route
     * calculation clears it.
     */
    private NaviInfo lastNaviInfo;

    private View alphaMaskView;

    /**
     * Current auto-zoom switch state. The first layout pass loads it from the view options, and
     * the switch click toggles it.
     */
    private boolean autoZoomEnabled = true;

    /**
     * Set on ACTION_DOWN while loading or when not naviganting, and cleared after ACTION_UP or
     * ACTION_CANCEL has been dispatched. While set, the gesture detector gets no events and the up
     * event skips the swipe snap.
     */
    private boolean gestureLocked;
    /**
     * True between down and up/cancel in onTouchEvent. A running panel animation cancels itself
     * when it sees this, so the finger takes over at once.
     */
    private boolean isTouching;
    /**
     * Result of the last onInterceptTouchEvent decision. It becomes true once a move exceeds the
     * touch slop.
     */
    private boolean interceptTouch;

    // 底部面板
    private View infoPanelLayout;
    private View routePreferencesPanel;
    private View navigationViewPanel;
    private View nightLayout;
    private View panelTopView;
    private View panelBodyLayout;

    private View nightSwitchView;
    private TextView autoNightText;
    private TextView dayNightText;
    private TextView nightNightText;
    private View nightSwitchLayout;

    private View broadcastPanelLayout;
    private View broadcastSwitchLayout;
    private TextView broadcastTitleText;
    private View broadcastSwitchThumb;
    private TextView broadcastDetailText;
    private TextView broadcastMuteText;

    private TextView strategyTitleText;
    private TextView directionTitleText;
    private TextView nightTitleText;
    private TextView autoZoomTitleText;

    private View directionSwitchLayout;
    private View bottomMarginView;
    private TextView carUpText;
    private TextView followUpText;
    private TextView northUpText;
    private View directionSelectedView;

    private RecyclerView strategyList;
    private StrategyAdapter strategyAdapter;
    private List<StrategyInfo> strategies;

    /**
     * View-local Y of the latest ACTION_MOVE. handleSwipe compares the up event with it to get the
     * direction of the final movement.
     */
    private float swipeStartY;
    /**
     * Raw screen Y at ACTION_DOWN. It is passed to handleSwipe as the start of the whole gesture.
     */
    private float touchDownRawY;
    private float touchDownX;
    private float touchDownY;
    /**
     * Collapsed Y, captured from the laid-out view in the first global layout pass.
     */
    private float panelMaxY;
    /**
     * Expanded Y, which is smaller than panelMaxY because the panel moves up to expand.
     */
    private float panelMinY;
    /**
     * Midpoint between the two ends. onLayoutChange snaps to whichever end lies on the panel's
     * side of it.
     */
    private float panelMidY;

    private GestureDetector gestureDetector;

    /**
     * Expanded flag. Only setPanelExpanded changes it, and animatePanel reads it to choose its
     * target.
     */
    private boolean panelExpanded = false;
    /**
     * Set when status 1 collapses the panel while a finger is still down. The next up event is
     * then consumed without a swipe snap or a timer restart.
     */
    private boolean pendingExpand;

    /**
     * Answers "is_setting_panel_open" queries with the expanded flag. onNaviStop registers it and
     * onReroute unregisters it.
     */
    private final Whiteboard.MessageHandler panelOpenHandler = new Whiteboard.MessageHandler() {
        @Override
        public Object handle(Object data) {
            return panelExpanded;
        }
    };

    /**
     * numId of the selected route strategy. refreshStrategySelection reloads it from the
     * Navigator, and a successful re-plan in the strategy click sets it.
     */
    private int pathStrategy;

    private StateMachineAdapter.StateMachineAdapterController stateMachineController;
    private StateMachineAdapter.OnOrientationChangeListener orientationListener;
    private RouteRecommendAdapter.OnRouteRecommendChangeListener routeRecommendListener;
    private StateMachineAdapter.OnOpAndOvChangeListener opAndOvListener;

    /**
     * Remaining countdown value. onNaviStart resets it, and the handler decrements it after each
     * tick.
     */
    private volatile int countdownValue = COUNTDOWN_SECONDS;

    /**
     * Guard that keeps at most one MSG_WAYPOINT_REFRESH pending, so repeated NaviInfo updates
     * don't stack timers.
     */
    private boolean waypointRefreshScheduled;

    private View sceneView;

    /**
     * Built with the callback-only constructor, so it runs on the looper of the thread that
     * creates the delegate. All delayed UI work runs there. Returning false also lets the
     * Handler's own handleMessage run, which is the empty default here.
     */
    private final Handler panelHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_COLLAPSE:
                    // 1. 收起底部面板
                    setPanelExpanded(false);
                    animatePanel();
                    break;
                case MSG_TOGGLE_PANEL:
                    // 2. 切换退出确认区的显示
                    toggleExitConfirm();
                    break;
                case MSG_WAYPOINT_REFRESH:
                    // The flag is cleared before scheduleInfoSwitch is called, because
                    // scheduleInfoSwitch returns at once while it is set. Without this order the
                    // alternation would stop after one flip.
                    wayPointMode = !wayPointMode;
                    updateNaviInfo(lastNaviInfo);
                    waypointRefreshScheduled = false;
                    scheduleInfoSwitch();
                    break;
                case MSG_COUNTDOWN:
                    // Shows the remaining seconds. Once the count reaches 0 the label loses its
                    // suffix and keeps it for the final tick.
                    if (countdownValue > 0) {
                        finishTitleText.setText("结束导航 " + countdownValue + "s");
                    } else {
                        finishTitleText.setText("结束导航");
                    }

                    // Entering the destination detail page zeroes the count. This tick then shows
                    // plain text and reschedules, and the next tick, at -1, dispatches the finish
                    // message about one interval later.
                    if (naviAgent.isActive()) {
                        if (Boolean.TRUE.equals(naviAgent.getWhiteboard().getData().get("entered_dest_guidance_detail"))) {
                            // 如果进入了终点详情页, 则直接结束倒计时
                            countdownValue = 0;
                        }
                    }
                    // Any value of 0 or more posts another tick. Only a value below 0 ends the
                    // chain.
                    if (countdownValue >= 0) {
                        LoganProxy.w("Shadow-MtNavi-" + TAG + "DestGuidance DEST_GUIDANCE_COUNTDOWN = [" + countdownValue + "]", 3);
                        panelHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, COUNTDOWN_INTERVAL_MS);
                    } else if (Navigator.getInstance().getCommonData().isNavigating()) {
                        LoganProxy.w("Shadow-MtNavi-" + TAG + "DestGuidance ❤ 结束倒计时 自动触发", 3);
                        naviAgent.getWhiteboard().dispatch("navi_dest_guidance_countdown_finish", null);
                    }
                    // Decrementing after scheduling is what makes the 0 tick and the -1 tick both
                    // happen. The case then continues into default and ends.
                    countdownValue--;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * 定时切换途经点/终点信息的显示
     */
    private void scheduleInfoSwitch() {
        // Returns without scheduling when there is no info, when the waypoint array is empty, or
        // when a flip is already pending. Routes without waypoints therefore never alternate.
        if (lastNaviInfo == null || ListUtils.isArrayEmpty(lastNaviInfo.wayPointInfos) || waypointRefreshScheduled) {
            return;
        }
        panelHandler.sendEmptyMessageDelayed(MSG_WAYPOINT_REFRESH, WAYPOINT_REFRESH_DELAY_MS);
        waypointRefreshScheduled = true;
    }

    /**
     * 设置选中状态
     *
     * @param sharedValueToSelect 需要高亮的view
     * @param sharedValueToOthers 需要取消高亮的view
     */
    private void setSelectedView(View sharedValueToSelect, View... sharedValueToOthers) {

        // Null entries are skipped on both sides, so callers may pass followUpText even when it
        // might be missing.
        if (sharedValueToSelect != null)
            sharedValueToSelect.setSelected(true);
        if (sharedValueToOthers == null)
            return;

        for (View view : sharedValueToOthers)
            if (view != null)
                view.setSelected(false);
    }

    /**
     * 设置 首屏/底部面板 状态
     */
    private void setPanelExpanded(boolean isToExpandPanel) {
        // Does nothing when the state is unchanged, so the whiteboard only hears real transitions.
        // Callers call animatePanel afterwards, which reads the flag set here.
        if (isToExpandPanel == panelExpanded)
            return;

        panelExpanded = isToExpandPanel;
        naviAgent.getWhiteboard().dispatch("setting_panel_state_change", isPanelExpanded());
    }

    /**
     * Shows the information panel.
     *
     * @param EnterNaviListDistance The distance to the next waypoint.
     * @param EnterNaviListTime     The time to the next waypoint.
     * @param LightNum              The number of traffic lights to the next waypoint.
     */
    private void showWayPointSummary(String EnterNaviListDistance, String EnterNaviListTime, String LightNum) {
        // The arrival-time text is empty because waypoint mode hides timeToEndText.
        showRouteSummary(EnterNaviListDistance, EnterNaviListTime, LightNum, "");
    }

    /**
     * Display right info on bottom Nav panel
     *
     * @param EnterNaviListDistance the distance to show
     * @param EnterNaviListTime     the time to show
     * @param LightNum              the light number to show
     * @param TimeToEndText         the time of end to show
     */
    private void showRouteSummary(String EnterNaviListDistance, String EnterNaviListTime, String LightNum, String TimeToEndText) {
        // Distance and time are joined by one space. Each is passed through buildNumberSpans so
        // that its digit runs are vertically centered against the surrounding text.
        timeToEndText.setText(TimeToEndText);
        currentRouteText.setText(buildNumberSpans(EnterNaviListDistance).append(" ")
                .append(buildNumberSpans(EnterNaviListTime)));
        trafficLightText.setText(LightNum);
    }

    @NonNull
    private SpannableStringBuilder buildNumberSpans(String s) {
        // Splits the string into alternating runs of digits and non-digits. Each digit run gets a
        // CenterVerticalSpan, and non-digits are copied plain. For example "1小时20分" becomes the
        // span "1", "小时", the span "20" and then "分". A string that starts with a non-digit gives
        // an empty digit run on the first pass. A null input returns an empty builder.
        if (s == null) {
            return new SpannableStringBuilder();
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableStringBuilder numberBuilder = new SpannableStringBuilder();

        int i = 0;
        while (i < s.length()) {
            // Clear number builder for next digit group
            numberBuilder.delete(0, numberBuilder.length());

            // Process consecutive digits
            while (i < s.length() && Character.isDigit(s.charAt(i))) {
                numberBuilder.append(s.charAt(i));
                i++;
            }

            // Apply span to collected numbers and add to main builder
            numberBuilder.setSpan(new UIConvertUtils.CenterVerticalSpan(), 0, numberBuilder.length(), 0);
            builder.append(numberBuilder);

            // Process non-digit characters normally
            while (i < s.length() && !Character.isDigit(s.charAt(i))) {
                builder.append(s.charAt(i));
                i++;
            }
        }

        return builder;
    }

    /**
     * 初始化各个视图组件
     */
    private void initViews(Context context, View view) {
        // Must be called before createAgent, because the agent, listeners and animations all use
        // the fields bound here. The layout is inflated directly into settingView as its parent.
        settingView = (MTNaviSettingView) view;
        this.context = context;
        LayoutInflater.from(context).inflate(ResourceProxy.LayoutId.mtnv_instruction_setting_panel, settingView);
        infoPanelLayout = settingView.findViewById(ResourceProxy.ViewId.mtnv_rl_panel_info_layout);
        panelTopView = settingView.findViewById(ResourceProxy.ViewId.mtnv_v_panel_setting_top);
        routePreferencesPanel = settingView.findViewById(ResourceProxy.ViewId.mtnv_rl_route_preferences_panel);
        navigationViewPanel = settingView.findViewById(ResourceProxy.ViewId.mtnv_rl_panel_navigation_view);
        nightLayout = settingView.findViewById(ResourceProxy.ViewId.mtnv_rl_navigation_night_layout);
        // 日夜模式入口仅在开关打开且非骑行/步行时显示
        if (!(UIAbbr.getBusinessConfig().mt_navi_day_night_entrance_enable
                && !Navigator.getInstance().getRouteMode().isRidingWalking())) {
            nightLayout.setVisibility(View.GONE);
        }
        panelScalingLayout = settingView.findViewById(ResourceProxy.ViewId.mtnv_rl_panel_scaling);
        panelBodyLayout = settingView.findViewById(ResourceProxy.ViewId.mtnv_fl_setting_panel_body_layout);
        extendIcon = (ImageView) settingView.findViewById(ResourceProxy.ViewId.mtnv_img_wholeroute_extendable);
        // Bitmaps come from the style manager, which gives the current theme's image.
        // onVisibilityChanged fetches them again after a theme change.
        extendIcon.setImageBitmap(MNStyleManager.getBitmap("mtnv_icon_collapse"));
        nightSwitchView = settingView.findViewById(ResourceProxy.ViewId.mtnv_v_night_switch);
        autoNightText = (TextView) settingView.findViewById(ResourceProxy.ViewId.mtnv_tv_night_switch_auto);
        dayNightText = (TextView) settingView.findViewById(ResourceProxy.ViewId.mtnv_tv_night_switch_day);
        nightNightText = (TextView) settingView.findViewById(ResourceProxy.ViewId.mtnv_tv_night_switch_night);
        nightSwitchLayout = settingView.findViewById(ResourceProxy.ViewId.mtnv_rl_navigation_night_switch_layout);
        broadcastPanelLayout = settingView.findViewById(ResourceProxy.ViewId.mtnv_rl_broadcast_mode_panel_layout);
        broadcastSwitchLayout = settingView.findViewById(ResourceProxy.ViewId.mtnv_rl_broadcast_mode_switch_layout);
        broadcastTitleText = (TextView) settingView.findViewById(ResourceProxy.ViewId.mtnv_tv_broadcast_mode_title);
        broadcastSwitchThumb = settingView.findViewById(ResourceProxy.ViewId.mtnv_v_broadcast_mode_switch);
        broadcastDetailText = (TextView) settingView.findViewById(ResourceProxy.ViewId.mtnv_tv_broadcast_mode_detail);
        broadcastMuteText = (TextView) settingView.findViewById(ResourceProxy.ViewId.mtnv_tv_broadcast_mode_mute);
        strategyTitleText = (TextView) settingView.findViewById(ResourceProxy.ViewId.mtnv_tv_strategy_title);
        directionTitleText = (TextView) settingView.findViewById(ResourceProxy.ViewId.mtnv_tv_direction_title);
        nightTitleText = (TextView) settingView.findViewById(ResourceProxy.ViewId.mtnv_tv_night_title);
        autoZoomTitleText = (TextView) settingView.findViewById(ResourceProxy.ViewId.mtnv_tv_autozoom_title);
        directionSwitchLayout = settingView.findViewById(ResourceProxy.ViewId.mtnv_rl_navigation_direction_switch_layout);
        bottomMarginView = settingView.findViewById(ResourceProxy.ViewId.mtnv_v_panel_bottom_margin);
        carUpText = (TextView) settingView.findViewById(ResourceProxy.ViewId.mtnv_tv_navigation_direction_car_up);
        followUpText = (TextView) settingView.findViewById(ResourceProxy.ViewId.mtnv_tv_navigation_direction_follow_up);
        northUpText = (TextView) settingView.findViewById(ResourceProxy.ViewId.mtnv_tv_navigation_direction_north_up);
        directionSelectedView = settingView.findViewById(ResourceProxy.ViewId.mtnv_v_navigation_direction_selected);
        waypointText = (TextView) settingView.findViewById(ResourceProxy.ViewId.mtnv_tv_wholeroute_info_waypoint);
        timeToEndText = (TextView) settingView.findViewById(ResourceProxy.ViewId.mtnv_tv_wholeroute_time_of_2_end);
        currentRouteText = (TextView) settingView.findViewById(ResourceProxy.ViewId.mtnv_tv_wholeroute_info_current_route);
        trafficLightIcon = (ImageView) settingView.findViewById(ResourceProxy.ViewId.mtnv_img_wholeroute_traffic_light_icon);
        trafficLightText = (TextView) settingView.findViewById(ResourceProxy.ViewId.mtnv_tv_wholeroute_traffic_light_size);
        continueButton = (MultifunctionLinearLayout) settingView.findViewById(ResourceProxy.ViewId.mtnv_btn_wholeroute_continue_navi);
        continueTitleText = (TextView) settingView.findViewById(ResourceProxy.ViewId.mtnv_tv_wholeroute_continue_navi_title);
        routeInfoTopLayout = (RelativeLayout) settingView.findViewById(ResourceProxy.ViewId.mtnv_rl_wholeroute_info_top);
        // Reads a pixel dimension and applies it with COMPLEX_UNIT_PX, so the size is not scaled a
        // second time as sp.
        int textSize = this.context.getResources()
                .getDimensionPixelSize(ResourceProxy.Dimens.mtnv_info_panel_text_size);
        currentRouteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        trafficLightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        autoZoomSwitchView = settingView.findViewById(ResourceProxy.ViewId.mtnv_v_scaling_switch);
        scalingSwitchLayout = (RelativeLayout) settingView.findViewById(ResourceProxy.ViewId.mtnv_rl_scaling_switch);
        alphaMaskView = settingView.findViewById(ResourceProxy.ViewId.mtnv_v_alpha_mask);
        exitButton = (MultifunctionLinearLayout) settingView.findViewById(ResourceProxy.ViewId.mtnv_btn_wholeroute_exit);
        exitImage = (ImageView) settingView.findViewById(ResourceProxy.ViewId.mtnv_btn_exit_img);
        exitImage.setImageBitmap(MNStyleManager.getBitmap("mtnv_icon_close"));
        extendButton = (MultifunctionLinearLayout) settingView.findViewById(ResourceProxy.ViewId.mtnv_btn_wholeroute_extendable);
        routeInfoLayout = (RelativeLayout) settingView.findViewById(ResourceProxy.ViewId.mtnv_rl_wholeroute_info_layout);
        routeLoadingText = (TextView) settingView.findViewById(ResourceProxy.ViewId.mtnv_tv_wholeroute_route_loading);
        exitConfirmLayout = (LinearLayout) settingView.findViewById(ResourceProxy.ViewId.mtnv_ll_exit_confirm);
        // The exit-confirm buttons are looked up inside exitConfirmLayout, so the lookups are
        // limited to that sub-tree.
        cancelButton = (MultifunctionLinearLayout) exitConfirmLayout.findViewById(ResourceProxy.ViewId.mtnv_btn_cancel);
        cancelTitleText = (TextView) exitConfirmLayout.findViewById(ResourceProxy.ViewId.mtnv_tv_cancel_title);
        naviExitButton = (MultifunctionLinearLayout) exitConfirmLayout.findViewById(ResourceProxy.ViewId.mtnv_btn_navi_exit);
        naviExitTitleText = (TextView) exitConfirmLayout.findViewById(ResourceProxy.ViewId.mtnv_tv_navi_exit_title);
        detailButton = (MultifunctionLinearLayout) exitConfirmLayout.findViewById(ResourceProxy.ViewId.mtnv_btn_detail);
        detailTitleText = (TextView) exitConfirmLayout.findViewById(ResourceProxy.ViewId.mtnv_tv_detail_title);
        finishButton = (MultifunctionLinearLayout) exitConfirmLayout.findViewById(ResourceProxy.ViewId.mtnv_btn_finish_navi);
        finishTitleText = (TextView) exitConfirmLayout.findViewById(ResourceProxy.ViewId.mtnv_tv_finish_navi_title);
        // Only the layout manager is set here. The adapter is attached later by
        // initStrategyAdapter in createAgent.
        initStrategyList();
    }

    /**
     * Builds the agent around settingView and its lifecycle overrides, then the op/overview
     * listener, the shield and scene views, and the view listeners. The agent is assigned before
     * initViewListener runs, because the listeners capture naviAgent. Returns the new agent to the
     * manager.
     */
    public BaseAgent createAgent(AgentManager agentManager, NaviView view) {
        naviView = view;


        naviAgent = new BaseNaviAgent(agentManager, settingView, TAG) {


            /**
             * 进入目的地引导页
             */
            @Override
            public void onNaviStart() {
                // Puts the panel into destination-guidance mode. Only the extend button and the
                // finish button stay visible, over a transparent background, while the route info
                // and the other confirm buttons are hidden.
                routePreferencesPanel.setVisibility(View.GONE);
                // 显示二级页
                exitConfirmLayout.setVisibility(View.VISIBLE);
                exitConfirmLayout.setBackgroundColor(Color.TRANSPARENT);
                exitButton.setVisibility(View.GONE);
                extendButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                naviExitButton.setVisibility(View.GONE);
                detailButton.setVisibility(View.GONE);
                routeInfoLayout.setVisibility(View.GONE);

                // 显示结束导航按钮并开始倒计时
                finishButton.setVisibility(View.VISIBLE);
                // Resets the count on every entry, so a repeated onNaviStart starts from nine
                // again. The first tick fires one interval later.
                countdownValue = COUNTDOWN_SECONDS;
                LoganProxy.w("Shadow-MtNavi-" + tag + "DestGuidance ❤ 开始倒计时 = [" + countdownValue + "]", 3);
                naviAgent.getWhiteboard().dispatch("navi_dest_guidance_countdown_start", null);
                panelHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, COUNTDOWN_INTERVAL_MS);
            }

            @Override
            public void onNaviStop() {
                super.onNaviStop();
                // The open-state query handler is only available after navigation stops, and
                // onReroute removes it again.
                naviAgent.getWhiteboard().register("is_setting_panel_open", panelOpenHandler);
                // If a route is still loading when navigation stops, the loading text replaces the
                // waypoint line.
                if (isLoading()) {
                    showRouteLoading(true);
                }
                // Slides the scene in. This has no effect unless the view options ask for the
                // transition animation.
                playSceneTransitionAnimation(true);
            }

            @Override
            public void onReroute() {
                super.onReroute();
                // Withdraws the open-state handler and slides the scene out.
                naviAgent.getWhiteboard().unregister("is_setting_panel_open", panelOpenHandler);
                playSceneTransitionAnimation(false);
            }

            @Override
            public void onVisibilityChanged(boolean isLandscape, boolean isDarkMode) {


                // In destination guidance the confirm area keeps the transparent background that
                // onNaviStart set. Otherwise it gets the themed item background.
                if (isInDestGuidance())
                    exitConfirmLayout.setBackgroundColor(Color.TRANSPARENT);
                else
                    MNStyleManager.setBackgroundDrawableRes(exitConfirmLayout
                            , ResourceProxy.DrawableXml.mtnv_bg_setting_panel_item_background);
                MNStyleManager.setBackgroundDrawableRes(infoPanelLayout
                        , ResourceProxy.DrawableXml.mtnv_bg_setting_panel_item_background);
                MNStyleManager.setBackgroundDrawableRes(panelTopView
                        , ResourceProxy.DrawableXml.mtnv_bg_setting_panel_top_background);

                MNStyleManager.setBackgroundDrawableRes(routePreferencesPanel
                        , ResourceProxy.DrawableXml.mtnv_mt_top_roundcorner_white_e6);
                MNStyleManager.setBackgroundDrawableRes(navigationViewPanel
                        , ResourceProxy.DrawableXml.mtnv_mt_top_roundcorner_white_e6);
                MNStyleManager.setBackgroundDrawableRes(panelScalingLayout
                        , ResourceProxy.DrawableXml.mtnv_mt_top_roundcorner_white_e6);

                MNStyleManager.setBackgroundColorRes(panelBodyLayout, ResourceProxy.ColorId.mtnv_color_setting_panel_body_bg);


                MNStyleManager.setBackgroundColorRes(routeLoadingText, ResourceProxy.ColorId.mtnv_color_setting_panel_top_item_bg);

                // Each multifunction button receives the dark-mode flag, and the icons are fetched
                // again so that they match the new theme.
                exitButton.setDayAndNightModel(isDarkMode);
                exitImage.setImageBitmap(MNStyleManager.getBitmap("mtnv_icon_close"));

                extendIcon.setImageBitmap(MNStyleManager.getBitmap("mtnv_icon_collapse"));

                extendButton.setDayAndNightModel(isDarkMode);
                continueButton.setDayAndNightModel(isDarkMode);
                cancelButton.setDayAndNightModel(isDarkMode);
                naviExitButton.setDayAndNightModel(isDarkMode);
                detailButton.setDayAndNightModel(isDarkMode);
                finishButton.setDayAndNightModel(isDarkMode);

                MNStyleManager.setTextColorRes(naviExitTitleText, ResourceProxy.ColorId.mtnv_guide_button_exit_text);
                MNStyleManager.setTextColorRes(cancelTitleText, ResourceProxy.ColorId.mtnv_guide_button_cancel_text);
                MNStyleManager.setTextColorRes(detailTitleText, ResourceProxy.ColorId.mtnv_guide_button_detail_text);
                MNStyleManager.setTextColorRes(finishTitleText, ResourceProxy.ColorId.mtnv_guide_button_finish_navi_text);
                MNStyleManager.setTextColorRes(continueTitleText, ResourceProxy.ColorId.mtnv_guide_button_continue_text);

                MNStyleManager.setBackgroundDrawableRes(alphaMaskView
                        , ResourceProxy.DrawableXml.mtnv_bg_autozoom_switch_alpha_mask);

                MNStyleManager.setTextColorRes(waypointText, ResourceProxy.ColorId.mtnv_color_setting_panel_light_text);
                MNStyleManager.setTextColorRes(currentRouteText, ResourceProxy.ColorId.mtnv_color_setting_panel_dark_text);
                trafficLightIcon.setImageBitmap(MNStyleManager.getBitmap("mtnv_navi_info_traffic_light"));
                MNStyleManager.setTextColorRes(trafficLightText, ResourceProxy.ColorId.mtnv_color_setting_panel_dark_text);
                MNStyleManager.setTextColorRes(timeToEndText, ResourceProxy.ColorId.mtnv_color_setting_panel_light_text);

                MNStyleManager.setTextColorRes(strategyTitleText, ResourceProxy.ColorId.mtnv_color_setting_panel_dark_text);
                MNStyleManager.setTextColorRes(directionTitleText, ResourceProxy.ColorId.mtnv_color_setting_panel_dark_text);
                MNStyleManager.setTextColorRes(nightTitleText, ResourceProxy.ColorId.mtnv_color_setting_panel_dark_text);
                MNStyleManager.setTextColorRes(autoZoomTitleText, ResourceProxy.ColorId.mtnv_color_setting_panel_dark_text);
                MNStyleManager.setTextColorRes(routeLoadingText, ResourceProxy.ColorId.mtnv_color_setting_panel_dark_text);

                // Rebinds the strategy rows so that they pick up the new theme.
                if (strategyAdapter != null)
                    strategyAdapter.notifyDataSetChanged();

                MNStyleManager.setBackgroundDrawableRes(directionSwitchLayout
                        , ResourceProxy.DrawableXml.mtnv_bg_direction_switch_layout_bg);
                MNStyleManager.setBackgroundDrawableRes(directionSelectedView
                        , ResourceProxy.DrawableXml.mtnv_bg_direction_switch_bg);
                // Text colors follow each option's selected state, so a theme change keeps the
                // highlighted option. followUpText is null-checked before use.
                MNStyleManager.setTextColorRes(carUpText, carUpText.isSelected() ? ResourceProxy.ColorId.mtnv_color_setting_panel_select_text : ResourceProxy.ColorId.mtnv_color_setting_panel_unselect_text);
                MNStyleManager.setTextColorRes(northUpText, northUpText.isSelected() ? ResourceProxy.ColorId.mtnv_color_setting_panel_select_text : ResourceProxy.ColorId.mtnv_color_setting_panel_unselect_text);
                if (followUpText != null)
                    MNStyleManager.setTextColorRes(followUpText, followUpText.isSelected() ? ResourceProxy.ColorId.mtnv_color_setting_panel_select_text : ResourceProxy.ColorId.mtnv_color_setting_panel_unselect_text);
                MNStyleManager.setBackgroundDrawableRes(nightSwitchView, ResourceProxy.DrawableXml.mtnv_bg_direction_switch_bg);
                MNStyleManager.setTextColorRes(autoNightText, autoNightText.isSelected() ? ResourceProxy.ColorId.mtnv_color_setting_panel_select_text : ResourceProxy.ColorId.mtnv_color_setting_panel_unselect_text);
                MNStyleManager.setTextColorRes(dayNightText, dayNightText.isSelected() ? ResourceProxy.ColorId.mtnv_color_setting_panel_select_text : ResourceProxy.ColorId.mtnv_color_setting_panel_unselect_text);
                MNStyleManager.setTextColorRes(nightNightText, nightNightText.isSelected() ? ResourceProxy.ColorId.mtnv_color_setting_panel_select_text : ResourceProxy.ColorId.mtnv_color_setting_panel_unselect_text);
                MNStyleManager.setBackgroundDrawableRes(nightSwitchLayout, ResourceProxy.DrawableXml.mtnv_bg_direction_switch_layout_bg);

                MNStyleManager.setBackgroundDrawableRes(broadcastPanelLayout
                        , ResourceProxy.DrawableXml.mtnv_mt_top_roundcorner_white_e6);
                MNStyleManager.setBackgroundDrawableRes(broadcastSwitchLayout
                        , ResourceProxy.DrawableXml.mtnv_bg_direction_switch_layout_bg);
                MNStyleManager.setTextColorRes(broadcastTitleText, ResourceProxy.ColorId.mtnv_color_setting_panel_dark_text);
                MNStyleManager.setBackgroundDrawableRes(broadcastSwitchThumb
                        , ResourceProxy.DrawableXml.mtnv_bg_direction_switch_bg);
                MNStyleManager.setTextColorRes(broadcastDetailText, broadcastDetailText.isSelected() ? ResourceProxy.ColorId.mtnv_color_setting_panel_select_text : ResourceProxy.ColorId.mtnv_color_setting_panel_unselect_text);
                MNStyleManager.setTextColorRes(broadcastMuteText, broadcastMuteText.isSelected() ? ResourceProxy.ColorId.mtnv_color_setting_panel_select_text : ResourceProxy.ColorId.mtnv_color_setting_panel_unselect_text);

                MNStyleManager.setBackgroundDrawableRes(scalingSwitchLayout, ResourceProxy.DrawableXml.mtnv_bg_autozoom_switch_background);

                // The base class is called only after all views have been restyled.
                super.onVisibilityChanged(isLandscape, isDarkMode);
            }


            @Override
            public void onNaviInfoUpdate(NaviInfo info) {
                super.onNaviInfoUpdate(info);
                // A null update leaves the previous info and timers untouched.
                if (info == null) {
                    return;
                }

                hasNaviInfo = true;
                lastNaviInfo = info;
                // The index is recomputed on every update, so the line moves on to the next
                // waypoint once the current one's remaining distance becomes negative.
                waypointIndex = findWayPointIndex(info);
                updateNaviInfo(info);
                scheduleInfoSwitch();
            }

            // For statuses other than 2, 5 and -1, hides the continue button and shows the loading
            // text. Status 1 also snaps the panel to the collapsed Y without animation. If a
            // finger is down at that moment, the coming up event is marked to be consumed.
            public void onNaviStatusChange(int status) {
                naviStatus = status;

                if (status != 2 && status != 5 && status != -1) {
                    continueButton.setVisibility(View.GONE);
                    if (status == 1) {
                        setPanelY(panelMaxY);
                        updateExtendIconRotation();
                        setPanelExpanded(false);
                        if (isTouching)
                            pendingExpand = true;
                    }
                    showRouteLoading(true);
                }
            }

            // Snaps the panel to the nearer end according to the midpoint. For example, with max
            // 1500, min 300 and mid 900, a Y of 1000 collapses to 1500 and a Y of 600 expands to
            // 300. The second check sees the updated Y, so at most one branch applies.
            public void onLayoutChange() {
                if (getPanelY() > panelMidY) {
                    setPanelExpanded(false);
                    setPanelY(panelMaxY);
                }
                if (getPanelY() <= panelMidY) {
                    setPanelExpanded(true);
                    setPanelY(panelMinY);
                }
            }

            @Override
            public void onDestroy() {
                // Removes every pending message, including the countdown and auto-collapse, so
                // none of them fires after teardown. Then it detaches the listeners that
                // createAgent and initViewListener added.
                panelHandler.removeCallbacksAndMessages(null);
                naviAgent.getStateMachineAdapter().removeOpAndOvListener(opAndOvListener);
                stateMachineController.getAdapter().removeOrientationListener(orientationListener);
                stateMachineController.getAdapter().removeRouteRecommendListener(routeRecommendListener);
            }

            // While navigating, route starts that arrive before any NaviInfo are ignored. When not
            // navigating they are always handled.
            public void onCalculateRouteStart(String hint, int calcRouteScene) {
                if (Navigator.getInstance().getCommonData().isNavigating()) {
                    // 导航中未收到导航信息时不处理
                    if (!hasNaviInfo) {
                        return;
                    }
                }

                handleCalculateRoute(true, calcRouteScene);
            }

            public void onCalculateRouteEnd(int calcRouteScene) {
                handleCalculateRoute(false, calcRouteScene);
            }

            /** The loading dispatch's route success (its loading ended): the route's calculation has ended. */
            @Override
            public void onLoadingTypeChanged(int routeCalcType) {
                onCalculateRouteEnd(routeCalcType);
            }
        };

        // When guiding or paused, shows the continue button; otherwise shows the route info. While
        // the agent is loading and the last status is neither 2 nor 5, only the continue button is
        // hidden and the loading text stays.
        opAndOvListener = new StateMachineAdapter.OnOpAndOvChangeListener() {
            @Override
            public void onOpAndOvChanged(NaviStatusSnapshot snapshot) {
                if (naviAgent.isLoading()) {
                    if (naviStatus != 2 && naviStatus != 5) {
                        continueButton.setVisibility(View.GONE);
                    } else {
                        showRouteInfo(!(snapshot.getGuiding() || snapshot.getPaused()));
                    }
                } else {
                    showRouteInfo(!(snapshot.getGuiding() || snapshot.getPaused()));
                }
            }
        };

        // Tapping outside the panel collapses it. animatePanel shows this view only while the
        // panel is expanded.
        shieldView = view.findViewById(ResourceProxy.ViewId.mtnv_v_shielding_operate);
        shieldView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPanelExpanded(false);
                animatePanel();
            }
        });
        // Stays hidden until playSceneTransitionAnimation makes it visible and slides it in.
        sceneView = view.findViewById(ResourceProxy.ViewId.mtnv_rl_setting_panel_layout);
        if (naviAgent.getViewOptions().isNeedPlaySceneTransitionAnimation()) {
            sceneView.setVisibility(View.INVISIBLE);
        }

        // The op/overview listener is added here and removed in onDestroy.
        naviAgent.getStateMachineAdapter().addOpAndOvListener(opAndOvListener);

        // The controller must be stored before initViewListener, which adds the orientation and
        // route-recommend listeners through it.
        stateMachineController = naviAgent.getStateMachineAdapterController();

        // Needs naviAgent to know the route mode, so it can only run after the agent exists.
        initDirectionText();

        initViewListener();

        initStrategyAdapter();

        // View options can hide the broadcast panel and the route-preference panel for the whole
        // session.
        if (!naviAgent.getViewOptions().isBroadCastButtonVisible()) {
            broadcastPanelLayout.setVisibility(View.GONE);
        }
        if (!naviAgent.getViewOptions().isPreferenceSettingsLayoutVisible()) {
            routePreferencesPanel.setVisibility(View.GONE);
        }
        return naviAgent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (naviAgent.isLoading() || !UIAbbr.getCommonData().isNavigating()) {
                gestureLocked = true;
            }
            touchDownRawY = ev.getRawY();
        }
        if (!gestureLocked)
            gestureDetector.onTouchEvent(ev);
        boolean result = settingView.dispatchTouchEventSuper(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            gestureLocked = false;
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                interceptTouch = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // 移动超过 TouchSlop 时拦截事件
                interceptTouch = Math.abs(touchDownX - ev.getX()) >= ViewConfiguration.get(getContext()).getScaledTouchSlop() ||
                        Math.abs(touchDownY - ev.getY()) >= ViewConfiguration.get(getContext()).getScaledTouchSlop();
                break;
            case MotionEvent.ACTION_UP:
                interceptTouch = false;
                break;
        }
        return interceptTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                swipeStartY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                if (pendingExpand) {
                    pendingExpand = false;
                    return true;
                }
                if (gestureLocked) {
                    return true;
                }
                handleSwipe(event, touchDownRawY);
                animatePanel();
                break;
            default:
                break;
        }

        if (pendingExpand) {
            return true;
        }
        updateExtendIconRotation();
        restartAutoCollapse();
        return true;
    }

    /**
     * 开始或重置自动隐藏计时
     */
    private void restartAutoCollapse() {
        // The pending collapse is removed first, so each call pushes the deadline a full 8 seconds
        // out and only one collapse is ever queued.
        removeMessage(MSG_COLLAPSE);
        panelHandler.sendEmptyMessageDelayed(MSG_COLLAPSE, AUTO_HIDE_DELAY_MS);
    }

    private void updateExtendIconRotation() {
        // The ratio is 0 when collapsed and 1 when expanded, and maps to 0 to 180 degrees. For
        // example, with max 1500, min 300 and Y 900, the ratio is 0.5 and the icon turns 90
        // degrees. abs keeps the angle positive if the panel is dragged below the collapsed Y.
        float ratio = (panelMaxY - getPanelY()) / (panelMaxY - panelMinY);
        float rotation = Math.abs(ratio) * 180;
        extendIcon.setRotation(rotation);
    }

    private float getPanelY() {
        return settingView.getY();
    }

    /**
     * 以动画将面板移动到展开或收起的位置
     */
    private void animatePanel() {
        // Animates translationY rather than Y. Expanded targets -(max - min), collapsed targets 0,
        // which lines up because panelMaxY was taken as the laid-out Y. For example, max 1500 and
        // min 300 give a translation of -1200, which puts Y at 300.
        float closestY = isPanelExpanded()
                ? -(panelMaxY - panelMinY)
                : 0;
        ValueAnimator valueAnimator = AnimationUtils.createSpringAnimator(settingView
                , "translationY", closestY, 1.5f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                // A new touch cancels the spring, so the finger's drag isn't fought by the
                // animation.
                if (isTouching) {
                    animation.cancel();
                }
                MTNaviSettingDelegate.this.updateExtendIconRotation();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                MTNaviSettingDelegate.this.updateExtendIconRotation();
            }
        });
        valueAnimator.start();
        // Collapsing hides the shield and cancels the auto-collapse. Expanding shows the shield
        // and starts the 8-second timer.
        if (!isPanelExpanded()) {
            shieldView.setVisibility(View.GONE);
            removeMessage(MSG_COLLAPSE);
        } else {
            shieldView.setVisibility(View.VISIBLE);
            // 显示屏蔽视图时启动关闭计数
            restartAutoCollapse();
        }

        // panel关闭时不可获取焦点
        if (!isPanelExpanded()) {
            // Focusability follows the expanded state.
            settingView.setFocusable(false);
            shieldView.setVisibility(View.GONE);
        } else {
            settingView.setFocusable(true);
            shieldView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Processes information update during navigation
     *
     * @param info The information during navigation
     */
    private void updateNaviInfo(NaviInfo info) {
        // Loading always forces destination figures. Waypoint mode survives only when an element
        // exists at waypointIndex, so a stale flag falls back to the destination view.
        if (info == null) {
            return;
        }
        if (naviAgent.isLoading()) {
            wayPointMode = false;
        }
        boolean hasWayPoint = ListUtils.getArrayElement(info.wayPointInfos, waypointIndex) != null;
        wayPointMode = wayPointMode && hasWayPoint;

        if (wayPointMode) {
            showWayPointInfo(info);
        } else {
            showDestinationInfo(info);
        }
    }

    /**
     * Displays detailed instructions to the end point
     *
     * @param info the navigation information.
     */
    private void showDestinationInfo(@NonNull NaviInfo info) {
        // Shows the destination line. The traffic-light icon and count appear only when isNearby
        // accepts the remaining distance and light count, and the arrival time is derived from
        // time2End.
        timeToEndText.setVisibility(View.VISIBLE);
        waypointText.setVisibility(View.GONE);

        // 获取距离、时间、交通灯信息
        String EnterNaviListDistance = UIConvertUtils.formatDistance(1, info.distance2End, -1);
        String EnterNaviListTime = UIConvertUtils.formatDuration(info.time2End);
        String LightNum = Integer.toString(info.remainTrafficLight);

        // 根据距离和交通灯数量进行显示
        boolean showTrafficLight = UIConvertUtils.isNearby(info.distance2End, info.remainTrafficLight);
        trafficLightIcon.setVisibility(showTrafficLight ? View.VISIBLE : View.GONE);
        trafficLightText.setVisibility(showTrafficLight ? View.VISIBLE : View.GONE);

        // 更新界面
        showRouteSummary(EnterNaviListDistance, EnterNaviListTime, LightNum, UIConvertUtils.formatArrivalTime(info.time2End));
    }

    /**
     * 显示到途经点的详细信息
     *
     * @param info 导航信息
     */
    private void showWayPointInfo(@NonNull NaviInfo info) {
        // Visibility switches before the element check, so a missing waypoint still leaves the
        // waypoint line showing with its previous figures.
        waypointText.setVisibility(View.VISIBLE);
        timeToEndText.setVisibility(View.GONE);
        if (ListUtils.getArrayElement(info.wayPointInfos, waypointIndex) == null) {
            return;
        }

        // 获取距离、时间、交通灯信息
        String EnterNaviListDistance = UIConvertUtils.formatDistance(1, info.wayPointInfos[waypointIndex].getRemainDistance(), -1);
        String EnterNaviListTime = UIConvertUtils.formatDuration(info.wayPointInfos[waypointIndex].getRemainTime());
        String LightNum = Integer.toString(info.wayPointInfos[waypointIndex].getRemainTrafficLightNum());

        // 根据距离和交通灯数量进行显示
        boolean showTrafficLight = UIConvertUtils.isNearby(info.wayPointInfos[waypointIndex].getRemainDistance(), info.wayPointInfos[waypointIndex].getRemainTrafficLightNum());
        trafficLightIcon.setVisibility(showTrafficLight ? View.VISIBLE : View.GONE);
        trafficLightText.setVisibility(showTrafficLight ? View.VISIBLE : View.GONE);

        // 更新界面
        showWayPointSummary(EnterNaviListDistance, EnterNaviListTime, LightNum);
    }

    /**
     * 计算到途经点的索引
     *
     * @param info 导航信息
     * @return 返回途经点的索引
     */
    private int findWayPointIndex(NaviInfo info) {
        // Returns -1 for null info, which the calculation-success handler uses to reset the index.
        // A waypoint slot that is null or has a negative remaining distance is skipped.
        if (info == null) {
            return -1;
        }
        int index = -1;
        for (int i = 0; i < ListUtils.arrayLength(info.wayPointInfos); i++) {
            WayPointInfo wayPointInfo = ListUtils.getArrayElement(info.wayPointInfos, i);
            if (wayPointInfo != null && wayPointInfo.getRemainDistance() >= 0) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 显示二级页
     */
    private void showExitConfirm() {
        // The detail button appears only when destination detail data exists. hideExitConfirm
        // always hides it, so each opening checks again.
        if (Navigator.getInstance().getCommonData().getDestinationDetail() != null) {
            detailButton.setVisibility(View.VISIBLE);
        }
        exitConfirmLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 关闭二级页
     */
    private void hideExitConfirm() {
        detailButton.setVisibility(View.GONE);
        exitConfirmLayout.setVisibility(View.GONE);
    }

    /**
     * 初始化路线偏好列表
     */
    private void initStrategyAdapter() {
        // Loads the strategy list, attaches a click handler, binds the adapter and marks the
        // current selection. A click on a null item or on the selected strategy does nothing.
        // Otherwise the route is re-planned with that numId. A result of 0 or more records and
        // broadcasts the new strategy, and a negative result shows a failure toast. Either way the
        // panel collapses.
        strategies = loadStrategies();
        strategyAdapter = new StrategyAdapter(context);
        strategyAdapter.setOnItemClickListener(new StrategyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, StrategyInfo state, int position) {
                if (state == null)
                    return;

                if (pathStrategy == state.getNumId())
                    return;

                if (Navigator.getInstance().reCalcRouteWithPrefer(state.getNumId()) >= 0) {
                    pathStrategy = state.getNumId();
                    naviAgent.getWhiteboard().dispatch("navi_path_planning_strategy", pathStrategy);
                } else {
                    ToastUtil.showInView(settingView, "算路失败");
                }

                // 关闭底部栏
                setPanelExpanded(false);
                animatePanel();
            }
        });
        RecyclerViewProxy.setAdapter(strategyList, strategyAdapter);

        refreshStrategySelection();
    }

    private List<StrategyInfo> loadStrategies() {
        // Uses the stored list if one exists, otherwise a default of four strategies with numIds
        // 0, 4, 8 and 32, parsed into StrategyInfoList.
        return GsonUtil.fromJson(SettingStorage.getStringSetting("navi_path_plan_strategy_list",
                "[{\"id\": \"RECOMMEND\",\"name\": \"综合推荐\",\"numId\": \"0\"},{\"id\":\"AVOID_CONGESTION\",\"name\": \"躲避拥堵\",\"numId\": \"4\"},{\"id\":\"AVOID_HIGHWAY\",\"name\": \"不走高速\",\"numId\": \"8\"},{\"id\": \"PREFER_HIGHWAY\",\"name\": \"高速优先\",\"numId\": \"32\"}]"),
                StrategyInfoList.class);
    }

    // 骑行/步行时显示"路线向上", 否则显示"车头向上"
    private void initDirectionText() {
        // The car-up option's label depends on whether the agent is in riding/walking mode.
        boolean isRideOrWalk = EngineTypeHelper.isRidingWalkingMode(naviAgent);
        carUpText.setText(isRideOrWalk ? "路线向上" : "车头向上");
    }

    private void initStrategyList() {
        // Lays the strategies out as four columns in a vertical staggered grid, so the four
        // default entries fit on one row.
        strategyList = (RecyclerView) settingView.findViewById(ResourceProxy.ViewId.mtnv_rv_strategy_list);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        strategyList.setLayoutManager(layoutManager);
    }

    /**
     * 刷新路线偏好的选中状态
     */
    private void refreshStrategySelection() {
        // Reads the current strategy from the Navigator first, so pathStrategy is updated even
        // when the list is empty. Each non-null item is marked selected only if its numId matches,
        // and the list is then pushed to the adapter.
        pathStrategy = Navigator.getInstance().getPathStrategy();
        if (ListUtils.isListEmpty(strategies)) {
            return;
        }

        for (StrategyInfo strategy : strategies) {
            if (strategy == null) {
                continue;
            }
            strategy.setSelected(strategy.getNumId() == pathStrategy);
        }
        strategyAdapter.setItems(strategies);
    }

    /**
     * 初始化各个视图的监听
     */
    private void initViewListener() {
        // Wires the button clicks, the first-layout setup, the drag detector, the state listeners
        // and the whiteboard handlers, in that order. Exit toggles the confirm page and records an
        // event.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleExitConfirm();
                NaviOceanStatistic.sendOcean("b_ditu_liapv4ct_mc");
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleExitConfirm();
                NaviOceanStatistic.sendOcean("b_ditu_x7vvyqv7_mc");
            }
        });

        // 车头朝上
        carUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviOceanStatistic.sendOcean("b_ditu_q4x9s3gw_mc");
                // Only requests the mode change. The selection UI is updated when the orientation
                // listener reports the new heading.
                naviAgent.getStateMachineAdapterController().setOrientationMode(0);
                restartAutoCollapse();
            }
        });
        followUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviOceanStatistic.sendOcean("b_ditu_1ve4witu_mc");
                naviAgent.getStateMachineAdapterController().setOrientationMode(2);
                restartAutoCollapse();
            }
        });
        // Walking mode has no follow-up option. The remaining two options split the width in half,
        // and otherwise each option takes a third.
        if (!EngineTypeHelper.isWalkingMode(naviAgent)) {
            followUpText.setVisibility(View.VISIBLE);
            setDirectionWidthPercent(1f / 3, 1f / 3, 1f / 3);
        } else {
            followUpText.setVisibility(View.GONE);
            setDirectionWidthPercent(1f / 2, 1f / 2, 0f);
        }
        // 正北朝上
        northUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviOceanStatistic.sendOcean("b_ditu_3bm65647_mc");
                naviAgent.getStateMachineAdapterController().setOrientationMode(1);
                restartAutoCollapse();
            }
        });
        // 展开/收起面板
        extendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same condition as the gesture lock, so the button can't expand the panel while
                // loading or outside navigation.
                if (naviAgent.isLoading() || !UIAbbr.getCommonData().isNavigating())
                    return;

                // 状态切换与收起动画
                setPanelExpanded(!isPanelExpanded());
                animatePanel();
            }
        });

        // 自动缩放开关
        scalingSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the flag, tells listeners through the whiteboard, moves the switch thumb
                // and restarts the auto-collapse timer.
                autoZoomEnabled = !autoZoomEnabled;
                naviAgent.getWhiteboard().dispatch("navi_auto_zoom", autoZoomEnabled);
                animateAutoZoomSwitch(autoZoomEnabled);
                restartAutoCollapse();
            }
        });

        naviExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves navigation through the whiteboard "navi_close" message and records an
                // event.
                naviAgent.getWhiteboard().dispatch("navi_close", null);
                NaviOceanStatistic.sendOcean("b_ditu_16u4yk6q_mc");
            }
        });

        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NavigatorInternal) Navigator.getInstance()).showDestinationDetail(getContext());
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual end sends the same finish message that the countdown sends when it runs
                // out.
                LoganProxy.w("Shadow-MtNavi-" + TAG + "DestGuidance ❤ 结束倒计时 主动结束", 3);
                NaviRaptor.getInstance().reportEvent("mt_navi_end_guide_click_close");
                naviAgent.getWhiteboard().dispatch("navi_dest_guidance_countdown_finish", null);
            }
        });

        // 夜间模式-自动
        autoNightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true means the map is told to switch, unlike the first-layout call, which only
                // updates the selector.
                MTNaviSettingDelegate.this.selectMapStyle(true, MapStyle.AUTO);
                MTNaviSettingDelegate.this.restartAutoCollapse();
            }
        });

        // 夜间模式-白天
        dayNightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTNaviSettingDelegate.this.selectMapStyle(true, MapStyle.DAY);
                MTNaviSettingDelegate.this.restartAutoCollapse();
            }
        });

        // 夜间模式-夜间
        nightNightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTNaviSettingDelegate.this.selectMapStyle(true, MapStyle.NIGHT);
                MTNaviSettingDelegate.this.restartAutoCollapse();
            }
        });

        // 播报模式-详细
        broadcastDetailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 2 is the detailed option and mode 1 the mute option. The call isn't forced,
                // so tapping the current mode does nothing.
                MTNaviSettingDelegate.this.selectBroadcastMode(2, false);
                MTNaviSettingDelegate.this.restartAutoCollapse();
            }
        });

        // 播报模式-静音
        broadcastMuteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTNaviSettingDelegate.this.selectBroadcastMode(1, false);
                MTNaviSettingDelegate.this.restartAutoCollapse();
            }
        });

        // 布局完成后计算面板位置并初始化各项状态
        settingView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A Y of 0 is taken to mean the view isn't laid out yet. The listener stays
                // attached and tries again on the next pass.
                panelMaxY = settingView.getY();
                if (panelMaxY == 0) {
                    // view 未进行布局时继续监听
                    return;
                }


                // Riding/walking mode expands only as far as the bottom margin view plus the
                // closed height. For example, max 1600, a margin-view top of 700 and a closed
                // height of 200 give min 700 and mid 1150. Other modes expand up to just below the
                // top info area and the status bar.
                if (EngineTypeHelper.isRidingWalkingMode(naviAgent)) {
                    panelMinY = panelMaxY - (bottomMarginView.getTop() + getContext().getResources().getDimension(ResourceProxy.Dimens.mtnv_setting_panel_close_height));
                } else {
                    panelMinY = getContext().getResources().getDimension(ResourceProxy.Dimens.mtnv_cl_top_info_height) + PhoneUtils.getStatusBarHeight(getContext());
                }
                panelMidY = (panelMaxY + panelMinY) / 2;

                // A top margin of the closed height and a bottom margin of minus the
                // navigation-bar height extend the panel under the system navigation bar.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getPanelLayoutParams();
                params.setMargins(0, (int) getResources().getDimension(ResourceProxy.Dimens.mtnv_setting_panel_close_height), 0, -PhoneUtils.getNavigationBarHeight(naviView));
                setPanelLayoutParams(params);

                MapStyle mapStyle = naviAgent.getViewOptions().getMapStyle();
                // Without a style in the view options, the stored per-route-mode ordinal is used,
                // defaulting to ordinal 0.
                if (mapStyle == null) {
                    mapStyle = MapStyleUtil.styleFromOrdinal(SettingStorage.getIntSetting(
                            "NAVI_DAY_NIGHT_MODE" + EngineTypeHelper.getRouteModeIndexText(naviAgent), 0));
                }
                MTNaviSettingDelegate.this.selectMapStyle(false, mapStyle);

                MTNaviSettingDelegate.this.updateOrientationStatus(naviAgent
                        .getStateMachineAdapter().getOrientationMode());
                // Forced, so the Navigator mode is set again, the selection is broadcast and the
                // switch is drawn even when nothing changed.
                MTNaviSettingDelegate.this.selectBroadcastMode(Navigator.getInstance().getBroadcastMode(), true);
                MTNaviSettingDelegate.this.autoZoomEnabled = naviAgent.getViewOptions().isAutoChangeZoom();
                animateAutoZoomSwitch(autoZoomEnabled);

                // Removed after one successful pass, so the margin change above doesn't compute
                // the bounds again.
                settingView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // onDown returns true so the detector tracks the gesture. Each scroll adds 0.9 times the
        // total vertical offset since the down event to the current Y. Crossing either bound snaps
        // the panel to that end with animation instead of moving it. For example, at Y 1500 with
        // max 1500, an upward offset of 100 sets Y to 1410.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        if (e1 == null || e2 == null)
                            return false;
                        float distance = e2.getY() - e1.getY();
                        float latestY = MTNaviSettingDelegate.this.settingView.getY() + distance * 0.9f;
                        if (latestY >= panelMaxY) {
                            setPanelExpanded(false);
                            MTNaviSettingDelegate.this.animatePanel();
                            return false;
                        }
                        if (latestY <= panelMinY) {
                            setPanelExpanded(true);
                            MTNaviSettingDelegate.this.animatePanel();
                            return false;
                        }
                        MTNaviSettingDelegate.this.settingView.setY(latestY);
                        return false;
                    }
                }
        );


        orientationListener = new StateMachineAdapter.OnOrientationChangeListener() {
            @Override
            public void onOrientationChanged(CarHeadSnapshot snapshot) {
                // The heading from the snapshot is used directly as the orientation mode that the
                // selector shows.
                updateOrientationStatus(snapshot.getHeading());
            }
        };
        stateMachineController.getAdapter().addOrientationListener(orientationListener);

        routeRecommendListener = new RouteRecommendAdapter.OnRouteRecommendChangeListener() {
            @Override
            public void onRouteRecommendChanged(RouteRecommendSnapshot snapshot) {
                // When a route recommendation appears, the panel collapses.
                if (snapshot.getRecommended()) {
                    setPanelExpanded(false);
                    animatePanel();
                }
            }
        };
        stateMachineController.getAdapter().addRouteRecommendListener(routeRecommendListener);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When neither operating nor in overview, the route info is shown at once. In both
                // cases the operate and overview states are then exited.
                if (!(stateMachineController.getAdapter().isOperating() || stateMachineController.getAdapter().isOverview())) {
                    showRouteInfo(true);
                }

                continueNavigation();
            }
        });

        // Back presses toggle the confirm page. The handler returns TRUE even in destination
        // guidance, where the toggle does nothing.
        naviAgent.getWhiteboard().register("back_click", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object data) {
                // 关闭面板
                MTNaviSettingDelegate.this.toggleExitConfirm();
                // 消耗消息
                return Boolean.TRUE;
            }
        });

        // Every successful calculation clears the cached info and the waypoint index. A missing
        // payload is reported and the handler stops. Result codes 0 and 21 reload the strategy
        // selection, and 21 also asks for a strategy notice. Other codes change nothing further.
        naviAgent.getWhiteboard().register("msg_key_calculate_success", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object data) {
                // 初始化
                lastNaviInfo = null;
                waypointIndex = MTNaviSettingDelegate.this.findWayPointIndex(null);

                CalculateRouteSuccessBean calculateRouteSuccessBean = TypeUtil.castOrNull(data, CalculateRouteSuccessBean.class);
                if (calculateRouteSuccessBean == null) {
                    Statistic.newEntity().monitor(MTNaviSettingView.class,
                            "initViewListener：MSG_KEY_CALCULATE_SUCCESS：handleMessage",
                            "calculateRouteSuccessBean is null");
                    return null;
                }

                switch (calculateRouteSuccessBean.resultCode) {
                    case 0:
                        refreshStrategySelection();
                        break;
                    case 21:
                        naviAgent.getWhiteboard().dispatch("show_strategy_notice", null);
                        refreshStrategySelection();
                        break;
                    default:
                }

                return null;
            }
        });

        naviAgent.getWhiteboard().register("msg_key_calculate_fail", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object data) {
                // Failure types 0 and 21 reload the strategy selection so that the highlight
                // matches the Navigator again. A missing or non-Integer payload is reported and
                // ignored.
                Integer routeType = TypeUtil.castOrNull(data, Integer.class);
                if (routeType == null) {
                    Statistic.newEntity().monitor(MTNaviSettingView.class,
                            "initViewListener：MSG_KEY_CALCULATE_FAIL：handleMessage",
                            "routeType is null");
                    return null;
                }

                switch (routeType) {
                    case 21:
                        refreshStrategySelection();
                        break;
                    case 0:
                        refreshStrategySelection();
                        break;
                    default:
                }

                return null;
            }
        });

        naviAgent.getWhiteboard().register("broad_cast_mode_selected", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object data) {
                // Redraws the broadcast switch from the Navigator's current mode whenever this key
                // arrives.
                MTNaviSettingDelegate.this.updateBroadcastModeStatus();
                return null;
            }
        });

        EngineTypeHelper.addListener(naviAgent, new EngineTypeListener() {
            @Override
            public void onEngineTypeChanged(boolean isInit, NaviRouteMode preRouteMode, NaviRouteMode latestRouteMode) {
                // Shows or hides the preference and scaling panels for the new route mode.
                updatePanelVisibility(latestRouteMode);
            }
        });
    }

    /**
     * Gives 1 when val sits exactly on targetVal, falling linearly to 0 at one width away. For
     * example, val 150, target 100 and width 200 give 1 - 50/200 = 0.75, and a gap of 250 gives 0.
     * The value drives the color blend during selector animations.
     */
    private float calcHighlightRatio(float val, float targetVal, float width) {
        val -= targetVal;
        return Math.abs(val) < width ? 1 - Math.abs(val) / width : 0;
    }

    private void setPanelLayoutParams(ViewGroup.MarginLayoutParams params) {
        settingView.setLayoutParams(params);
    }

    private ViewGroup.LayoutParams getPanelLayoutParams() {
        return settingView.getLayoutParams();
    }

    private Resources getResources() {
        return getContext().getResources();
    }

    /**
     * Sets the absolute Y, which also changes translationY, the property animatePanel later
     * animates.
     */
    private void setPanelY(float y) {
        settingView.setY(y);
    }

    private boolean isPanelExpanded() {
        return panelExpanded;
    }

    private Context getContext() {
        return context;
    }

    /**
     * 显示或隐藏路线加载中的提示
     */
    private void showRouteLoading(boolean show) {
        // Showing the loading text also hides the waypoint line. Hiding it only removes the
        // loading text, and the route info becomes visible again through showRouteInfo.
        if (show) {
            if (waypointText != null) {
                waypointText.setVisibility(View.GONE);
            }
            if (routeLoadingText != null) {
                routeLoadingText.setVisibility(View.VISIBLE);
            }
        } else {
            if (routeLoadingText != null) {
                routeLoadingText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 继续导航, 退出操作态和全览态
     */
    private void continueNavigation() {
        // Leaves the operate state and then the overview state through the controller, passing the
        // remaining arguments as they stand.
        stateMachineController.setOperateStatus(false, 0);
        stateMachineController.setOverviewStatus(false, false, 0, 8000);
    }

    /**
     * @param outController true 显示路线信息, false 显示继续导航按钮
     */
    private void showRouteInfo(boolean outController) {
        // true shows the top route-info row with either the destination time or the waypoint line,
        // following wayPointMode, hides the continue button and clears routeLoading. false hides
        // both lines and the row and shows the continue button.
        if (outController) {
            if (!this.wayPointMode) {
                timeToEndText.setVisibility(View.VISIBLE);
                waypointText.setVisibility(View.GONE);
            } else {
                timeToEndText.setVisibility(View.GONE);
                waypointText.setVisibility(View.VISIBLE);
            }

            routeInfoTopLayout.setVisibility(View.VISIBLE);
            continueButton.setVisibility(View.GONE);
            routeLoading = false;
        } else {
            waypointText.setVisibility(View.GONE);
            timeToEndText.setVisibility(View.GONE);

            routeInfoTopLayout.setVisibility(View.GONE);
            continueButton.setVisibility(View.VISIBLE);
        }
    }

    private int getScalingVisibility() {
        // Asks the whiteboard for a Boolean switch. A missing or non-Boolean answer counts as
        // false, which hides the scaling panel.
        return TypeUtil.unboxOrDefault(naviAgent.getWhiteboard().dispatchTyped("get_auto_level_cloud_switch"
                , null, Boolean.class), false) ? View.VISIBLE : View.GONE;
    }

    private void playSceneTransitionAnimation(boolean isShow) {
        AnimationSet animation;
        // Does nothing unless the view options ask for the transition. That is also the only case
        // in which createAgent made sceneView invisible.
        if (!naviAgent.getViewOptions().isNeedPlaySceneTransitionAnimation()) {
            return;
        }
        if (isShow) {
            animation = AnimationUtils.createSlideIn(false);
        } else {
            animation = AnimationUtils.createSlideOut(false);
        }
        if (sceneView != null) {
            // Posted so the animation starts after the pending layout. The view becomes visible
            // with a transparent background before the slide starts.
            sceneView.post(new Runnable() {
                @Override
                public void run() {
                    if (sceneView == null) {
                        return;
                    }
                    sceneView.setVisibility(View.VISIBLE);
                    sceneView.setBackgroundColor(Color.TRANSPARENT);
                    AnimationUtils.startAnimation(sceneView, animation);
                }
            });
        }
    }

    private void toggleExitConfirm() {
        // Destination guidance keeps its own layout, so the toggle does nothing there. Closing
        // cancels the pending timeout and restores the top row. Opening queues a timeout that
        // calls back here to close the page after 8 seconds. INVISIBLE keeps the hidden buttons'
        // space, so the layout doesn't shift.
        if (naviAgent.isInDestGuidance()) return;
        if (exitConfirmLayout.getVisibility() == View.VISIBLE) {
            removeMessage(MSG_TOGGLE_PANEL);
            exitButton.setVisibility(View.VISIBLE);
            extendButton.setVisibility(View.VISIBLE);
            routeInfoLayout.setVisibility(View.VISIBLE);
            hideExitConfirm();
        } else {
            // 切换到二级页重新计时
            panelHandler.sendEmptyMessageDelayed(MSG_TOGGLE_PANEL, AUTO_HIDE_DELAY_MS);
            exitButton.setVisibility(View.INVISIBLE);

            extendButton.setVisibility(View.INVISIBLE);
            routeInfoLayout.setVisibility(View.INVISIBLE);
            showExitConfirm();
        }
    }

    private void removeMessage(int what) {
        panelHandler.removeMessages(what);
    }

    private void handleCalculateRoute(boolean isNaviStart, int reason) {
        // Clears the loading text in both cases. At route start the continue button shows only
        // when operating or in overview. At route end it also shows for reason 2, which sets
        // routeLoading. For example, an end with reason 2 outside operate and overview still shows
        // the continue button.
        showRouteLoading(false);

        boolean outController;
        if (isNaviStart) {
            outController = (naviAgent.getStateMachineAdapter().isOperating() || naviAgent.getStateMachineAdapter().isOverview());
        } else {
            outController = (naviAgent.getStateMachineAdapter().isOperating() || naviAgent.getStateMachineAdapter().isOverview())
                    || reason == 2;
            if (reason == 2) {
                routeLoading = true;
            }
        }
        showRouteInfo(!outController);
    }

    private void updatePanelVisibility(NaviRouteMode routeMode) {
        // Riding/walking hides the route preferences, and the view options can hide them in every
        // mode. The scaling panel follows the whiteboard switch.
        int visibility = NaviRouteMode.isRidingWalking(routeMode) ? View.GONE : View.VISIBLE;
        if (naviAgent.getViewOptions().isPreferenceSettingsLayoutVisible()) {
            routePreferencesPanel.setVisibility(visibility);
        } else {
            routePreferencesPanel.setVisibility(View.GONE);
        }
        panelScalingLayout.setVisibility(getScalingVisibility());
    }

    private void setDirectionWidthPercent(float carUpPercent, float northUpPercent, float followUpPercent) {
        // Sets the option widths as fractions of the parent. The post waits for a layout pass so
        // the selected block takes carUpText's measured width, which equals each option's width.
        ConstraintLayoutProxy.setViewWidthPercent(carUpText, carUpPercent);
        ConstraintLayoutProxy.setViewWidthPercent(northUpText, northUpPercent);
        ConstraintLayoutProxy.setViewWidthPercent(followUpText, followUpPercent);

        // 选中块宽度与选项宽度保持一致
        directionSelectedView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = directionSelectedView.getLayoutParams();
                params.width = carUpText.getWidth();
                directionSelectedView.requestLayout();
            }
        });
    }

    /**
     * 刷新播报模式的选中状态, 并以动画移动选中块
     */
    private void updateBroadcastModeStatus() {
        int mode = Navigator.getInstance().getBroadcastMode();
        // Mode 1 moves the thumb to the mute option and any other mode to the detail option.
        // During the 200ms slide each label blends toward the selected color by its distance from
        // the thumb.
        float sharedValueToSelected;
        float startvalue = broadcastDetailText.getX();
        float endvalue = broadcastMuteText.getX();

        if (mode == 1) {
            sharedValueToSelected = endvalue;
            setSelectedView(broadcastMuteText, broadcastDetailText);
        } else {
            sharedValueToSelected = startvalue;
            setSelectedView(broadcastDetailText, broadcastMuteText);
        }
        // 选中块移动时, 按距离渐变选项文字颜色
        AnimationUtils.startFloatAnimator(broadcastSwitchThumb.getX(), sharedValueToSelected, 200, null, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float currentX = (Float) animation.getAnimatedValue();

                broadcastSwitchThumb.setX(currentX);
                float opacityDetail = MTNaviSettingDelegate.this.calcHighlightRatio(currentX, startvalue, MTNaviSettingDelegate.this.broadcastDetailText.getWidth());
                float opacityMute = MTNaviSettingDelegate.this.calcHighlightRatio(currentX, endvalue, MTNaviSettingDelegate.this.broadcastMuteText.getWidth());

                ColorUtils.setBlendedTextColor(MTNaviSettingDelegate.this.broadcastDetailText, opacityDetail, ResourceProxy.ColorId.mtnv_color_setting_panel_unselect_text, ResourceProxy.ColorId.mtnv_color_setting_panel_select_text);
                ColorUtils.setBlendedTextColor(MTNaviSettingDelegate.this.broadcastMuteText, opacityMute, ResourceProxy.ColorId.mtnv_color_setting_panel_unselect_text, ResourceProxy.ColorId.mtnv_color_setting_panel_select_text);
            }
        });
    }

    /**
     * 根据手势方向展开或收起面板
     */
    private void handleSwipe(MotionEvent event, float sharedDuration) {
        // dx is the movement since the last move event, in view coordinates. dy is the total rise
        // from the down point to here, in screen coordinates, and is positive when the finger
        // moved up; sharedDuration receives touchDownRawY. A total under 50px keeps the state. A
        // final movement of more than 10px decides by its direction, negative meaning expand;
        // otherwise the total direction decides. For example, down at raw 1000 and up at 880 give
        // dy 120, a final move of 5 is too small, so the panel expands.
        float dx = event.getY() - swipeStartY;
        // 向下滑动收起底部栏, 向上滑动拉起底部栏
        float dy = sharedDuration - event.getRawY();
        if (!(Math.abs(dy) > 50)) {
            return;
        }
        if (dx != 0 && Math.abs(dx) > 10) {
            setPanelExpanded(dx < 0);
        } else if (Math.abs(dy) > 50) {
            setPanelExpanded(dy >= 0);
        }
    }

    /**
     * 设置播报模式
     *
     * @param mode    播报模式
     * @param isForce 模式未变化时是否仍然刷新
     */
    private void selectBroadcastMode(int mode, boolean isForce) {
        // Returns when the mode is unchanged, unless forced. Otherwise it stores the mode in the
        // Navigator, broadcasts it and redraws the switch.
        if (Navigator.getInstance().getBroadcastMode() == mode && !isForce) {
            return;
        }
        Navigator.getInstance().setBroadcastMode(mode);
        naviAgent.getWhiteboard().dispatch("broad_cast_mode_selected", mode);
        updateBroadcastModeStatus();
    }

    /**
     * 刷新导航视角的选中状态, 并以动画移动选中块
     *
     * @param mode 导航视角模式
     */
    private void updateOrientationStatus(int mode) {
        // Broadcasts the mode first, then selects an option: 0 is car-up, 2 is follow-up, and any
        // other value is north-up. When followUpText is null, its target falls back to car-up's X.
        // The selected block slides for 200ms while each label's color blends by its distance from
        // the block.
        naviAgent.getWhiteboard().dispatch("navi_orientation", mode);

        float startValue = carUpText.getX();
        float endValue = followUpText != null ? followUpText.getX() : startValue;
        float sharedValueToChange = northUpText.getX();
        float targetvalue;

        LoganProxy.w("Shadow-MtNavi-" + TAG + " changeNavigationDirectionTextStatus() called with: navigationViewMode = [" + OrientationAdapter.getModeName(mode) + "]", 3);

        if (mode == 0) {
            setSelectedView(carUpText, followUpText, northUpText);
            targetvalue = startValue;
        } else if (mode == 2) {
            setSelectedView(followUpText, carUpText, northUpText);
            targetvalue = endValue;
        } else {
            setSelectedView(northUpText, carUpText, followUpText);
            targetvalue = sharedValueToChange;
        }
        // 选中块移动时, 按距离渐变选项文字颜色
        AnimationUtils.startFloatAnimator(directionSelectedView.getX(), targetvalue, 200, null, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float currentX = (Float) animation.getAnimatedValue();

                directionSelectedView.setX(currentX);
                float opacityStart = MTNaviSettingDelegate.this.calcHighlightRatio(currentX, startValue, carUpText.getWidth());
                float opacityTo = MTNaviSettingDelegate.this.calcHighlightRatio(currentX, sharedValueToChange, northUpText.getWidth());
                float opacityEnd = MTNaviSettingDelegate.this.calcHighlightRatio(currentX, endValue, followUpText.getWidth());

                ColorUtils.setBlendedTextColor(carUpText, opacityStart, ResourceProxy.ColorId.mtnv_color_setting_panel_unselect_text, ResourceProxy.ColorId.mtnv_color_setting_panel_select_text);
                ColorUtils.setBlendedTextColor(northUpText, opacityTo, ResourceProxy.ColorId.mtnv_color_setting_panel_unselect_text, ResourceProxy.ColorId.mtnv_color_setting_panel_select_text);
                ColorUtils.setBlendedTextColor(followUpText, opacityEnd, ResourceProxy.ColorId.mtnv_color_setting_panel_unselect_text, ResourceProxy.ColorId.mtnv_color_setting_panel_select_text);
            }
        });
    }

    /**
     * 刷新日夜模式的选中状态, 并以动画移动选中块
     *
     * @param notifyMap 是否通知地图切换
     * @param mapStyle  日夜模式
     */
    private void selectMapStyle(boolean notifyMap, MapStyle mapStyle) {
        // A style other than AUTO, DAY or NIGHT, including null, is shown as AUTO. When notifyMap
        // is false only the selector changes and the map isn't told.
        if (notifyMap) {
            // 通知地图进行切换
            naviAgent.getWhiteboard().dispatch("day_night_selected", mapStyle);
        }

        float startValue = autoNightText.getX();
        float sharedValueToChange = dayNightText.getX();
        float endvalue = nightNightText.getX();
        float targetvalue;

        if(mapStyle == MapStyle.AUTO) {
            setSelectedView(autoNightText, dayNightText, nightNightText);
            targetvalue = startValue;
        } else if(mapStyle == MapStyle.DAY) {
            setSelectedView(dayNightText, autoNightText, nightNightText);
            targetvalue = sharedValueToChange;
        } else if(mapStyle == MapStyle.NIGHT) {
            setSelectedView(nightNightText, autoNightText, dayNightText);
            targetvalue = endvalue;
        } else {
            setSelectedView(autoNightText, dayNightText, nightNightText);
            targetvalue = startValue;
        }

        // 选中块移动时, 按距离渐变选项文字颜色
        AnimationUtils.startFloatAnimator(nightSwitchView.getX(), targetvalue, 200, null, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float currentX = (Float) animation.getAnimatedValue();

                nightSwitchView.setX(currentX);
                float opacityAutoText = MTNaviSettingDelegate.this.calcHighlightRatio(currentX, startValue, MTNaviSettingDelegate.this.autoNightText.getWidth());
                float opacityDayText = MTNaviSettingDelegate.this.calcHighlightRatio(currentX, sharedValueToChange, MTNaviSettingDelegate.this.dayNightText.getWidth());
                float opacityNightText = MTNaviSettingDelegate.this.calcHighlightRatio(currentX, endvalue, MTNaviSettingDelegate.this.nightNightText.getWidth());

                ColorUtils.setBlendedTextColor(MTNaviSettingDelegate.this.autoNightText, opacityAutoText, ResourceProxy.ColorId.mtnv_color_setting_panel_unselect_text, ResourceProxy.ColorId.mtnv_color_setting_panel_select_text);
                ColorUtils.setBlendedTextColor(MTNaviSettingDelegate.this.dayNightText, opacityDayText, ResourceProxy.ColorId.mtnv_color_setting_panel_unselect_text, ResourceProxy.ColorId.mtnv_color_setting_panel_select_text);
                ColorUtils.setBlendedTextColor(MTNaviSettingDelegate.this.nightNightText, opacityNightText, ResourceProxy.ColorId.mtnv_color_setting_panel_unselect_text, ResourceProxy.ColorId.mtnv_color_setting_panel_select_text);
            }
        });
    }

    protected void animateAutoZoomSwitch(boolean isOn) {
        // Returns without animating when the thumb's layout params are not margin params.
        ViewGroup.MarginLayoutParams switchParams = TypeUtil.castOrNull(autoZoomSwitchView.getLayoutParams(), ViewGroup.MarginLayoutParams.class);
        if (switchParams == null) {
            return;
        }
        // 计算最大偏移量
        final float maxOffset = scalingSwitchLayout.getWidth() - autoZoomSwitchView.getWidth() - switchParams.leftMargin * 2;

        // 确定目标偏移量
        float targetOffset = isOn ? maxOffset : 0;

        // 创建并配置属性动画
        ValueAnimator valueAnimator = AnimationUtils.createSpringAnimator(autoZoomSwitchView, "translationX", targetOffset, 2);


        // 添加动画更新监听器
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                // 获取当前动画值
                Float translationX = TypeUtil.castOrNull(animation.getAnimatedValue(), Float.class);
                if (translationX != null) {
                    // 计算透明度
                    float alpha = (translationX - 0) / (maxOffset - 0);
                    alphaMaskView.setAlpha(alpha);
                }
            }
        });

        // 启动动画
        valueAnimator.start();
    }

    @Override
    public void confirmNaviSettingExit() {
        toggleExitConfirm();
    }

    @Override
    public void initNaviSettingView(MTNaviSettingView view, Context context) {
        initViews(context, view);
    }

    @Override
    public String toString() {
        return TAG + "_" + hashCode();
    }

}
