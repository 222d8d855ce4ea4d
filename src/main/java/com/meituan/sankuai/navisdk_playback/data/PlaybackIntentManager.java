/*
 * Turns a loaded TaskPlayback into one time-ordered table of PlayBackIntent entries and hands that
 * table to a PlayBackIntentProducer that replays them. loadPlayback calls a family of add*Intents
 * methods that read the task's lists, wrap each record in a PlayBackIntent carrying an integer
 * intent code, a time and usually a point index and list position, and pass it to putIntent.
 * putIntent keys the shared playbackIntents TreeMap by time, shifting a clashing time up by one
 * until the key is free, so the map's values come out in time order. Issue reports also go into
 * issueReportIntents. The seek, range and stream methods forward to the producer built at the end
 * of loadPlayback; some do nothing or return false or null before it exists, while startProducer,
 * observeIntents and resetProducer need it.
 */
package com.meituan.sankuai.navisdk_playback.data;

import android.util.Pair;

import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.base.ToastUtil;
import com.meituan.sankuai.navisdk.playback.data.DarkModePlayback;
import com.meituan.sankuai.navisdk.playback.data.IssueReportPlayback;
import com.meituan.sankuai.navisdk.playback.data.LocationPlayback;
import com.meituan.sankuai.navisdk.playback.data.MultiPathsPlayBack;
import com.meituan.sankuai.navisdk.playback.data.NaviPathPlayback;
import com.meituan.sankuai.navisdk.playback.data.OverviewPlayback;
import com.meituan.sankuai.navisdk.playback.data.ParallelRoutePlayback;
import com.meituan.sankuai.navisdk.playback.data.PlayNaviManualPlayback;
import com.meituan.sankuai.navisdk.playback.data.RLinkPlayback;
import com.meituan.sankuai.navisdk.playback.data.TaskPlayback;
import com.meituan.sankuai.navisdk.playback.data.TrafficLightPlayback;
import com.meituan.sankuai.navisdk.playback.data.TrafficPlayback;
import com.sankuai.andytools.LogUtils;
import com.sankuai.andyutil.floating.BaseFloatingWindowController;

import io.reactivex.Observable;

import java.util.Collection;
import java.util.TreeMap;

/**
 * 保存回放数据转译的意图
 */

public class PlaybackIntentManager {

    final private static String TAG = "PlaybackIntentManager";
    /**
     * Replaced on every loadPlayback and null until the first one, which is why most forwarding
     * methods check it first.
     */
    private PlayBackIntentProducer producer;

    /**
     * Every accepted intent keyed by its possibly shifted time; the TreeMap ordering is what makes
     * getIntents iterate in time order. Nothing here removes entries, so a second loadPlayback
     * adds to what the first stored.
     */
    TreeMap<Long, PlayBackIntent> playbackIntents = new TreeMap<>();
    /**
     * Issue-report intents keyed by their unshifted report time; two reports with the same time
     * leave only the later one here, although both reach playbackIntents.
     */
    TreeMap<Long, PlayBackIntent> issueReportIntents = new TreeMap<>();


    /**
     * One code 17 intent per dark-mode record, timed at darkModeTime.
     */
    private void addDarkModeIntents(TaskPlayback taskPlayback) {
        for (int i = 0; i < taskPlayback.darkModePlayBacks.size(); i++) {
            DarkModePlayback darkModePlayback = taskPlayback.darkModePlayBacks.get(i);
            PlayBackIntent playbackIntent = new PlayBackIntent();
            playbackIntent.playBackIntent = 17;
            playbackIntent.time = darkModePlayback.darkModeTime;
            playbackIntent.pointIndex = darkModePlayback.pointIndex;
            playbackIntent.intentIndex = i;
            putIntent(playbackIntent.time, playbackIntent);
        }
    }

