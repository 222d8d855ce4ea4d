/*
 * Shows a pulsing translucent circle around the navigation position while the whiteboard signal
 * strength equals 4, the DR animation switch is on and the route overview is hidden.
 * refreshAnimation is driven by signal, overview and resume events and starts or stops a reversing
 * 0..1 ValueAnimator. The animator's throttled values go out as
 * update_loc_marker_on_dr_gps_progress, which this agent also handles to resize the circle. Start
 * and stop broadcast update_loc_marker_on_dr_gps, which this agent turns into alpha-animation
 * messages and NaviCompassAgent uses to hide its markers.
 */
package com.meituan.sankuai.navisdk_ui.map.onself;

import android.animation.ValueAnimator;
import android.util.Pair;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.state.adapter.StateMachineAdapter;
import com.meituan.sankuai.navisdk.state.data.OverviewSnapshot;
import com.meituan.sankuai.navisdk.utils.DeviceInfoUtil;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.sankuai.meituan.mapsdk.maps.model.Circle;
import com.sankuai.meituan.mapsdk.maps.model.CircleOptions;

public class NaviGpsStatusUIDriverAgent extends BaseNaviAgent {
    /**
     * Item key paired with true or false in animate_item_state_change dispatches.
     */
    public static final String ALPHA_ANIMATE_ITEM = "LOC_MARKER_ALPHA_ANIMATE";

    private static final String TAG = "NaviGpsStatusUIDriverAgent";
    private ValueAnimator progressAnimator;
    /**
     * Minimum gap between progress dispatches; 33 ms allows about 30 per second. Being public and
     * static, it applies to every instance.
     */
    public static int minFrameIntervalMs = 33;
    /**
     * Read once at construction from the cloud business config, so later config changes do not
     * reach this instance.
     */
    private final boolean drAnimateEnabled = Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_location_marker_dr_animate_enabled;//是否启用drAnimate
    /**
     * Only the value 4 enables the animation in shouldAnimateDr; onResume sets 0 when nothing is
     * stored.
     */
    private int signalStrength;
    private Circle accuracyCircle;
    /**
     * Radius for a newly created circle: 20 dp at first, then whatever the last progress message
     * set.
     */
    float circleRadius = scaleToPixels(20);

    private long lastUpdateTime = 0;
    private boolean inOverview = false;
    private final StateMachineAdapter.OnOverViewChangeListener overviewListener = new StateMachineAdapter.OnOverViewChangeListener() {
        @Override
        public void onOverviewChanged(OverviewSnapshot snapshot) {
            // Route visibility of the snapshot counts as overview; entering it stops the
            // animation, and leaving it may restart it.
            inOverview = snapshot.getRouteVisible();
            refreshAnimation();
        }
    };

