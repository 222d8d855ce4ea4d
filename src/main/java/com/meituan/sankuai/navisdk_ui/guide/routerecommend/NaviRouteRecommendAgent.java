/*
 * Shows a bottom popup that offers a recommended backup route during navigation, and keeps the
 * navigation state machine's recommend, operate and overview flags in step with it. A
 * recommendation arrives through navigationListener and is stored in routeDiffTagInfo.
 * applyRecommendStatus then sets the state machine to recommending and dispatches a route-status
 * map, and the state machine's change callback shows or dismisses the popup. While shown, the
 * popup runs a countdown on a single-thread executor that posts label updates to the main thread
 * and ends the recommendation when it runs out. Other agents query this state through the
 * whiteboard keys query_route_status and get_route_recommend. A route calculation error, a
 * loading-state change, the cancel button or the countdown all end the recommendation through
 * cancelRecommend.
 */
package com.meituan.sankuai.navisdk_ui.guide.routerecommend;

import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.meituan.sankuai.map.navi.naviengine.model.BackupRouteDiffTag;
import com.meituan.sankuai.map.navi.naviengine.model.BackupRouteDiffTagInfo;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.interfaces.DefaultCalculateRouteListener;
import com.meituan.sankuai.navisdk.api.inside.interfaces.DefaultNavigationListener;
import com.meituan.sankuai.navisdk.api.inside.model.CalcRouteResult;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.place.ui.MultifunctionLinearLayout;
import com.meituan.sankuai.navisdk.shadow.proxy.JarvisProxy;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.state.adapter.RouteRecommendAdapter;
import com.meituan.sankuai.navisdk.state.data.RouteRecommendSnapshot;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.NaviLog;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.guide.notice.NaviNoticeBarAgent;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.UIConvertUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NaviRouteRecommendAgent extends BaseNaviAgent {

    /**
     * Length of the auto-cancel countdown run by startCountdown; the cancel button label counts
     * down from this value.
     */
    private static final int COUNTDOWN_SECONDS = 15;

    /**
     * Bound to the looper of the constructing thread; countdown ticks from the executor thread are
     * posted here, so label updates and cancelRecommend run on that thread.
     */
    private final Handler mainHandler = new Handler();

    /**
     * When a route calculation fails, the recommendation is ended and a route refresh is
     * requested.
     */
    private final DefaultCalculateRouteListener calculateRouteListener = new DefaultCalculateRouteListener() {
        @Override
        public void onCalculateRouteError(@NonNull CalcRouteResult calcRouteResult) {
            cancelRecommend(true);
        }
    };

    private final DefaultNavigationListener navigationListener = new DefaultNavigationListener() {

        // Stores the diff info before applyRecommendStatus runs, because buildRouteStatusMap and
        // the popup's saving text both read routeDiffTagInfo.
        @Override
        public void onShowRecommendedRoute(BackupRouteDiffTagInfo backupRouteDiffTagInfo) {
            super.onShowRecommendedRoute(backupRouteDiffTagInfo);
            if (NaviLog.isLogEnabled()) {
                NaviLog.debugWithTag("NAVI_PATH", "onRecommendPath ------- tbt多备选推荐 开始 ------- ");
            }
            routeDiffTagInfo = backupRouteDiffTagInfo;

            //更改tbt状态机推荐态为active
            applyRecommendStatus();
            if (NaviLog.isLogEnabled()) {
                NaviLog.debugWithTag("NAVI_PATH", "onRecommendPath ------- tbt多备选推荐 完成 ------- \n");
            }
        }

    };

    /**
     * 路线推荐变化监听
     */
    private final RouteRecommendAdapter.OnRouteRecommendChangeListener routeRecommendListener =
            new RouteRecommendAdapter.OnRouteRecommendChangeListener() {
                // The state machine's recommend flag drives the popup: entering the recommend
                // state shows it and starts the countdown, and leaving it dismisses it and stops
                // the countdown executor.
                @Override
                public void onRouteRecommendChanged(RouteRecommendSnapshot data) {
                    if (NaviLog.isLogEnabled()) {
                        NaviLog.debugWithTag("NAVI_PATH", "onRouteRecommendChanged ------- 状态机推荐态" +
                                (data.getRecommended() ? "进入" : "退出") + " -------");
                    }
                    if (!data.getRecommended()) {
                        dismissPopup();
                    } else {
                        showPopup();
                    }
                }
            };

    /**
     * Recreated on every startCountdown call; shut down by dismissPopup, or by the task itself
     * once the counter reaches zero.
     */
    private ScheduledExecutorService countdownExecutor;

    private ViewGroup popupContainer;
    /**
     * Transparent mask shown together with the popup and hidden by the popup's dismiss listener;
     * it is checked for null before each use.
     */
    private final View maskView;
    private ImageView iconView;
    private TextView titleView;
    private TextView distanceView;
    private MultifunctionLinearLayout cancelButton;
    private TextView cancelTitleView;
    private MultifunctionLinearLayout switchButton;

    /**
     * Created lazily on the first showPopup.
     */
    private PopupWindow popupWindow;

    /**
     * Latest recommendation from the navigation listener; it is only ever assigned, so whiteboard
     * queries still see it after the recommendation ends.
     */
    private BackupRouteDiffTagInfo routeDiffTagInfo;

    public NaviRouteRecommendAgent(AgentManager manager, View view) {
        super(manager, view);
        // Returns null in three cases: no recommendation was ever received, navigation is not
        // running, or the recommended route is no longer among the current routes. The last case
        // also ends the recommendation without a refresh. A false data flag returns the status
        // map. A true flag means the route changed, so the recommendation ends, and a success
        // notice shows if the recommended route became the main one.
        getWhiteboard().register("query_route_status", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object data) {

                // 未收到过推荐回调，说明未发生推荐，直接返回
                if (routeDiffTagInfo == null) {
                    return null;
                }
                if (!Navigator.getInstance().getCommonData().isNavigating()) {
                    return null;
                }
                // 推荐后未选择路线，当前的路线没包括推荐路线，推荐失效
                if (!hasCurrentRoute()) {
                    cancelRecommend(false);
                    return null;
                }

                // data is read through TypeUtil.toBoolean as a flag saying whether the route has
                // changed.
                boolean routeChanged = TypeUtil.toBoolean(data);
                if (!routeChanged) {
                    return buildRouteStatusMap();
                }
                cancelRecommend(false);

                // 如果是切换路线，弹出切换成功提示
                if (isRecommendedPathMain()) {
                    showSwitchSuccessNotice();
                }
                return null;
            }
        });

        // Exposes the stored recommendation, which is null until the first one arrives.
        getWhiteboard().register("get_route_recommend", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object data) {
                return routeDiffTagInfo;
            }
        });

        // Assigned once in the constructor, so the final mask field is set before any popup is
        // built.
        maskView = findView(ResourceProxy.ViewId.mtnv_fl_transparent_mask);
    }

    /**
     * Inflates the popup layout, caches its child views and wires both buttons. showPopup calls it
     * only while popupWindow is null, so the views are bound once.
     */
    private void createPopup() {
        View popupLayout = LayoutInflater.from(getContext3()).inflate(ResourceProxy.LayoutId.mtnv_dialog_recommend_layout, null, false);
        popupContainer = popupLayout.findViewById(ResourceProxy.ViewId.mtnv_cl_recommend_popup);
        iconView = popupLayout.findViewById(ResourceProxy.ViewId.mtnv_img_recommend_icon);
        titleView = popupLayout.findViewById(ResourceProxy.ViewId.mtnv_tv_recommend_title);
        distanceView = popupLayout.findViewById(ResourceProxy.ViewId.mtnv_tv_recommend_distance);
        cancelButton = popupLayout.findViewById(ResourceProxy.ViewId.mtnv_btn_recommend_cancel);
        cancelTitleView = popupLayout.findViewById(ResourceProxy.ViewId.mtnv_tv_recommend_cancel_title);
        switchButton = popupLayout.findViewById(ResourceProxy.ViewId.mtnv_btn_recommend_switch);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelRecommend(true);
            }
        });
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToRecommendedRoute();
            }
        });
        popupWindow = new PopupWindow(popupLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(ResourceProxy.Styles.BottomPopUpAnim);
        // Neither focusable nor outside-touchable, so the popup takes no key focus and does not
        // close on outside taps. Within this class it closes only through dismissPopup.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (maskView != null) {
                    maskView.setVisibility(View.GONE);
                }
            }
        });

        if (maskView != null) {
            // Returning false leaves touches on the mask unconsumed, so the mask's own touch
            // handling still runs.
            maskView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }
    }

    /**
     * Maps each non-main route other than the recommended one to status 2, keyed by pathID, while
     * matching the recommended route by routeId. Returns null when no recommendation is stored or
     * when the recommended route is not among the non-main routes. Example: main route A, route B
     * carrying the recommended routeId, and route C with pathID 7 give {7: 2}; if B were the main
     * route, the result would be null.
     */
    private Map<Long, Integer> buildRouteStatusMap() {
        if (routeDiffTagInfo == null) {
            return null;
        }

        boolean routeAvailable = false;
        Map<Long, Integer> ret = new HashMap<>();
        List<NaviPath> routes = Navigator.getInstance().getCommonData().getRoutes();
        for (int i = 0; i < ListUtils.listSize(routes); i++) {
            NaviPath routePlan = ListUtils.getListElement(routes, i);
            if (routePlan == null) {
                continue;
            }

            if (routePlan.isMainNaviPath()) {
                continue;
            }

            if (TextUtils.equals(routeDiffTagInfo.getRouteId(), routePlan.routeId)) {
                routeAvailable = true;
            } else {
                ret.put(routePlan.pathID, 2);
            }
        }
        return routeAvailable ? ret : null;
    }

    /**
     * shutdownNow stops further countdown ticks, so a dismissed popup no longer counts down toward
     * cancelRecommend.
     */
    private void dismissPopup() {
        popupWindow.dismiss();
        if (countdownExecutor != null) {
            countdownExecutor.shutdownNow();
        }
    }

    /**
     * Does nothing unless navigation is running. It clears the recommend, operate and overview
     * flags; the popup itself is dismissed through routeRecommendListener when the recommend flag
     * goes false. Only when refreshRoutes is true does it dispatch route_status_update, with a
     * null map; the whiteboard query path passes false.
     */
    private void cancelRecommend(boolean refreshRoutes) {
        if (!Navigator.getInstance().getCommonData().isNavigating()) {
            return;
        }

        if (NaviLog.isLogEnabled()) {
            NaviLog.debugWithTag("NAVI_PATH", "onRouteRecommendChanged ------- 打断推荐态 开始 sendRefreshOrder : " + refreshRoutes + "------- ");
        }

        // 取消推荐状态机推荐态
        getStateMachineAdapterController().setRecommendStatus(false);
        getStateMachineAdapterController().setOperateStatus(false, 0);
        getStateMachineAdapterController().setOverviewStatus(false, false, 0, 0);
        if (refreshRoutes) {
            getWhiteboard().dispatch("route_status_update", null);
        }

        if (NaviLog.isLogEnabled()) {
            NaviLog.debugWithTag("NAVI_PATH", "onRouteRecommendChanged ------- 打断推荐态 结束 sendRefreshOrder : " + refreshRoutes + "------- ");
        }
    }

    /**
     * True if any current route, main or backup, carries the recommended routeId. It reads
     * routeDiffTagInfo without a null check; its only caller checks for null first.
     */
    private boolean hasCurrentRoute() {
        boolean routeAvailable = false;
        List<NaviPath> routes = Navigator.getInstance().getCommonData().getRoutes();
        for (int i = 0; i < ListUtils.listSize(routes); i++) {
            NaviPath routePlan = ListUtils.getListElement(routes, i);
            if (routePlan == null) {
                continue;
            }
            if (TextUtils.equals(routeDiffTagInfo.getRouteId(), routePlan.routeId)) {
                routeAvailable = true;
                break;
            }
        }
        return routeAvailable;
    }

    /**
     * True only when the route carrying the recommended routeId is the main navigation path. It
     * returns false with no stored recommendation, with no matching route, or while the match is
     * still a backup.
     */
    private boolean isRecommendedPathMain() {
        boolean ret = false;
        List<NaviPath> routes = Navigator.getInstance().getCommonData().getRoutes();
        for (int i = 0; i < ListUtils.listSize(routes); i++) {
            NaviPath routePlan = ListUtils.getListElement(routes, i);
            if (routePlan == null) {
                continue;
            }
            if (routeDiffTagInfo == null) {
                return ret;
            }

            if (TextUtils.equals(routeDiffTagInfo.getRouteId(), routePlan.routeId)) {
                ret = routePlan.isMainNaviPath();
                break;
            }
        }
        return ret;
    }

    /**
     * With no stored recommendation, it only ends the recommendation state, without a refresh;
     * otherwise it asks the navigator to select the recommended routeId.
     */
    private void switchToRecommendedRoute() {
        if (routeDiffTagInfo == null) {
            cancelRecommend(false);
            return;
        }

        Navigator.getInstance().selectRouteId(routeDiffTagInfo.getRouteId());
    }

    /**
     * Sends a bold message saying the route switch succeeded to the notice bar through the
     * whiteboard.
     */
    private void showSwitchSuccessNotice() {
        NaviNoticeBarAgent.NoticeBarMessage message = new NaviNoticeBarAgent.NoticeBarMessage();
        message.message = Html.fromHtml("<b>路线切换成功</b>");
        getWhiteboard().dispatch("notice_bar", message);
    }

    /**
     * Builds the popup on first use and refreshes the saving text and the day/night styling. It
     * then shows the popup at the bottom of the agent's view, shows the mask, and starts a new
     * countdown.
     */
    private void showPopup() {
        if (popupWindow == null) {
            createPopup();
        }
        // 展示新路线的节约量
        if (routeDiffTagInfo != null) {
            // The saving text is set on every show so it follows the latest recommendation.
            for (int i = 0; i < ListUtils.listSize(routeDiffTagInfo.getTags()); i++) {
                BackupRouteDiffTag[] tag = ListUtils.getListElement(routeDiffTagInfo.getTags(), i);
                for (int j = 0; j < ListUtils.arrayLength(tag); j++) {
                    BackupRouteDiffTag backupRouteDiffTag = ListUtils.getArrayElement(tag, j);
                    if (backupRouteDiffTag != null) {
                        // Type 2 tags carry the difference that feeds the saving text; getDiff is
                        // negated, so a positive diff means saving. Example: getDiff() of -300
                        // gives diff 300, and the text shows formatDuration(300); getDiff() of 60
                        // gives -60, so the text is blanked. Each type 2 tag overwrites the text,
                        // so the last one found wins.
                        if (backupRouteDiffTag.getType() == 2) {
                            int diff = -backupRouteDiffTag.getDiff();
                            boolean isRemindAccTime = diff <= 0;
                            distanceView.setText(isRemindAccTime ? "" : String.format("新路线节约%s", UIConvertUtils.formatDuration(diff)));
                        }
                    }
                }
            }
        }
        MNStyleManager.setImageByName(iconView, "mtnv_icon_recommend");
        MNStyleManager.setBackgroundDrawableRes(popupContainer, ResourceProxy.DrawableXml.mtnv_mt_top_roundcorner_white_21);
        MNStyleManager.setTextColorRes(titleView, ResourceProxy.ColorId.mtnv_color_setting_panel_dark_text);
        MNStyleManager.setTextColorRes(distanceView, ResourceProxy.ColorId.mtnv_color_setting_panel_light_text);
        if (cancelButton != null) {
            cancelButton.setDayAndNightModel(MNStyleManager.isNightMode());
        }
        if (switchButton != null) {
            switchButton.setDayAndNightModel(MNStyleManager.isNightMode());
        }
        MNStyleManager.setTextColorRes(cancelTitleView, ResourceProxy.ColorId.mtnv_color_gray_button_text);
        popupWindow.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        if (maskView != null) {
            maskView.setVisibility(View.VISIBLE);
        }
        startCountdown();
    }

    /**
     * 更新状态机推荐状态
     */
    private void applyRecommendStatus() {
        // 取消状态机推荐就绪状态
        if (getStateMachineAdapter().isRecommending()) {
            getStateMachineAdapterController().setOperateStatus(false, 0);
        }

        // 状态机推荐态切换为active
        getStateMachineAdapterController().setRecommendStatus(true);
        // The business config decides whether the overview stays on while recommending. The map
        // built next is null when the recommended route is not a backup, and that null is still
        // dispatched.
        boolean remainOverview = UIAbbr.getBusinessConfig().mt_navi_overview_remain;
        getStateMachineAdapterController().setOverviewStatus(true, remainOverview, 0, 0);

        Map<Long, Integer> routeStatus = buildRouteStatusMap();
        getWhiteboard().dispatch("route_status_update", routeStatus);
    }

    /**
     * Ticks once a second, starting at zero delay. Each tick that reads a value above zero posts a
     * label update that decrements the shared counter on the main thread, so the label runs 15, 14
     * … 1. The first tick that reads zero posts cancelRecommend(true) and shuts the executor down.
     * The one-element array lets the anonymous classes change the counter.
     */
    private void startCountdown() {
        final int[] countdown = {COUNTDOWN_SECONDS};
        countdownExecutor = JarvisProxy.newSingleThreadScheduledExecutor("NaviRouteRecommendThread");
        Runnable countdownTask = new Runnable() {
            @Override
            public void run() {
                if (countdown[0] > 0) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cancelTitleView.setText(String.format("取消(%ss)", countdown[0]--));
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cancelRecommend(true);
                        }
                    });
                    countdownExecutor.shutdown();
                }
            }
        };
        countdownExecutor.scheduleAtFixedRate(countdownTask, 0, 1, TimeUnit.SECONDS);
    }

    /**
     * No work at navigation start; the listeners are registered in onNaviStop.
     */
    @Override
    public void onNaviStart() {
    }

    /**
     * Registers the navigation, recommend-change and calculate-route listeners. onReroute removes
     * all three, and onDestroy removes the first two.
     */
    @Override
    public void onNaviStop() {
        super.onNaviStop();
        // 添加导航事件回调监听
        Navigator.getInstance().addNavigationListener(navigationListener);

        // 添加路线推荐事件回调监听
        getStateMachineAdapter().addRouteRecommendListener(routeRecommendListener);

        // 多备选推荐重复算路监听
        Navigator.getInstance().addCalculateRouteListener(calculateRouteListener);
    }

    @Override
    public void onReroute() {
        super.onReroute();
        Navigator.getInstance().removeNavigationListener(navigationListener);
        getStateMachineAdapter().removeRouteRecommendListener(routeRecommendListener);
        Navigator.getInstance().removeCalculateRouteListener(calculateRouteListener);
    }

    /**
     * Any loading-state change ends the recommendation and requests a route refresh.
     */
    @Override
    public void onLoadingStateChanged(int newState) {
        super.onLoadingStateChanged(newState);
        cancelRecommend(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Navigator.getInstance().removeNavigationListener(navigationListener);
        getStateMachineAdapter().removeRouteRecommendListener(routeRecommendListener);
    }

}
