/*
 * Receives safety callbacks from the navigation SDK and forwards to NaviSafetyReporter only those
 * that pass the configured thresholds and cooldowns. Each of the three handled callbacks first
 * checks the optional stop time; once it has passed, the listener unregisters itself and drops its
 * checker, and later calls then return early. Warnings are filtered by cooldown only, while events
 * also pass a speed threshold for type 4. Light countdowns are filtered by distance, color and
 * count thresholds applied to the first list entry. NaviSafetyManager supplies the checker and
 * stop time through the two setters, and without a checker nothing is uploaded.
 */
package com.sankuai.saas.foundation.navi.safety;

import android.text.TextUtils;

import com.meituan.sankuai.map.navi.naviengine.model.safety.CollectEndInfo;
import com.meituan.sankuai.map.navi.naviengine.model.safety.CollectStartInfo;
import com.meituan.sankuai.map.navi.naviengine.model.safety.CommonData;
import com.meituan.sankuai.map.navi.naviengine.model.safety.SafetyEvent;
import com.meituan.sankuai.map.navi.naviengine.model.safety.SafetyLightCountdown;
import com.meituan.sankuai.map.navi.naviengine.model.safety.SafetyWarning;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INaviSafetyListener;
import com.sankuai.saas.common.util.DateUtils;
import com.sankuai.saas.common.util.log.SaLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NaviSafetyListener implements INaviSafetyListener {
    /**
     * Null before configuration or after a stop; every handler treats null as "report nothing".
     */
    private NaviSafetyCooldownChecker naviSafetyCooldownChecker;
    /**
     * Expected in the yyyy-MM-dd HH:mm:ss pattern of the formatter below; null or empty means no
     * scheduled stop.
     */
    private String endTime;
    private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Requires countdown type 1 and a distance strictly below the distance threshold. It then
     * needs either color 3 with a count at or under the count threshold, or color 1 with a count
     * at or over it. Example with a count threshold of 5 and a distance threshold of 50: type 1,
     * distance 30, color 3, count 4 passes, but the same item with color 1 fails because 4 is
     * under 5.
     */
    private boolean satisfyCountdownWarning(SafetyLightCountdown countdown) {
        int color = countdown.getColor();
        int count = countdown.getDownCount();
        int type = countdown.getCountdownType();
        double distance = countdown.getDistance();
        SaLogger.debug("NaviSafetyCallback", "on receive countdown info:" + countdown.getDownCount() + " " + countdown.getColor() + " " + countdown.getDistance());
        return type == 1 && !(distance >= naviSafetyCooldownChecker.THRESHOLD_DISTANCE_TO_TRAFFIC_LIGHT)
            && ((color == 3 && count <= naviSafetyCooldownChecker.THRESHOLD_TIME_TO_RED_COUNT) || (color == 1 && countdown.getDownCount() >= naviSafetyCooldownChecker.THRESHOLD_TIME_TO_RED_COUNT));
    }

    /**
     * Returns true only when endTime parses and the current time is strictly after it; any parse
     * error yields false.
     */
    private boolean stopNaviSafetyIfNeeded() {
        if (TextUtils.isEmpty(this.endTime)) {
            return false;
        }
        boolean isStopped = false;
        try {
            Date end = formatter.parse(this.endTime);
            // The current time is put into the same pattern as endTime and parsed back, so both
            // dates are compared at the same granularity.
            String now = DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", DateUtils.getCurrentDate());
            Date nowTime = formatter.parse(now);
            isStopped = nowTime.after(end);
        } catch (Exception e) {
            // an unparsable end time keeps the listener running
        }
        return isStopped;
    }

    @Override
    public void onLightCountdownInfo(CommonData commonData, List<SafetyLightCountdown> list) {
        if (stopNaviSafetyIfNeeded()) {
            Navigator.getInstance().unregisterSafetyListener(this);
            naviSafetyCooldownChecker = null;
            return;
        }
        // Countdowns need both the count and the distance threshold configured; either one still
        // at -1 disables them.
        if (list == null
            || list.isEmpty()
            || naviSafetyCooldownChecker == null
            || naviSafetyCooldownChecker.THRESHOLD_TIME_TO_RED_COUNT == -1) {
            return;
        }
        if (naviSafetyCooldownChecker.THRESHOLD_DISTANCE_TO_TRAFFIC_LIGHT == -1) {
            return;
        }

        // Only the first entry is evaluated; the rest of the list is ignored.
        SafetyLightCountdown countdown = list.get(0);

        if (countdown != null && satisfyCountdownWarning(countdown)) {
            if (naviSafetyCooldownChecker.lightCountdownCooldownCheck()) {
                NaviSafetyReporter.uploadLightCountdownInfo(countdown, commonData);
                SaLogger.debug("NaviSafetyCallback", "send countdown info:" + countdown.getDownCount() + " " + countdown.getColor() + " " + countdown.getExtra());
            }
        }
    }

    @Override
    public void onSafetyEvent(CommonData commonData, List<SafetyEvent> list) {
        if (stopNaviSafetyIfNeeded()) {
            Navigator.getInstance().unregisterSafetyListener(this);
            naviSafetyCooldownChecker = null;
            return;
        }
        if (list == null || list.isEmpty() || naviSafetyCooldownChecker == null) {
            return;
        }
        for (SafetyEvent event : list) {
            if (event == null) {
                continue;
            }
            // Matches the eventType-elementType keys that the builder puts into the event map.
            String key = event.getType() + "-" + event.getElementType();
            SaLogger.debug("NaviSafetyCallback", "on receive safety event:2-" + key);
            // Type 4 events are reported only when a speed threshold is set and the event speed
            // reaches it, so a negative threshold drops them all.
            if (event.getType() == 4
                && (naviSafetyCooldownChecker.THRESHOLD_SPEED < 0
                || event.getSpeed() < naviSafetyCooldownChecker.THRESHOLD_SPEED)) {
                continue;
            }
            // Checked after the speed filter, because a passing check stamps the cooldown and a
            // filtered-out event must not use up the window.
            if (!naviSafetyCooldownChecker.eventCooldownCheck(key)) {
                continue;
            }

            NaviSafetyReporter.uploadSafetyEvent(event, commonData);
            SaLogger.debug("NaviSafetyCallback", "send safety event:2-" + key);
        }
    }

    @Override
    public void onSafetyCollectEnd(CommonData commonData, List<CollectEndInfo> list) {

    }

    @Override
    public void onSafetyCollectStart(CommonData commonData, List<CollectStartInfo> list) {

    }

    @Override
    public void onWarningInfo(CommonData commonData, List<SafetyWarning> list) {
        if (stopNaviSafetyIfNeeded()) {
            Navigator.getInstance().unregisterSafetyListener(this);
            naviSafetyCooldownChecker = null;
            return;
        }
        if (list == null || list.isEmpty() || naviSafetyCooldownChecker == null) {
            return;
        }
        for (SafetyWarning warning : list) {
            if (warning == null) {
                continue;
            }
            String type = warning.getType() + "-" + warning.getElementType();
            SaLogger.debug("NaviSafetyCallback", "on receive warning info:1-" + type);
            // Each warning in the batch is checked separately. If a batch holds two types without
            // map entries, the first passes and the second is held back by the shared warning
            // timer.
            if (naviSafetyCooldownChecker.warningCooldownCheck(type)) {
                NaviSafetyReporter.uploadWarningInfo(warning, commonData);
                SaLogger.debug("NaviSafetyCallback", "send warning info:1-" + type);
            }
        }
    }

    /**
     * Takes effect on the next callback; passing null stops uploads without unregistering the
     * listener.
     */
    public void setNaviSafetyCooldownConfig(NaviSafetyCooldownChecker config) {
        this.naviSafetyCooldownChecker = config;
    }

    public void setStopTime(String time) {
        this.endTime = time;
    }
}
