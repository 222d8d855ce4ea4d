/*
 * Reacts to route calculation results posted on the whiteboard by driving the page's state machine
 * controller. onCreate registers two handlers. A success message carrying a
 * CalculateRouteSuccessBean is routed by its resultCode either to hiding the route overview or to
 * applying the result with a delay. A failure message carrying an Integer route type may show a
 * toast. Both paths do nothing while traffic is enabled in the common data, and both handlers
 * always return null.
 */
package com.meituan.sankuai.navisdk_ui.guide.calculate;

import android.os.Bundle;
import android.view.View;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.interfaces.ICommonData;
import com.meituan.sankuai.navisdk.base.ToastUtil;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.map.route.CalculateRouteSuccessBean;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;

public class CalculateRouteFinishAgent extends BaseNaviAgent {

    /**
     * When an overview state is already known, only the operate status is set, with the given
     * delay. Otherwise the operate layout is reset with no delay and the overview is shown, with
     * the close button taken from the cloud flag mt_navi_overview_remain.
     */
    private void applyCalculateResult(int delayTime) {
        //如果已经算过路线直接使用延迟时间
        if (!getStateMachineAdapter().isOverviewUnknown()) {
            getStateMachineAdapterController().setOperateStatus(false, delayTime);
        } else {
            //重置步行电瓶车算路按钮的布局
            getStateMachineAdapterController().setOperateStatus(false, 0);
            //显示步行电瓶车算路结果
            boolean showCloseBtn = Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_overview_remain;
            getStateMachineAdapterController().setOverviewStatus(true, showCloseBtn, 0, delayTime);
        }
    }

    private void showCalculateError(int routeType) {
        ICommonData iCommonData = Navigator.getInstance().getCommonData();

        // A null common data does not block the toast; only enabled traffic does.
        if (iCommonData != null && iCommonData.isTrafficEnabled()) return;

        // Type 5 toasts a switch failure, types 2 and 21 toast a route calculation failure, and
        // any other type shows nothing.
        switch (routeType) {
            case 5:
                ToastUtil.showInView(getView(), "切换失败");
                break;
            case 2:
                ToastUtil.showInView(getView(), "算路失败");
                break;
            case 21:
                ToastUtil.showInView(getView(), "算路失败");
                break;
            default:
                break;
        }
    }

    /**
     * Shared by result codes 1 and 5 and by a changed code 4. It resets the operate layout, then
     * hides the overview with zero delays.
     */
    private void hideRouteOverview() {
        //重置步行电瓶车算路按钮的布局
        getStateMachineAdapterController().setOperateStatus(false, 0);
        //隐藏步行电瓶车算路结果
        getStateMachineAdapterController().setOverviewStatus(false, false, 0, 0);
    }

    private void handleCalculateSuccess(CalculateRouteSuccessBean calculateRouteSuccessBean) {

        ICommonData iCommonData = Navigator.getInstance().getCommonData();

        if (iCommonData != null && iCommonData.isTrafficEnabled()) return;

        int resultCode = calculateRouteSuccessBean.resultCode;
        // Codes 2 and 20 use the view options' auto lock car time as the delay, code 21 uses a
        // fixed 3000 ms, and any code not listed is ignored.
        switch (resultCode) {
            case 1:
                hideRouteOverview();
                break;
            case 2:
                applyWithAutoLockDelay();
                break;
            case 5:
                hideRouteOverview();
                break;
            case 20:
                applyWithAutoLockDelay();
                break;
            case 21:
                applyCalculateResult(3000);
                break;
            case 4:
                // Code 4 hides the overview only when the bean marks the route as changed;
                // otherwise nothing happens.
                if (calculateRouteSuccessBean.isChanged) {
                    hideRouteOverview();
                }
                break;
        }
    }

    private void applyWithAutoLockDelay() {
        applyCalculateResult(getViewOptions().getAutoLockCarTime());
    }

    public CalculateRouteFinishAgent(AgentManager agentManager, View parent) {
        super(agentManager, parent);
    }

    @Override
    public void onNaviStart() {

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWhiteboard().register("msg_key_calculate_success", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object msg) {
                // When castOrNull yields null for this payload, the message is recorded as a
                // monitor entry and otherwise dropped.
                CalculateRouteSuccessBean calculateRouteSuccessBean = TypeUtil.castOrNull(msg, CalculateRouteSuccessBean.class);
                if (calculateRouteSuccessBean == null) {
                    Statistic.newEntity().monitor(CalculateRouteFinishAgent.class,
                            "onCreate：MSG_KEY_CALCULATE_SUCCESS——handleMessage",
                            "calculateRouteSuccessBean is null");
                    return null;
                }
                handleCalculateSuccess(calculateRouteSuccessBean);
                return null;
            }
        });
        getWhiteboard().register("msg_key_calculate_fail", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object msg) {
                // Same guard as the success handler: a null Integer is only reported to
                // monitoring, and no toast is shown.
                Integer routeType = TypeUtil.castOrNull(msg, Integer.class);
                if (routeType == null) {
                    Statistic.newEntity().monitor(CalculateRouteFinishAgent.class,
                            "onCreate：MSG_KEY_CALCULATE_FAIL——handleMessage",
                            "routeType is null");
                    return null;
                }
                showCalculateError(routeType);
                return null;
            }
        });
    }

}