    /**
     * Only the first navi path produces start intents: three entries spaced 500 apart up to route
     * selection, e.g. a routeSelectTime of 60000 gives entries at 59000, 59500 and 60000.
     */
    private void addNaviPathIntents(TaskPlayback taskPlayback) {
        if (taskPlayback == null
                || taskPlayback.getNaviPathPlaybacks() == null
                || taskPlayback.getNaviPathPlaybacks().size() == 0) {
            return;
        }
        NaviPathPlayback naviPathPlayback = taskPlayback.getNaviPathPlaybacks().get(0);
        PlayBackIntent playbackStartNaviIntent = new PlayBackIntent();
        // Code 20 when the path was recorded in set-route mode, otherwise 12; no pointIndex is set
        // on this first intent.
        playbackStartNaviIntent.playBackIntent = naviPathPlayback.isSetRouteMode ? 20 : 12;
        // A routeSelectTime of 1000 or less makes this time zero or negative, which putIntent
        // rejects with a toast instead of storing.
        playbackStartNaviIntent.time = naviPathPlayback.routeSelectTime - 1000L;
        putIntent(playbackStartNaviIntent.time, playbackStartNaviIntent);

        PlayBackIntent playbackStartNaviBroadcastIntent = new PlayBackIntent();
        playbackStartNaviBroadcastIntent.playBackIntent = 13;
        playbackStartNaviBroadcastIntent.time = naviPathPlayback.routeSelectTime - 500L;
        playbackStartNaviBroadcastIntent.pointIndex = naviPathPlayback.pointIndex;
        putIntent(playbackStartNaviBroadcastIntent.time, playbackStartNaviBroadcastIntent);

        PlayBackIntent playbackSelectRouteIntent = new PlayBackIntent();
        playbackSelectRouteIntent.playBackIntent = -2;
        playbackSelectRouteIntent.time = naviPathPlayback.routeSelectTime;
        playbackSelectRouteIntent.pointIndex = naviPathPlayback.pointIndex;
        putIntent(playbackSelectRouteIntent.time, playbackSelectRouteIntent);
    }

    /**
     * One code 5 intent per issue report, stored twice: in the timeline and in issueReportIntents,
     * which is passed to the producer alongside it.
     */
    private void addIssueReportIntents(TaskPlayback taskPlayback) {
        for (int i = 0; i < taskPlayback.issueReportPlaybacks.size(); i++) {
            IssueReportPlayback issueReportPlayback = taskPlayback.issueReportPlaybacks.get(i);
            PlayBackIntent playbackIntent = new PlayBackIntent();
            playbackIntent.playBackIntent = 5;
            playbackIntent.time = issueReportPlayback.reportTime;
            playbackIntent.pointIndex = issueReportPlayback.pointIndex;
            playbackIntent.intentIndex = i;
            putIntent(playbackIntent.time, playbackIntent);
            // 反向查找issue点
            issueReportIntents.put(playbackIntent.time, playbackIntent);
        }
    }

    /**
     * One code 1 intent per location record, with pointIndex and intentIndex both set to the
     * record's list position.
     */
    private void addLocationIntents(TaskPlayback taskPlayback) {
        for (int i = 0; i < taskPlayback.locationPlaybacks.size(); i++) {
            LocationPlayback locationPlayback = taskPlayback.locationPlaybacks.get(i);
            PlayBackIntent playbackIntent = new PlayBackIntent();
            playbackIntent.playBackIntent = 1;
            playbackIntent.time = locationPlayback.time;
            playbackIntent.pointIndex = i;
            playbackIntent.intentIndex = i;

            putIntent(locationPlayback.time, playbackIntent);
        }
    }

    /**
     * One code 16 intent per multi-path record at its time.
     */
    private void addMultiPathsIntents(TaskPlayback taskPlayback) {
        for (int i = 0; i < taskPlayback.multiPathsPlayBacks.size(); i++) {
            MultiPathsPlayBack multiPathsPlayBack = taskPlayback.multiPathsPlayBacks.get(i);
            PlayBackIntent playbackIntent = new PlayBackIntent();
            playbackIntent.playBackIntent = 16;
            playbackIntent.time = multiPathsPlayBack.time;
            playbackIntent.pointIndex = multiPathsPlayBack.pointIndex;
            playbackIntent.intentIndex = i;
            putIntent(playbackIntent.time, playbackIntent);
        }
    }

    /**
     * Starts at index 1 because addNaviPathIntents already turns the first navi path into start
     * intents; later paths become code 0 at routeSearchBackTime, with intentIndex keeping the
     * original list position.
     */
    private void addRouteSearchIntents(TaskPlayback taskPlayback) {
        for (int i = 1; i < taskPlayback.naviPathPlaybacks.size(); i++) {
            NaviPathPlayback naviPathPlayback = taskPlayback.naviPathPlaybacks.get(i);
            PlayBackIntent playbackIntent = new PlayBackIntent();
            playbackIntent.playBackIntent = 0;
            playbackIntent.time = naviPathPlayback.routeSearchBackTime;
            playbackIntent.pointIndex = naviPathPlayback.pointIndex;
            playbackIntent.intentIndex = i;
            putIntent(playbackIntent.time, playbackIntent);
        }
    }

