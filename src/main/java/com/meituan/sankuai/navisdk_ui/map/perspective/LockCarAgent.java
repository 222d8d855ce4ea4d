/*
 * Handles touches on the map during navigation by reporting to the state-machine controller that
 * the user is operating the map, together with a delay value. A touch listener is put on the map
 * view in onNaviStop, and onReroute passes null to the same setter. A press reports operation with
 * -1. A release or a cancel reports operation with the value from computeLockCarDelay. That value
 * comes from the view options and is kept in autoLockCarDelay.
 */
package com.meituan.sankuai.navisdk_ui.map.perspective;

import android.view.MotionEvent;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.shadow.proxy.ShaodwMapDelegate;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;

/**
 * 地图手势处理，自动锁车等
 */
public class LockCarAgent extends BaseNaviAgent {
    private long touchDownTime;
    private CameraPosition lastCameraPosition;

    /**
     * The 8000 default is overwritten in the constructor by the view options' auto-lock time.
     */
    private int autoLockCarDelay = 8000;

    public LockCarAgent(AgentManager agentManager) {
        super(agentManager);
        autoLockCarDelay = getViewOptions().getAutoLockCarTime();
    }

    /**
     * Returns -1, the same value the press path sends, while isNavigating2() is true or the state
     * machine is recommending. Otherwise it returns autoLockCarDelay, so only in that case does a
     * release carry a real delay.
     */
    private int computeLockCarDelay() {
        if (isNavigating2()) {
            return -1;
        } else if (getStateMachineAdapter().isRecommending()) {
            return -1;
        }
        return autoLockCarDelay;
    }

    @Override
    public void onNaviStart() {

    }

    @Override
    public void onNaviStop() {
        super.onNaviStop();
        ShaodwMapDelegate.setMapTouchListener(getMapView2(), new ShaodwMapDelegate.MapTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                //非导航中，不做事件处理
                if (!Navigator.getInstance().getCommonData().isNavigating()) {
                    return;
                }
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // The press reports operation with no delay before the gesture moves the
                        // map; the camera position and the press time are noted here.
                        getStateMachineAdapterController().setOperateStatus(true, -1);
                        if (getMtMap2() != null) {
                            lastCameraPosition = getMtMap2().getCameraPosition();
                        }
                        touchDownTime = System.currentTimeMillis();
                        break;
                    // A cancel is handled like a release, so an interrupted gesture still sends
                    // the release delay.
                    case MotionEvent.ACTION_CANCEL:
                        getStateMachineAdapterController().setOperateStatus(true, computeLockCarDelay());
                        onTouchReleased();
                        break;
                    case MotionEvent.ACTION_UP:
                        getStateMachineAdapterController().setOperateStatus(true, computeLockCarDelay());
                        onTouchReleased();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onReroute() {
        super.onReroute();
        ShaodwMapDelegate.setMapTouchListener(getMapView2(), null);
    }

    private void onTouchReleased() {
        System.currentTimeMillis();
        if (getMtMap2() == null) {
            return;
        }
        getMtMap2().getCameraPosition();
    }

    @Override
    protected void onViewOptionsChanged(NaviViewOptions oldOptions, NaviViewOptions newOptions) {
        super.onViewOptionsChanged(oldOptions, newOptions);
        // Both option sets are needed; if either is null, neither the auto-recover flag nor the
        // delay is touched.
        if (oldOptions == null || newOptions == null) {
            return;
        }
        if (oldOptions.isAutoLockCar() != newOptions.isAutoLockCar()) {
            getStateMachineAdapterController().setAutoRecoverEnabled(oldOptions.isAutoLockCar());
        }

        if (oldOptions.getAutoLockCarTime() != newOptions.getAutoLockCarTime()) {
            this.autoLockCarDelay = oldOptions.getAutoLockCarTime();
        }
    }

    @Override
    public void onArrive() {
        super.onArrive();
    }

    @Override
    public void setMuted(boolean muted) {
        super.setMuted(muted);
    }
}
