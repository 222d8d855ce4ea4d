/*
 * Button that cycles the map orientation mode (0, 1 or 2) on each click and shows the matching
 * icon and label. Its visibility is worked out by shouldShowDirection whenever navigation starts,
 * loading changes or overview/operating state changes, and each update is broadcast on the
 * whiteboard as "show_ride_direction". Clicks compute the next mode via OrientationAdapter, skip
 * mode 2 outside walking, log the new mode, then call the onClickWithUIState hook and send a
 * statistic event for that mode. An orientation listener refreshes the label when the adapter
 * reports a new heading.
 */
package com.meituan.sankuai.navisdk_ui.guide.ride;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.NaviOceanStatistic;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.place.ui.MultifunctionLinearLayout;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.state.adapter.OrientationAdapter;
import com.meituan.sankuai.navisdk.state.adapter.StateMachineAdapter;
import com.meituan.sankuai.navisdk.state.data.CarHeadSnapshot;
import com.meituan.sankuai.navisdk.state.data.NaviStatusSnapshot;
import com.meituan.sankuai.navisdk_ui.customisation.IDefaultCustomAbleWidget;
import com.meituan.sankuai.navisdk_ui.guide.enginetype.EngineTypeHelper;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;

/**
 * 方向类型按钮
 */
public class RideDirectionTypeWidget extends BaseNaviAgent implements IDefaultCustomAbleWidget {
    /**
     * Recomputes visibility when overview or operating state changes; it is attached in onNaviStop
     * and detached in onReroute.
     */
    private final StateMachineAdapter.OnOpAndOvChangeListener opAndOvListener = new StateMachineAdapter.OnOpAndOvChangeListener() {
        @Override
        public void onOpAndOvChanged(NaviStatusSnapshot naviStatusSnapshot) {
            updateVisibility();
        }
    };
    private  StateMachineAdapter.OnOrientationChangeListener orientationListener;

    private final MultifunctionLinearLayout directionLayout;
    private final ImageView                 directionIcon;
    private final TextView                  directionText;