    /**
     * Adds one code 9 intent pointing at the last location record; with no location records
     * nothing is added.
     */
    private void addStopIntent(TaskPlayback taskPlayback) {
        if (taskPlayback.locationPlaybacks == null || taskPlayback.locationPlaybacks.size() <= 0){
            return;
        }

        PlayBackIntent stopPlaybackIntent = new PlayBackIntent();
        stopPlaybackIntent.playBackIntent = 9;
        int pointIndex = taskPlayback.locationPlaybacks.size() - 1;
        long stopNaviTime = taskPlayback.indexInfo.stopNaviPlayback;
        // A stopNaviPlayback of 0 falls back to 5000 after the last location time, e.g. a last
        // record at 120000 gives 125000.
        stopPlaybackIntent.time = stopNaviTime == 0 ?
                taskPlayback.locationPlaybacks.get(pointIndex).time + 5000L :
                stopNaviTime;
        stopPlaybackIntent.pointIndex = pointIndex;
        putIntent(stopPlaybackIntent.time, stopPlaybackIntent);
    }

    /**
     * Code 4 when the record's overview flag is set, otherwise 11, timed at overviewTime.
     */
    private void addOverviewIntents(TaskPlayback taskPlayback) {
        for (int i = 0; i < taskPlayback.overviewPlaybacks.size(); i++) {
            OverviewPlayback overviewPlayback = taskPlayback.overviewPlaybacks.get(i);
            PlayBackIntent playbackIntent = new PlayBackIntent();
            playbackIntent.playBackIntent = overviewPlayback.overview ? 4 : 11;
            playbackIntent.time = overviewPlayback.overviewTime;
            playbackIntent.pointIndex = overviewPlayback.pointIndex;
            playbackIntent.intentIndex = i;
            putIntent(playbackIntent.time, playbackIntent);
        }
    }

    /**
     * One code 10 intent per parallel-route record at parallelTime.
     */
    private void addParallelRouteIntents(TaskPlayback taskPlayback) {
        for (int i = 0; i < taskPlayback.parallelRoutePlaybacks.size(); i++) {
            ParallelRoutePlayback parallelRoutePlayback = taskPlayback.parallelRoutePlaybacks.get(i);
            PlayBackIntent playbackIntent = new PlayBackIntent();
            playbackIntent.playBackIntent = 10;
            playbackIntent.time = parallelRoutePlayback.parallelTime;
            playbackIntent.pointIndex = parallelRoutePlayback.pointIndex;
            playbackIntent.intentIndex = i;
            putIntent(playbackIntent.time, playbackIntent);
        }
    }

    /**
     * One code 14 intent per manual-navigation click at clickTime.
     */
    private void addNaviManualIntents(TaskPlayback taskPlayback) {
        for (int i = 0; i < taskPlayback.playNaviManualPlaybacks.size(); i++) {
            PlayNaviManualPlayback playNaviManualPlayback = taskPlayback.playNaviManualPlaybacks.get(i);
            PlayBackIntent playbackIntent = new PlayBackIntent();
            playbackIntent.playBackIntent = 14;
            playbackIntent.time = playNaviManualPlayback.clickTime;
            playbackIntent.pointIndex = playNaviManualPlayback.pointIndex;
            playbackIntent.intentIndex = i;
            putIntent(playbackIntent.time, playbackIntent);
        }
    }

    /**
     * One code 2 intent per RLink record at rLinkBackTime.
     */
    private void addRLinkIntents(TaskPlayback taskPlayback) {
        for (int i = 0; i < taskPlayback.rLinkPlaybacks.size(); i++) {
            RLinkPlayback rLinkPlayback = taskPlayback.rLinkPlaybacks.get(i);
            PlayBackIntent playbackIntent = new PlayBackIntent();
            playbackIntent.playBackIntent = 2;
            playbackIntent.time = rLinkPlayback.rLinkBackTime;
            playbackIntent.pointIndex = rLinkPlayback.pointIndex;
            playbackIntent.intentIndex = i;
            putIntent(playbackIntent.time, playbackIntent);
        }
    }

    /**
     * One code 19 intent per traffic-light record at trafficLightDataBackTime.
     */
    private void addTrafficLightIntents(TaskPlayback taskPlayback) {
        for (int i = 0; i < taskPlayback.trafficLightPlaybacks.size(); i++) {
            TrafficLightPlayback trafficLightPlayback = taskPlayback.trafficLightPlaybacks.get(i);
            PlayBackIntent playbackIntent = new PlayBackIntent();
            playbackIntent.playBackIntent = 19;
            playbackIntent.time = trafficLightPlayback.trafficLightDataBackTime;
            playbackIntent.pointIndex = trafficLightPlayback.pointIndex;
            playbackIntent.intentIndex = i;
            putIntent(playbackIntent.time, playbackIntent);
        }
    }

