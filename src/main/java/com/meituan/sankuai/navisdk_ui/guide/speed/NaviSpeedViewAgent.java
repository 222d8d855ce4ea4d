/*
 * Shows the current speed in a small badge, switching to a warning background and text color when
 * the shown speed is above a positive camera speed limit. Location updates, whiteboard messages
 * for camera info and recalculated routes, and view option changes all take the same path: read
 * the stored location speed, format it by engine mode, render the text, then compare it with the
 * stored camera limit. Visibility is worked out separately from view options, engine mode, state
 * machine recommendation, loading state and the notNavigating flag. Stopping attaches the operate
 * and route recommendation listeners that refresh visibility, and rerouting detaches them; each
 * also starts a transition animation.
 */
package com.meituan.sankuai.navisdk_ui.guide.speed;

import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.state.adapter.RouteRecommendAdapter;
import com.meituan.sankuai.navisdk.state.adapter.StateMachineAdapter;
import com.meituan.sankuai.navisdk.state.data.OperateSnapshot;
import com.meituan.sankuai.navisdk.state.data.RouteRecommendSnapshot;
import com.meituan.sankuai.navisdk.tbt.model.NaviCameraInfoEntity;
import com.meituan.sankuai.navisdk.tbt.model.NaviInfo;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.guide.enginetype.EngineTypeHelper;
import com.meituan.sankuai.navisdk_ui.map.route.CalculateRouteSuccessBean;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.AnimationUtils;

/**
 * 导航速度文字视图
 */
public class NaviSpeedViewAgent extends BaseNaviAgent {

    private final View speedView;
    private final TextView speedValueView;
    private final TextView speedUnitView;
    /**
     * Latest camera entity from the whiteboard. While it is null no limit check applies, and it is
     * cleared when a recalculated route reports a change.
     */
    private NaviCameraInfoEntity cameraInfo;
    /**
     * Last non-null location. Until one arrives, the current speed reads as -1, which renders as
     * "--".
     */
    private NaviLocation location;
    /**
     * Style last applied, so updateSpeedStyle runs only when the over-limit result flips, and the
     * same style can be applied again when visibility changes.
     */
    private boolean overLimit;//超限
    /**
     * Set only when a loading message arrives while the navigator reports not navigating; any
     * loading type or state change clears it.
     */
    private boolean notNavigating;