    public RideDirectionTypeWidget(AgentManager am, View view) {
        super(am, view);

        directionLayout = (MultifunctionLinearLayout) findView(ResourceProxy.ViewId.mtnv_ll_ride_direction);
        directionIcon = (ImageView) findView(ResourceProxy.ViewId.mtnv_img_ride_direction_icon);
        directionText = (TextView) findView(ResourceProxy.ViewId.mtnv_tv_ride_direction_text);

        // Sets the first label and icon from the adapter's current mode, before any orientation
        // event arrives.
        updateText( getStateMachineAdapter().getOrientationMode());
        registerOrientationListener();
        updateVisibility();

        directionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                toggleOrientation();
                // The mode is read back after toggleOrientation has set it, so the hook and the
                // statistic event refer to the new mode; a value outside 0 to 2 sends neither.
                final int curMode = getStateMachineAdapter().getOrientationMode();
                LoganProxy.w("Shadow-MtNavi-" + tag
                        + "onClick() called RideNaviTypeButton: new NavigationViewMode = [" + OrientationAdapter
                        .getModeName(curMode) + "]", 3);
                if (curMode == 0) {
                    onClickWithUIState(0);
                    NaviOceanStatistic.sendOcean("b_ditu_q4x9s3gw_mc");
                } else if (curMode == 1) {
                    onClickWithUIState(1);
                    NaviOceanStatistic.sendOcean("b_ditu_3bm65647_mc");
                } else if (curMode == 2) {
                    onClickWithUIState(2);
                    NaviOceanStatistic.sendOcean("b_ditu_1ve4witu_mc");
                }
            }
        });
    }
    private void toggleOrientation() {
        // The next mode is what convertMode returns for the current one.
        int mode = OrientationAdapter.convertMode(getStateMachineAdapter().getOrientationMode());

        // 不满足引擎类型条件时跳过视角跟随模式
        if (!EngineTypeHelper.isWalkingMode(this) && mode == 2) {
            // If that result is 2 and the engine is not in walking mode, convertMode is applied
            // once more, so mode 2 is skipped.
            mode = OrientationAdapter.convertMode(mode);
        }

        getStateMachineAdapterController().setOrientationMode(mode);
    }

    private void updateVisibility() {
        if (directionLayout == null) {
            return;
        }
        // Every call dispatches, even when visibility has not changed, so listeners always get the
        // latest state.
        directionLayout.setVisibility(shouldShowDirection() ? View.VISIBLE : View.GONE);
        if(directionLayout.getVisibility() ==View.VISIBLE){
            getWhiteboard().dispatch("show_ride_direction", Boolean.TRUE);
        }else{
            getWhiteboard().dispatch("show_ride_direction", Boolean.FALSE);
        }
    }

    private void registerOrientationListener() {
        orientationListener = new StateMachineAdapter.OnOrientationChangeListener() {
            @Override
            public void onOrientationChanged(CarHeadSnapshot carHeadSnapshot) {
                // The snapshot's heading is passed as the mode that picks the label; the icon is
                // still taken from the adapter's current mode inside updateText.
                updateText(carHeadSnapshot.getHeading());
            }
        };
        getStateMachineAdapterController().getAdapter().addOrientationListener(orientationListener);
    }

    /**
     * 判断是否显示地图方向
     *
     * 显示地图方向的条件：
     * 1. 导航中；
     * 2. 导航类型为骑行或步行；
     * 3. 未进行loading；
     * 4. 非隐藏状态；
     * 5. alwaysShow 为 true 时直接显示；
     * 6. 非路线总览态；
     * 7. 非操作态。
     *
     * @return 是否显示方向
     */
    private boolean shouldShowDirection() {
        // The checks run in order and the first failing one hides the widget. alwaysShow comes
        // after navigating, engine type, loading and destination guidance, so it can override only
        // the overview and operating checks.
        if (!Navigator.getInstance().getCommonData().isNavigating()) {
            return false;
        }

        if (!EngineTypeHelper.isRidingWalkingMode(this)) {
            return false;
        }

        if (isLoading()) {
            return false;
        }

        if (isInDestGuidance()) {
            return false;
        }
        // 强制显示此控件
        if (alwaysShow()) {
            return true;
        }
        StateMachineAdapter s = getStateMachineAdapter();
        // 路线总览
        if (s.isOverview()) {
            return false;
        }

        if (s.isOperating()) {
            return false;
        }

        return true;
    }

    private void updateIcon(int mode) {
        // Values other than 0, 1 and 2 leave the current icon unchanged.
        if (mode == 0) {
            // 路线向上
            MNStyleManager.setImageByName(directionIcon, "mtnv_icon_navi_front_up");
        } else if (mode == 1) {
            // 正北向上
            MNStyleManager.setImageByName(directionIcon, "mtnv_icon_navi_north_type");
        } else if (mode == 2) {
            // 视角跟随
            MNStyleManager.setImageByName(directionIcon, "mtnv_icon_navi_follow_up");
        }
    }

    private void updateText(int mode) {
        // The icon follows the adapter's current mode, while the label below follows the mode
        // argument.
        int newMode = getStateMachineAdapter().getOrientationMode();
        updateIcon(newMode);

        // Values other than 0 to 2 keep the previous label.
        if (mode == 0) {
            directionText.setText("路线向上");
        } else if (mode == 1) {
            directionText.setText("正北向上");
        } else if (mode == 2) {
            directionText.setText("视角跟随");
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, boolean isLandscape) {
        super.onVisibilityChanged(isVisible, isLandscape);
        // Re-applies the day/night styling, the text colour and the icon each time visibility
        // changes, passing the landscape flag to the layout.
        directionLayout.setDayAndNightModel(isLandscape);
        MNStyleManager.setTextColorRes(directionText, ResourceProxy.ColorId.mtnv_guide_button_text);
        int mode = getStateMachineAdapter().getOrientationMode();
        updateIcon(mode);
    }

    @Override
    public void onLoadingTypeChanged(int loadingType) {
        updateVisibility();
    }

    @Override
    public void onLoadingStateChanged(int loadingState) {
        updateVisibility();
    }

    @Override
    public void onLoadingMessageChanged(String message, int messageId) {
        updateVisibility();
    }

    @Override
    public void onNaviStart() {
        updateVisibility();
    }

    @Override
    public void onNaviStop() {
        // Attaching here means overview and operating changes reach updateVisibility through this
        // listener only from a navigation stop until the next reroute.
        getStateMachineAdapter().addOpAndOvListener(opAndOvListener);
    }

    @Override
    public void onReroute() {
        getStateMachineAdapter().removeOpAndOvListener(opAndOvListener);
    }


    @Override
    public boolean alwaysShow() {
        // Subclasses can return true to keep the widget shown in overview and operating states.
        return false;
    }

    @Override
    public void onClickWithUIState(int mode) {
        //子类具体实现
    }
}