    /**
     * One code 3 intent per traffic record at trafficDataBackTime.
     */
    private void addTrafficIntents(TaskPlayback taskPlayback) {
        for (int i = 0; i < taskPlayback.trafficPlaybacks.size(); i++) {
            TrafficPlayback trafficPlayback = taskPlayback.trafficPlaybacks.get(i);
            PlayBackIntent playbackIntent = new PlayBackIntent();
            playbackIntent.playBackIntent = 3;
            playbackIntent.time = trafficPlayback.trafficDataBackTime;
            playbackIntent.pointIndex = trafficPlayback.pointIndex;
            playbackIntent.intentIndex = i;
            putIntent(playbackIntent.time, playbackIntent);
        }
    }

    /**
     * 向intentManager中添加意图
     */
    private PlayBackIntent putIntent(long time, PlayBackIntent intent) {
        // A time of zero or below is reported by toast and error log and not stored; the intent
        // itself is returned.
        if (time <= 0) {
            String errorString = "存在数据异常" + intent;
            ToastUtil.toast2(BaseFloatingWindowController.getCurrentActivity(), errorString);
            LogUtils.logErrorToFile(TAG, "\u26a0\ufe0f" + errorString);
            return intent;
        }
        // Reached only with a positive time, since the time test runs first.
        if (intent == null) {
            ToastUtil.toast2(BaseFloatingWindowController.getCurrentActivity(), "debug-存在数据异常 null");
            LogUtils.logErrorToFile(TAG, "\u26a0\ufe0f" + "debug-存在数据异常 null");
            return null;
        }
        // A taken key moves the entry up by one until a free key is found, e.g. three intents at
        // 5000 land on 5000, 5001 and 5002, while each intent's own time field stays 5000;
        // whichever was added first keeps the exact slot.
        while (playbackIntents.containsKey(time)) {
            LogUtils.logErrorToFile(TAG, "putPlaybackIntent() 碰撞规避: startNaviPlayback = [" + time + "], startNaviIntent = [" + intent + "]");
            time++;
        }
        // The key is free at this point, so TreeMap.put returns null here; callers ignore the
        // return value.
        return playbackIntents.put(time, intent);
    }

    /**
     * Forwards to the producer's seekForward; does nothing before the first load.
     */
    public void seek(int index) {
        if (producer != null) {
            producer.seekForward(index);
        }
    }

    /**
     * Returns whatever the producer's seekToLocationIndex reports, or false before any load.
     */
    public boolean hasIntentAt(int index) {
        if (producer != null) {
            return producer.seekToLocationIndex(index);
        }
        return false;
    }

    /**
     * Order matters because of the collision shift in putIntent: the stop intent and then the
     * location intents claim their exact times first, and later kinds landing on a taken time are
     * pushed one step later. Returns true when the timeline holds at least one entry, including
     * entries left from earlier loads.
     */
    public boolean loadPlayback(TaskPlayback taskPlayback) {
        // 停止回放
        addStopIntent(taskPlayback);

        addLocationIntents(taskPlayback);
        addNaviPathIntents(taskPlayback);
        addRouteSearchIntents(taskPlayback);
        addRLinkIntents(taskPlayback);
        addIssueReportIntents(taskPlayback);
        addOverviewIntents(taskPlayback);
        addNaviManualIntents(taskPlayback);
        addTrafficIntents(taskPlayback);
        addTrafficLightIntents(taskPlayback);
        addParallelRouteIntents(taskPlayback);
        addMultiPathsIntents(taskPlayback);
        addDarkModeIntents(taskPlayback);

        // An existing producer is reset and dropped before a new one is built over the timeline
        // view and the issue map.
        if (producer != null) {
            producer.reset();
            producer = null;
        }
        producer = new PlayBackIntentProducer(getIntents(),issueReportIntents);

        ToastUtil.toast2(BaseFloatingWindowController.getCurrentActivity(), "加载任务完成");

        return playbackIntents.size() > 0;
    }

    @Nullable
    public Pair<Long, Long> getRange() {
        // The producer's progress pair, or null before the first load.
        return producer != null ? producer.getProgress() : null;
    }

    /**
     * Asks the producer to seekToIssue; does nothing before the first load.
     */
    public void pauseProducer() {
        if (producer != null) {
            producer.seekToIssue();
        }
    }

    /**
     * A live values view of the TreeMap in ascending time order, not a copy.
     */
    public Collection<PlayBackIntent> getIntents() {
        return playbackIntents.values();
    }

    /**
     * Calls the producer's pause; with no prior loadPlayback the producer is null and this throws
     * NullPointerException.
     */
    public void startProducer() {
        producer.pause();
    }

    /**
     * Needs a prior loadPlayback; a stream taken earlier belongs to the producer that existed at
     * that time.
     */
    public Observable<MapWithIndex.Indexed<PlayBackIntent>> observeIntents() {
        return producer.intentStream();
    }

    /**
     * Calls the producer's resume and, like startProducer, needs a prior loadPlayback.
     */
    public void resetProducer() {
        producer.resume();
    }
}
