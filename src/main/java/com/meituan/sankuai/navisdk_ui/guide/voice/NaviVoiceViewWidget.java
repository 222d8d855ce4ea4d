/*
 * Drives the broadcast-mode button on the guidance screen: its label and icon follow the broadcast
 * mode, a click toggles mute, and its visibility is recomputed whenever loading, cross view,
 * operation/overview or route-recommend state changes. Toggling writes the mode to Navigator and
 * sends "broad_cast_mode_selected" on the whiteboard, and the handler registered in the
 * constructor refreshes icon, label and visibility, so clicks and outside mode changes share one
 * refresh path. Each visibility pass is announced as "broad_cast_visibility_change" with the view
 * position. The state listeners are created once, attached in onNaviStop and detached in
 * onReroute.
 */
package com.meituan.sankuai.navisdk_ui.guide.voice;

import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.place.ui.MultifunctionLinearLayout;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.state.adapter.RouteRecommendAdapter;
import com.meituan.sankuai.navisdk.state.adapter.StateMachineAdapter;
import com.meituan.sankuai.navisdk.state.data.NaviStatusSnapshot;
import com.meituan.sankuai.navisdk.state.data.RouteRecommendSnapshot;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.customisation.ICustomAbleWidget;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NaviVoiceViewWidget extends BaseNaviAgent implements ICustomAbleWidget {

    /**
     * Selects which set of view ids the constructor binds; getViewPosition returns
     * POSITION_PRIMARY here.
     */
    public static final int POSITION_PRIMARY = 0;
    public static final int POSITION_SECONDARY = 1;

    // 播报模式取值：1 静音，2 播报，3 简洁
    @Retention(RetentionPolicy.SOURCE)
    public @interface VoiceViewState {

    }

    /**
     * Source-only marker with no members, for ints holding POSITION_PRIMARY or POSITION_SECONDARY.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface VoiceViewPosition {

    }

    private final LinearLayout trafficContainer;
    private final MultifunctionLinearLayout broadcastLayout;
    private final ImageView broadcastIcon;
    private final TextView broadcastTitle;
    private final StateMachineAdapter.OnOpAndOvChangeListener opAndOvListener;
    private final RouteRecommendAdapter.OnRouteRecommendChangeListener routeRecommendListener;

    /**
     * Latched to true the first time applyMuteState sees mute; nothing in this class clears it,
     * and while true the button stays shown once the earlier checks in shouldShowBroadcast pass.
     */
    private boolean muteSelected;
    /**
     * Mode last given by onUiStateChanged, starting at broadcast (2); getBroadcastState reads it
     * only when isVisible() is true.
     */
    private int broadcastState = 2;
    /**
     * Set by onLoadingMessageChanged and cleared only by onLoadingTypeChanged; while set the
     * button is hidden.
     */
    private boolean suppressed = false;

    public NaviVoiceViewWidget(AgentManager managerProxy, View agentView) {
        super(managerProxy, agentView);
        trafficContainer = (LinearLayout) findView(ResourceProxy.ViewId.mtnv_fl_traffic_view);
        // Every later update goes to the view set chosen here.
        if (getViewPosition() == POSITION_SECONDARY) {
            broadcastLayout = (MultifunctionLinearLayout) findView(ResourceProxy.ViewId.mtnv_ll_broad_cast_model2);
            broadcastIcon = (ImageView) findView(ResourceProxy.ViewId.mtnv_img_broad_cast_model_icon2);
            broadcastTitle = (TextView) findView(ResourceProxy.ViewId.mtnv_tv_broad_cast_model_title2);
        } else {
            broadcastLayout = (MultifunctionLinearLayout) findView(ResourceProxy.ViewId.mtnv_ll_broad_cast_model);
            broadcastIcon = (ImageView) findView(ResourceProxy.ViewId.mtnv_img_broad_cast_model_icon);
            broadcastTitle = (TextView) findView(ResourceProxy.ViewId.mtnv_tv_broad_cast_model_title);
        }

        MNStyleManager.setBackgroundByName(broadcastIcon, "mtnv_icon_broadcast_detail");

        // With isVisible() false the click toggles the mode and then reports 1 when the mode read
        // back is mute and 2 for anything else; otherwise it only calls refreshWidget.
        broadcastLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isVisible()) {
                    toggleBroadcastMode();
                    onClickWithUIState(getBroadcastState() != 1 ? 2 : 1);
                } else {
                    refreshWidget();
                }
            }
        });
        if (alwaysShow()) {
            broadcastLayout.setVisibility(View.VISIBLE);
        }
        // A cross-view change needs only a visibility pass, since shouldShowBroadcast asks the
        // whiteboard for the current cross state.
        getWhiteboard().register("show_cross", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object input) {
                refreshVisibility();
                return null;
            }
        });

        opAndOvListener = new StateMachineAdapter.OnOpAndOvChangeListener() {

            @Override
            public void onOpAndOvChanged(NaviStatusSnapshot snapshot) {
                refreshVisibility();
            }
        };
        routeRecommendListener = new RouteRecommendAdapter.OnRouteRecommendChangeListener() {

            @Override
            public void onRouteRecommendChanged(RouteRecommendSnapshot snapshot) {
                refreshVisibility();
            }
        };

        // Sent by toggleBroadcastMode after it stores the new mode; icon, label and visibility are
        // then refreshed in that order.
        getWhiteboard().register("broad_cast_mode_selected", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object input) {
                refreshIcon();
                updateView();
                refreshVisibility();
                return null;
            }
        });
        // 初始化播报设置按钮的状态
        int currentState = getBroadcastState();
        // Latches mute if it is already active, so shouldShowBroadcast can keep the button shown;
        // the icon keeps the default set above until a later refresh.
        applyMuteState(currentState);
        updateView();
        refreshVisibility();
    }

    /**
     * Returns the cached UI state while isVisible() is true and Navigator's mode otherwise; since
     * isVisible() returns false here, Navigator's value is used.
     */
    private int getBroadcastState() {
        if (isVisible()) {
            return broadcastState;
        } else {
            return Navigator.getInstance().getBroadcastMode();
        }
    }

    /**
     * Checks run in a fixed order and the first match wins: suppression, loading, route
     * recommending and destination guidance hide the button. While the cross view shows, only the
     * secondary position may show it, and keeps it if already visible. Then alwaysShow, the
     * options flag and overview-without-operating decide. Finally the button shows only if mute
     * was chosen before or the user is operating.
     */
    private boolean shouldShowBroadcast(NaviViewOptions options) {
        if (suppressed) {
            return false;
        }
        if (isLoading()) {
            return false;
        }
        if (getStateMachineAdapter().isRecommending()) {
            return false;
        }
        if (isInDestGuidance()) {
            return false;
        }
        // 显示了放大路口模型时，播报按钮只在二级位置显示
        boolean crossShowing = TypeUtil.toBoolean(ListUtils.getSingleElement(getWhiteboard().dispatch("get_showing_cross", null)));
        if (crossShowing) {
            if (getViewPosition() != POSITION_SECONDARY) {
                return false;
            }

            if (broadcastLayout.getVisibility() == View.VISIBLE) {
                // 二级位置已显示时保持显示
                return true;
            }
        }

        if (alwaysShow()) {
            return true;
        }
        /*
         * 界面配置
         */
        if (!options.isBroadCastButtonVisible()) {
            return false;
        }

        // Overview alone hides the button; overview while operating falls through to the operating
        // check below.
        if (!getStateMachineAdapter().isOperating() && getStateMachineAdapter().isOverview()) {
            return false;
        }


        if (muteSelected) {
            /**
             * 用户选择过静音后一直展示这个按钮
             */
            return true;
        }
        if (getStateMachineAdapter().isOperating()) {
            return  true;
        }

        return false;
    }

    private void refreshVisibility() {
        // Latches mute before computing visibility, so a mode of 1 counts as mute-selected from
        // this pass on.
        int currentState = getBroadcastState();
        if (currentState == 1) {
            applyMuteState(currentState);
        }
        boolean visible = shouldShowBroadcast(getViewOptions());
        broadcastLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        int pos = getViewPosition();
        // Announces the result as a Pair of position and flag on every pass, even when nothing
        // changed.
        getWhiteboard().dispatch("broad_cast_visibility_change", new Pair<>(pos, visible));
        if (visible) {
            if (broadcastLayout.getVisibility() != View.VISIBLE) {
                showBroadcastHint();
            }
        }
    }

    /**
     * Only broadcast (2) and mute (1) change the icon; concise (3) and any other value leave the
     * current icon in place.
     */
    private void updateIcon(@VoiceViewState int lastState) {
        switch (lastState) {
            case 2: {
                MNStyleManager.setTextColorRes(broadcastTitle, ResourceProxy.ColorId.mtnv_guide_button_text);
                MNStyleManager.setBackgroundByName(broadcastIcon, "mtnv_icon_broadcast_detail");
                break;
            }
            case 1: {
                MNStyleManager.setTextColorRes(broadcastTitle, ResourceProxy.ColorId.mtnv_guide_button_text);
                MNStyleManager.setBackgroundByName(broadcastIcon, "mtnv_icon_broadcast_mute");
                break;
            }
        }
    }

    private void refreshIcon() {
        int lastState = getBroadcastState();
        updateIcon(lastState);
    }

    private void updateView() {
        // Sets the label for the current mode and, if the button is shown, calls
        // showBroadcastHint.
        updateTitleText(getBroadcastState());
        if (broadcastLayout != null && broadcastLayout.getVisibility() == View.VISIBLE) {
            showBroadcastHint();
        }
    }

    private void updateTitleText(@VoiceViewState int lastState) {
        // An unknown mode leaves the label unchanged and is reported to the monitoring statistic.
        switch (lastState) {
            case 2:
                broadcastTitle.setText("播报");
                break;
            case 1:
                broadcastTitle.setText("已静音");
                break;
            case 3:
                broadcastTitle.setText("简洁");
                break;
            default:
                Statistic.newEntity().monitor(NaviVoiceViewWidget.class, "updateText", "lastState not matching");
                break;
        }
    }

    /**
     * 切换播报状态：静音(1)与播报(2)之间切换
     */
    private void toggleBroadcastMode() {
        // Mute becomes broadcast; broadcast and concise both become mute, e.g. 3 becomes 1.
        int state = getBroadcastState();
        if (state == 1) {
            state = 2;
        } else {
            state = 1;
        }
        // The mode is stored first and then announced, with the new state as the message input.
        Navigator.getInstance().setBroadcastMode(state);
        getWhiteboard().dispatch("broad_cast_mode_selected", state);
    }

    private void showBroadcastHint() {
    }

    @Override
    public void onNaviStop() {
        super.onNaviStop();
        // Added on each view bind; onReroute removes them on view unbind.
        getStateMachineAdapter().addOpAndOvListener(opAndOvListener);
        getStateMachineAdapter().addRouteRecommendListener(routeRecommendListener);
    }

    @Override
    public void onReroute() {
        super.onReroute();
        // These listeners are removed on view unbind and added again on the next view bind.
        if (opAndOvListener != null) {
            getStateMachineAdapter().removeOpAndOvListener(opAndOvListener);
        }
        if (routeRecommendListener != null) {
            getStateMachineAdapter().removeRouteRecommendListener(routeRecommendListener);
        }
    }

    @Override
    public void onNaviStart() {
        refreshVisibility();
    }

    @Override
    public boolean alwaysShow() {
        return false;
    }

    @Override
    public void onVisibilityChanged(boolean visible, boolean isDay) {
        // Applies day or night styling to the button and re-applies the icon for the current mode.
        super.onVisibilityChanged(visible, isDay);
        broadcastLayout.setDayAndNightModel(isDay);
        refreshIcon();
    }

    @Override
    public void onLoadingTypeChanged(int type) {
        super.onLoadingTypeChanged(type);
        // A loading type change lifts the suppression set by onLoadingMessageChanged.
        suppressed = false;
        refreshVisibility();
    }

    @Override
    public void onClickWithUIState(int uiStateIndex) {

    }

    @Override
    public final void onUiStateChanged(int uiStateIndex) {
        // Caches the UI state for getBroadcastState and updates label and icon directly; it
        // neither latches mute nor changes visibility.
        broadcastState = uiStateIndex;
        updateTitleText(uiStateIndex);
        updateIcon(uiStateIndex);
    }

    @Override
    public void onLoadingStateChanged(int newState) {
        super.onLoadingStateChanged(newState);
        refreshVisibility();
    }

    @Override
    public void onLoadingMessageChanged(String message, int type) {
        super.onLoadingMessageChanged(message, type);
        // Only a type-0 message outside active navigation suppresses the button; other messages
        // just trigger a visibility pass.
        if (!Navigator.getInstance().getCommonData().isNavigating() && type == 0) {
            suppressed = true;
        }
        refreshVisibility();
    }

    private void applyMuteState(int uiStateIndex) {
        // Only mute (1) has an effect; other values never reset the flag.
        if (uiStateIndex == 1) {
            muteSelected = true;
        }
    }

    @Override
    public void refreshWidget() {

    }

    @Override
    public boolean isVisible() {
        return false;
    }

    /**
     * The constructor uses this to choose views, and refreshVisibility uses it to label visibility
     * messages.
     */
    public int getViewPosition() {
        return POSITION_PRIMARY;
    }
}