    public NaviGpsStatusUIDriverAgent(AgentManager agentManager) {
        super(agentManager);
        getStateMachineAdapter().addOverviewListener(overviewListener);
        getWhiteboard().register("update_gps_signal_strength", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object value) {
                // Non-Integer values are ignored.
                if (value instanceof Integer){
                    signalStrength = (int) value;
                    refreshAnimation();
                }
                return null;
            }
        });
        getWhiteboard().register("update_loc_marker_on_dr_gps", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object value) {
                boolean drMode=(boolean)value;
                // Both values come from startDrAnimation and stopDrAnimation; on stop the progress
                // reset to 0 puts an existing circle back at 45 dp.
                if (drMode) {
                    getWhiteboard().dispatch("animate_item_state_change", new Pair<>(ALPHA_ANIMATE_ITEM, true));
                } else {
                    getWhiteboard().dispatch("animate_item_state_change", new Pair<>(ALPHA_ANIMATE_ITEM, false));
                    getWhiteboard().dispatch("update_loc_marker_on_dr_gps_progress", 0f);//动画结束后关闭，重置缩放倍率
                }
                return null;
            }
        });
        getWhiteboard().register("update_loc_marker_on_dr_gps_progress", new Whiteboard.MessageHandler() {
            // Kept in the anonymous handler between messages.
            float progress = 0F;
            @Override
            public Object handle(Object value) {
                if (value instanceof Float) {
                    progress = (float) value;
                    // Without a circle the radius is not updated, so a circle created later starts
                    // from the previous value. Example: progress 0.5 gives (int)67.5 = 67 dp.
                    if (accuracyCircle != null) {
                        // 半径在45dp到90dp之间随进度变化
                        circleRadius = scaleToPixels((int) (progress * 45.0F + 45.0F));
                        accuracyCircle.setRadius(circleRadius);
                    }
                }
                return null;
            }
        });
    }

    /**
     * Drops frames that arrive within minFrameIntervalMs of the last dispatched one, by wall-clock
     * time; updates at 0, 16 and 34 ms dispatch only at 0 and 34.
     */
    private void onProgressUpdate(ValueAnimator animation) {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastUpdateTime < minFrameIntervalMs) {
            return;
        }
        lastUpdateTime = currentTimeMillis;
        getWhiteboard().dispatch("update_loc_marker_on_dr_gps_progress", animation.getAnimatedValue());
    }

    @Override
    public void onLocationUpdate(NaviLocation naviLocation) {
        // The circle follows each location while the animation conditions hold and is removed as
        // soon as they fail, whether or not the animator is running.
        if (shouldAnimateDr()) {
            if (accuracyCircle == null) {
                CircleOptions circleOptions = new CircleOptions();
                circleOptions.setAlpha(0.2F);
                circleOptions.setRadius(circleRadius);
                circleOptions.setStrokeWidth(0.0F);
                circleOptions.setFillColor(-16751105);
                circleOptions.setVisible(true);
                circleOptions.setCenter(naviLocation.getLatLng());
                accuracyCircle = getMtMap2().addCircle(circleOptions);
            } else {
                accuracyCircle.setCenter(naviLocation.getLatLng());
            }
        } else {
            if (accuracyCircle != null) {
                accuracyCircle.remove();
                accuracyCircle = null;
            }
        }
    }

    private boolean shouldAnimateDr() {
        if (!drAnimateEnabled) return false;
        if (inOverview) return false;
        return signalStrength == 4;
    }

    private void refreshAnimation() {
        if (shouldAnimateDr()) {
            startDrAnimation();
        } else {
            stopDrAnimation();
        }
    }

    /**
     * Converts dp to pixels with DeviceInfoUtil, multiplies by the map's getScalePerPixel and
     * truncates to int, so the result depends on the map scale at the time of the call.
     */
    private int scaleToPixels(int sizeInDp) {
        return (int) (DeviceInfoUtil.dp2px(sizeInDp) * getMtMap2().getScalePerPixel());
    }
    /**
     * Does nothing while an animator exists. Announces DR mode first, then runs 0 to 1 and back
     * over 1000 ms each way, forever, with ease-in-out timing; the values reach onProgressUpdate.
     */
    public synchronized void startDrAnimation() {
        if (progressAnimator != null) return;
        if (!drAnimateEnabled) return;
        LoganProxy.w("Shadow-MtNavi-" + TAG + " 启动智能定位动画", 3);
        getWhiteboard().dispatch("update_loc_marker_on_dr_gps", true);
        progressAnimator = ValueAnimator.ofFloat(0f, 1f);
        progressAnimator.setRepeatCount(ValueAnimator.INFINITE); // 无限循环
        progressAnimator.setRepeatMode(ValueAnimator.REVERSE); // 循环模式，可设置为RESTART或REVERSE。
        progressAnimator.setDuration(1000L); // 进度动画持续的时长
        progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator()); // 设置插值器
        progressAnimator.start(); // 开始动画
        progressAnimator.addUpdateListener(this::onProgressUpdate);
    }

    /**
     * Acts only on a running animator, so the false broadcast is sent once per stop.
     */
    public synchronized void stopDrAnimation() {
        if (progressAnimator != null) {
            LoganProxy.w("Shadow-MtNavi-" + TAG + " 取消智能定位动画", 3);
            progressAnimator.cancel();
            progressAnimator = null;
            getWhiteboard().dispatch("update_loc_marker_on_dr_gps", false);
        }
    }

    @Override
    public void onPause() {
        // Pausing always stops the animation; onResume re-evaluates it from the stored signal
        // strength.
        super.onPause();
        stopDrAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the last value stored under the signal-strength key; when absent, 0 is used, which
        // disables the animation.
        Integer strength = (Integer) getWhiteboard().get("update_gps_signal_strength");
        signalStrength = strength != null ? strength : 0;
        refreshAnimation();
    }

    @Override
    public void onNaviStart() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the circle from the map; a later location update can create it again if
        // conditions allow.
        if (accuracyCircle != null) {
            accuracyCircle.remove();
            accuracyCircle = null;
        }
    }

}