    public NaviSpeedViewAgent(AgentManager agentManager, View viewById) {
        super(agentManager, viewById);
        speedView = this.findView(ResourceProxy.ViewId.mtnv_ll_speed_view);
        speedValueView = (TextView) this.findView(ResourceProxy.ViewId.mtnv_tv_speed_value);
        speedUnitView = (TextView) this.findView(ResourceProxy.ViewId.mtnv_tv_speed_unit);


        // A route recalculation with isChanged drops the old camera and renders again, which turns
        // the over-limit style off if it was on.
        getWhiteboard().register("msg_key_calculate_success", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object data) {
                CalculateRouteSuccessBean calculateRouteSuccessBean = TypeUtil.castOrNull(data, CalculateRouteSuccessBean.class);
                if (calculateRouteSuccessBean != null && calculateRouteSuccessBean.isChanged) {
                    cameraInfo = null;
                    updateSpeedText(normalizeSpeed(getCurrentSpeed()));
                }
                return null;
            }
        });

        // Data that is not a camera entity is ignored. A new camera renders the current speed at
        // once, so the limit style updates without waiting for a location change.
        getWhiteboard().register("camera_info", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object data) {
                NaviCameraInfoEntity cameraInfoEntity = TypeUtil.castOrNull(data, NaviCameraInfoEntity.class);
                if (cameraInfoEntity == null) {
                    return null;
                }

                cameraInfo = cameraInfoEntity;
                NaviSpeedViewAgent.this.updateSpeedText(normalizeSpeed(getCurrentSpeed()));
                return null;
            }
        });
    }

    @Override
    public void onNaviStart() {
        updateVisibility();
    }

    @Override
    public void onNaviStop() {
        super.onNaviStop();

        // attach & playAnim
        getStateMachineAdapterController().getAdapter().addOperateListener(operateChangeListener);

        getStateMachineAdapter().addRouteRecommendListener(routeRecommendChangeListener);

        // Passing true picks the slide-in animation and skips the visibility check inside
        // playSceneAnimation.
        this.playSceneAnimation(true);
    }

    @Override
    public void onReroute() {
        super.onReroute();

        // detach & playAnim
        getStateMachineAdapterController().getAdapter().removeOperateListener(operateChangeListener);

        getStateMachineAdapter().removeRouteRecommendListener(routeRecommendChangeListener);

        // With false, the animation plays only when the badge is visible at that moment, and it
        // uses the slide-out animation.
        this.playSceneAnimation(false);
    }

    @Override
    public void onVisibilityChanged(boolean hasWindow, boolean byUser) {
        super.onVisibilityChanged(hasWindow, byUser);
        // Applies the cached over-limit style again, so the background and colors match once the
        // view is shown.
        updateSpeedStyle(overLimit);//触发背景切换
    }

    @Override
    public void onLoadingTypeChanged(int naviType) {
        notNavigating = false;
        updateVisibility();
    }

    @Override
    public void onLoadingMessageChanged(String state, int code) {
        if (Navigator.getInstance().getCommonData().isNavigating()) {
            notNavigating = false;
            updateVisibility();
        } else {
            // The flag is raised here without refreshing visibility; the next visibility update
            // hides the badge unless a recommendation is active.
            notNavigating = true;
        }
    }

    @Override
    public void onLoadingStateChanged(int naviType) {
        notNavigating = false;
        updateVisibility();
    }

    @Override
    protected void onViewOptionsChanged(NaviViewOptions oldViewOptions, NaviViewOptions newViewOptions) {
        updateVisibility();
        updateSpeedText(normalizeSpeed(getCurrentSpeed()));
    }

    private final StateMachineAdapter.OnOperateChangeListener operateChangeListener = new StateMachineAdapter.OnOperateChangeListener() {
        @Override
        public void onOperateChanged(OperateSnapshot snapshot) {
            updateVisibility();
        }
    };

    private final RouteRecommendAdapter.OnRouteRecommendChangeListener routeRecommendChangeListener = new RouteRecommendAdapter.OnRouteRecommendChangeListener() {
        @Override
        public void onRouteRecommendChanged(RouteRecommendSnapshot snapshot) {
            updateVisibility();
        }
    };

    private void updateVisibility() {
        if (speedView == null) {
            return;
        }

        int resetVisibility = shouldShowSpeed() ? View.VISIBLE : View.GONE;

        speedView.setVisibility(resetVisibility);
    }

    /**
     * The checks run in order, so earlier rules win. A disabled option, walking mode or
     * isNavigating2 hides the badge. An active recommendation then shows it even while loading or
     * flagged not navigating. Otherwise it is hidden when notNavigating is set or while loading.
     */
    private boolean shouldShowSpeed() {

        if (!getViewOptions().isSpeedVisible()) {
            return false;
        }

        if (EngineTypeHelper.isWalkingMode(this)) {
            return false;
        }

        if (isNavigating2()) {
            return false;
        }

        if (getStateMachineAdapter().isRecommending()) {
            return true;
        }

        if (notNavigating) {
            return false;
        }

        return !isLoading();
    }

    /**
     * 播放转场动画
     */
    private void playSceneAnimation(final boolean gone) {
        // change visibility only when view need to play anim
        if (gone || speedView.getVisibility() == View.VISIBLE) {

            // if not need then return
            if (!getViewOptions().isNeedPlaySceneTransitionAnimation()) {
                return;
            }

            final AnimationSet animationSet = gone ? AnimationUtils.createDefaultSlideIn() : AnimationUtils.createDefaultSlideOut();

            if (speedView != null) {
                // Posting defers the work to a later pass of the view's message queue, so
                // visibility is computed from the state at that time. The animation starts only if
                // the badge should still be shown.
                speedView.post(new Runnable() {
                    @Override
                    public void run() {
                        updateVisibility();

                        if (!shouldShowSpeed()) {
                            return;
                        }

                        AnimationUtils.startAnimation(speedView, animationSet);
                    }
                });
            }
        } else {
            return;
        }
    }

    /**
     * Turns the speed into display text. A negative value, such as -1 with no location, shows
     * "--"; otherwise the float part is used when present, else the integer. For example,
     * Pair(3.5, null) gives "3.5" and Pair(null, 72) gives "72".
     */
    private void updateSpeedText(float speed) {
        Pair<Float, Integer> speedPair = formatSpeed(speed);
        float displaySpeed = 0;
        if (speedPair.first == null && speedPair.second == null) {
            displaySpeed = -1;
        } else {
            if (speedPair.first == null) {
                displaySpeed = speedPair.second.intValue();
            } else {
                displaySpeed = speedPair.first;
            }
        }
        String speedString = null;
        if (displaySpeed < 0) {
            speedString = "--";
        } else {
            if (speedPair.first != null) {
                speedString = String.valueOf(speedPair.first);
            } else {
                speedString = String.valueOf(speedPair.second);
            }
        }

        // Text size and text change only when the string differs. A value of 100 or more uses
        // 27dip, and anything below uses 32dip.
        if (!TextUtils.equals(speedString, speedValueView.getText().toString())) {
            // 当前速度为非三位数时文字大小32，为三位数时文字大小27
            speedValueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, displaySpeed >= 100 ? 27 : 32);
            speedValueView.setText(speedString);
        }

        // check overSpeed
        boolean overCameraLimit = isOverCameraLimit(displaySpeed);
        if (overCameraLimit != overLimit) {
            updateSpeedStyle(overCameraLimit);
            overLimit = overCameraLimit;
        }
    }

    private void updateSpeedStyle(boolean overCameraLimit) {
        if (overCameraLimit) {
            speedView.setBackground(MNStyleManager.getDrawable2(ResourceProxy.DrawableXml.mtnv_speedometer_over_bg));
            speedValueView.setTextColor(MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_color_speed_view_text_rad));
            speedUnitView.setTextColor(MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_color_speed_view_text_rad));
        } else {
            speedView.setBackground(MNStyleManager.getDrawable2(ResourceProxy.DrawableXml.mtnv_speedometer_bg));
            speedValueView.setTextColor(MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_color_speed_view_text_blue));
            speedUnitView.setTextColor(MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_color_speed_view_text_blue));
        }
    }

    @NonNull
    private Pair<Float, Integer> formatSpeed(float speed) {
        // 按引擎类型决定速度显示精度
        if (!EngineTypeHelper.isRidingMode(this)) {
            // Non-riding modes truncate toward zero, so 59.9 shows as 59 and -1 stays -1. Riding
            // mode rounds up to one decimal.
            return new Pair<>(null, (int) speed);
        }

        return formatDecimalSpeed(speed);
    }

    // 速度小于10时向上取整保留一位小数，小数为0时按整数显示
    @NonNull
    private Pair<Float, Integer> formatDecimalSpeed(float speed) {
        // Example: 12.3 rounds up to 13. For 3.42, r1 = ceil(34.2) = 35, which is not a multiple
        // of ten, so the result is 3.5. For 3.0, r1 = 30, giving the integer 3. For -1, r1 = -10,
        // giving the integer -1, which shows as "--".
        if (speed >= 10) {
            Integer integerSpeed = (int) Math.ceil(speed);
            return new Pair<>(null, integerSpeed);
        }

        int r1 = (int) Math.ceil(speed * 10);

        if (r1 % 10 == 0) {
            Integer integerSpeed = r1 / 10;
            return new Pair<>(null, integerSpeed);
        } else {
            Float decimalSpeed = r1 / 10f;
            return new Pair<>(decimalSpeed, null);
        }
    }

    /**
     * Returns the speed unchanged. Every render path calls it, so a conversion added here applies
     * everywhere.
     */
    private float normalizeSpeed(float speed) {
        return speed;
    }

    private boolean isOverCameraLimit(float speed) {
        // True only when there is a camera whose limit is above zero and the speed is strictly
        // above that limit. With a limit of 60, a speed of 60 is not over and 61 is.
        return cameraInfo != null && cameraInfo.getCameraLimitSpeed() > 0 && speed > cameraInfo.getCameraLimitSpeed();
    }

    private float getCurrentSpeed() {
        return location == null ? -1 : location.speed;
    }


    @Override
    public void onLocationUpdate(NaviLocation location) {
        super.onLocationUpdate(location);
        // A null update is ignored, which keeps the previous location and its speed.
        if (location == null) {
            return;
        }
        // Reading the speed before and after storing the location lets the text redraw only when
        // the speed value actually changes.
        float currentSpeed = getCurrentSpeed();
        this.location = location;
        float newSpeed = getCurrentSpeed();

        if (currentSpeed != newSpeed) {
            updateSpeedText(normalizeSpeed(newSpeed));
        }
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        super.onNaviInfoUpdate(naviInfo);

    }

}
