/*
 * Navigation agent that feeds playback data and swaps state-machine listeners according to
 * PlaybackConstants flags. When playback is ready and tracking is off, overview snapshots and
 * night-mode changes go to GatherPlayback. The overview listener is added when navigation stops
 * and removed on reroute. When tracking is on, onArrive saves the adapter's delay-finish listener
 * and installs one that only logs, and setMuted puts the saved one back.
 */
package com.meituan.sankuai.navisdk_ui.utils.debugger;

import com.meituan.sankuai.navisdk.playback.GatherPlayback;
import com.meituan.sankuai.navisdk.playback.PlaybackConstants;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.state.adapter.StateMachineAdapter;
import com.meituan.sankuai.navisdk.state.data.OverviewSnapshot;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.sankuai.andytools.LogUtils;

public class PlaybackAgent extends BaseNaviAgent {
    private static final String TAG = "PlaybackAgent";
    /**
     * Logging-only listener installed by onArrive; setMuted compares against this instance to tell
     * whether it is still installed.
     */
    private final StateMachineAdapter.OnStatusDelayFinishListener statusDelayListener =
            new StateMachineAdapter.OnStatusDelayFinishListener() {
                @Override
                public void onOverviewRecoverFinished() {
                    LogUtils.logInfo(TAG, "onRecoverPartStatus() called");
                }

                @Override
                public void onOperateRecoverFinished() {
                    LogUtils.logInfo(TAG, "onRecoverImmerseStatus() called");
                }
            };


    /**
     * Passes the route visibility, zoom level and tilt of each overview change to GatherPlayback.
     */
    private final StateMachineAdapter.OnOverViewChangeListener overViewChangeListener = new StateMachineAdapter.OnOverViewChangeListener() {
        @Override
        public void onOverviewChanged(OverviewSnapshot overviewSnapshot) {
            GatherPlayback.getInstance(getContext3()).onOverview(overviewSnapshot.getRouteVisible(), overviewSnapshot.getZoomLevel(), overviewSnapshot.getTilt());
        }
    };

    public PlaybackAgent(AgentManager agentManager) {
        super(agentManager);
    }

    @Override
    public void onNaviStart() {

    }

    @Override
    public void onNaviStop() {
        super.onNaviStop();
        // The listener is added only when playback is ready and tracking is off; each stop adds it
        // again.
        if (PlaybackConstants.isPlaybackReady()) {
            if (!PlaybackConstants.isTrackingEnabled()) {
                getStateMachineAdapterController().getAdapter().addOverviewListener(overViewChangeListener);
            }
        }
    }

    /**
     * Listener the adapter held before onArrive, possibly null; it is not cleared after being
     * restored.
     */
    private StateMachineAdapter.OnStatusDelayFinishListener savedStatusDelayListener = null;

    @Override
    public void onArrive() {
        super.onArrive();
        if (PlaybackConstants.isTrackingEnabled()) {

            // Saved before being replaced, so setMuted can reinstate it later.
            savedStatusDelayListener = getStateMachineAdapterController().getAdapter().getDelayFinishListener();
            getStateMachineAdapterController().getAdapter().setDelayFinishListener(statusDelayListener);
        }
    }

    @Override
    public void onReroute() {
        super.onReroute();
        // Removed on every reroute, whether or not it was added.
        getStateMachineAdapterController().getAdapter().removeOverviewListener(overViewChangeListener);
    }

    @Override
    public void onVisibilityChanged(boolean isInit, boolean isNight) {
        LogUtils.logInfo(TAG, "PlaybackAgent onStyleChanged  "
                + "isNight:   " + isNight + "  isInit: " + isInit);
        // Night mode is forwarded under the same ready-and-not-tracking condition as the overview
        // listener.
        if (PlaybackConstants.isPlaybackReady()) {
            if (!PlaybackConstants.isTrackingEnabled()) {
                GatherPlayback.getInstance(getContext3()).onSetDarkMode(isNight);
            }
        }
    }

    @Override
    public void setMuted(boolean muted) {
        super.setMuted(muted);
        if(PlaybackConstants.isTrackingEnabled()){

            // Restores the listener saved in onArrive, only while the logging listener is installed.
            if (getStateMachineAdapterController().getAdapter().getDelayFinishListener() == statusDelayListener) {
                getStateMachineAdapterController().getAdapter().setDelayFinishListener(savedStatusDelayListener);
            }
        }
    }
}
