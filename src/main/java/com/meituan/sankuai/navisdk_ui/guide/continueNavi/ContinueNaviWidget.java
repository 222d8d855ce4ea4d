/*
 * Shows or hides the continue-navigation button, and turns a click into a reset of operate and
 * overview status followed by onClickWithUIState. Every visibility change goes through
 * updateVisibility. Its inputs are the operating flag, the loading type, the loading state kept in
 * naviMode and the guiding flag of state snapshots. hasNaviInfo holds back loading-message updates
 * while navigating until a non-null NaviInfo has arrived.
 */
package com.meituan.sankuai.navisdk_ui.guide.continueNavi;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.place.ui.MultifunctionLinearLayout;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.state.adapter.StateMachineAdapter;
import com.meituan.sankuai.navisdk.state.data.NaviStatusSnapshot;
import com.meituan.sankuai.navisdk.tbt.model.NaviInfo;
import com.meituan.sankuai.navisdk_ui.customisation.IDefaultCustomAbleWidget;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ContinueNaviWidget extends BaseNaviAgent implements IDefaultCustomAbleWidget {
    public static final int UI_STATE_CONTINUE = 0;
    public static final int UI_STATE_PAUSE = 1;
    /**
     * Last value passed to onLoadingStateChanged; during loading, updateVisibility leaves the
     * button as it is when this is 2, 5 or -1.
     */
    private int naviMode;

    /**
     * Source-retained int def that lets lint limit annotated ints to UI_STATE_CONTINUE or
     * UI_STATE_PAUSE; it has no runtime effect.
     */
    @IntDef({UI_STATE_CONTINUE, UI_STATE_PAUSE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface NaviButtonState {

    }

    private final MultifunctionLinearLayout continueButton;
    private final TextView titleView;
    /**
     * Set by the first non-null NaviInfo and never cleared here.
     */
    private boolean hasNaviInfo;

    private StateMachineAdapter.OnOpAndOvChangeListener stateListener;
    private final StateMachineAdapter.StateMachineAdapterController stateController;

    public ContinueNaviWidget(AgentManager agentManager, View view) {
        super(agentManager, view);
        continueButton = (MultifunctionLinearLayout) findView(ResourceProxy.ViewId.mtnv_btn_wholeroute_continue_navi);
        titleView = (TextView) findView(ResourceProxy.ViewId.mtnv_tv_wholeroute_continue_navi_title);
        getStateMachineAdapter().addOpAndOvListener(stateListener);
        stateController = getStateMachineAdapterController();
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The operating flag is read before resetControllerState and decides both
                // outcomes. When operating, the button is shown (outside loading) and
                // UI_STATE_CONTINUE is reported; otherwise it is hidden and UI_STATE_PAUSE is
                // reported.
                boolean isContinue = getStateMachineAdapter().isOperating();
                updateVisibility(isContinue);
                resetControllerState();
                if (isContinue) {
                    onClickWithUIState(ContinueNaviWidget.UI_STATE_CONTINUE);
                } else {
                    onClickWithUIState(ContinueNaviWidget.UI_STATE_PAUSE);
                }
            }

        });
        stateListener = new StateMachineAdapter.OnOpAndOvChangeListener() {
            @Override
            public void onOpAndOvChanged(NaviStatusSnapshot snapshot) {
                updateVisibility(snapshot.getGuiding());
            }
        };
    }
    
    @Override
    public boolean alwaysShow() {
        return false;
    }

    /**
     * For a loading-type change, loading type 2 also asks for the button when not operating; for a
     * loading-message change only the operating flag counts. Example: not operating with type 2
     * gives true from onLoadingTypeChanged but false from onLoadingMessageChanged.
     */
    private void refreshContinueState(boolean isLoadingState, int loadingType) {
        updateVisibility(isLoadingState ? getStateMachineAdapter().isOperating()
                : getStateMachineAdapter().isOperating() || loadingType == 2);
    }

    @Override
    public void onLoadingStateChanged(int state) {
        // With operating passed as false, this call can only hide the button or leave it
        // unchanged, never show it.
        naviMode = state;
        updateVisibility(false);
    }

    /**
     * 恢复默认控制状态
     */
    private void resetControllerState() {
        stateController.setOperateStatus(false, 0);
        stateController.setOverviewStatus(false, false, 0, 8000);
    }

    @Override
    public void onLoadingTypeChanged(int loadingType) {
        refreshContinueState(false, loadingType);
    }

    @Override
    public void onLoadingMessageChanged(String loadingMessage, int loadingType) {
        if (Navigator.getInstance().getCommonData().isNavigating() && !hasNaviInfo) {
            return;
        }
        refreshContinueState(true, loadingType);
    }

    @Override
    public void onNaviStart() {

    }

    @Override
    public void onNaviStop() {
        getStateMachineAdapter().addOpAndOvListener(stateListener);
    }

    @Override
    public void onReroute() {
        getStateMachineAdapter().removeOpAndOvListener(stateListener);
    }


    @Override
    public void onNaviInfoUpdate(@Nullable NaviInfo naviInfo) {
        // A null update neither sets nor clears hasNaviInfo.
        if (naviInfo == null) {
            return;
        }
        hasNaviInfo = true;
    }

    private void updateVisibility(boolean operating) {
        if (continueButton == null) {
            return;
        }
        // Precedence: alwaysShow forces the button visible. During loading the button is only ever
        // hidden, and only when naviMode is none of 2, 5 or -1. Otherwise the operating flag alone
        // decides.
        if (alwaysShow()) {
            continueButton.setVisibility(View.VISIBLE);
        } else if (isLoading()) {
            if (naviMode != 2 && naviMode != 5 && naviMode != -1) {
                continueButton.setVisibility(View.GONE);
            }
        } else {
            continueButton.setVisibility(operating ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void onClickWithUIState(@NaviButtonState int state) {

    }
}
