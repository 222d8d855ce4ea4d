/*
 * Replays a recorded navigation task. load2 turns a TaskPlayback into a PlaybackIntentManager,
 * play subscribes to that manager's intent stream, and handleIntent hands each intent to the
 * navigator's playback consumer while a marker moves along the recorded track. drawMarkers paints
 * the track as a polyline and one labelled marker per recorded event, with each kind kept in its
 * own list so clearMarkers can remove them together. All state lives in one lazily created
 * singleton, so the expected order is load2, then bindNaviView or play, with pause and resume in
 * between and stop3 or release to tear down. Progress and task-load listeners let outside UI
 * follow each intent and each newly loaded task.
 */
package com.meituan.sankuai.navisdk_playback;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.base.ToastUtil;
import com.meituan.sankuai.navisdk.infrastructure.report.NaviRaptor;
import com.meituan.sankuai.navisdk.playback.PlaybackConstants;
import com.meituan.sankuai.navisdk.playback.consumer.IPlaybackConsumer;
import com.meituan.sankuai.navisdk.playback.consumer.PlaybackConsumer;
import com.meituan.sankuai.navisdk.playback.data.CommonInfoPlayback;
import com.meituan.sankuai.navisdk.playback.data.DarkModePlayback;
import com.meituan.sankuai.navisdk.playback.data.IssueReportPlayback;
import com.meituan.sankuai.navisdk.playback.data.LocationPlayback;
import com.meituan.sankuai.navisdk.playback.data.MultiPathsPlayBack;
import com.meituan.sankuai.navisdk.playback.data.NaviPathPlayback;
import com.meituan.sankuai.navisdk.playback.data.OverviewPlayback;
import com.meituan.sankuai.navisdk.playback.data.ParallelRoutePlayback;
import com.meituan.sankuai.navisdk.playback.data.PlayNaviManualPlayback;
import com.meituan.sankuai.navisdk.playback.data.RLinkPlayback;
import com.meituan.sankuai.navisdk.playback.data.TTSMsgExtra;
import com.meituan.sankuai.navisdk.playback.data.TaskPlayback;
import com.meituan.sankuai.navisdk.playback.data.TbtMsgExtra;
import com.meituan.sankuai.navisdk.playback.data.TrafficLightPlayback;
import com.meituan.sankuai.navisdk.playback.data.TrafficPlayback;
import com.meituan.sankuai.navisdk.playback.data.WayPointPlayback;
import com.meituan.sankuai.navisdk.playback.utils.DataConverterUtils;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk_playback.data.MapWithIndex;
import com.meituan.sankuai.navisdk_playback.data.PlayBackIntent;
import com.meituan.sankuai.navisdk_playback.data.PlaybackIntentManager;
import com.meituan.sankuai.navisdk_playback.ui.FloatPlaybackUIBinder;
import com.meituan.sankuai.navisdk_playback.ui.FloatingWindowController;
import com.meituan.sankuai.navisdk_ui.NaviView;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.skin.MapStyle;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.meituan.sankuai.navisdk_ui.utils.UiConstants;
import com.sankuai.andytools.LogUtils;
import com.sankuai.andyutil.floating.BaseFloatingWindowController;
import com.sankuai.meituan.mapsdk.maps.AbstractMapView;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;
import com.sankuai.meituan.mapsdk.maps.model.Polyline;
import com.sankuai.meituan.mapsdk.maps.model.PolylineOptions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

/**
 * 导航数据重放的具体逻辑
 */
public class ReplayPlayback {
    /**
     * Tag for every log line written here. The static playDuration below is refreshed by play from
     * getFormattedDuration before each run, so it holds the length of the last task that was
     * played.
     */
    private static final String TAG = "ReplayPlayback";
    /**
     * 外部用来暂存时间的
     */
    public static String playDuration = "";
    /**
     * diff时间，用于计算平均数 方差
     */
    private final List<Long> diffTimes = new ArrayList<>();
    /**
     * Keys that checkResponse2 reads from recorded JSON responses; a response without the status
     * key is treated as status -1.
     */
    private static final String STATUS_KEY = "status";
    private static final String MESSAGE_KEY = "message";
    /*********地图上的Marker***********/
    /**
     * 当前模拟到的点位，[用来前进过程中显示图标的位置]
     */
    private Marker currentLocationMarker;

    /**
     * issue点
     */
    private final List<Marker> issueMarkers = new ArrayList<>();


    /**
     * rlink请求 返回marker
     */
    private final List<Marker> rLinkMarkers = new ArrayList<>();

    /**
     * 全览点
     */
    private final List<Marker> overviewMarkers = new ArrayList<>();

    /**
     * 算路点
     */
    private final List<Marker> naviPathMarkers = new ArrayList<>();

    /**
     * 点击语音播报
     */
    private final List<Marker> playNaviManualMarkers = new ArrayList<>();

    /**
     * 变动途经点marker
     */
    private final List<Marker> wayPointMarkers = new ArrayList<>();


    /**
     * 平行行走点位
     */
    private final List<Marker> parallelRouteMarkers = new ArrayList<>();

    /**
     * TTS点位
     */
    private final List<Marker> ttsMarkers = new ArrayList<>();

    /**
     * TBT点位
     */
    private final List<Marker> tbtMarkers = new ArrayList<>();


    /**
     * 路况更新点
     */
    private final List<Marker> trafficMarkers = new ArrayList<>();

    /**
     * 多备选路线点
     */
    private final List<Marker> multiPathMarkers = new ArrayList<>();

    /**
     * 切换黑夜模式切换点
     */
    private final List<Marker> darkModeMarkers = new ArrayList<>();

    /**
     * Double-checked locking. The unsynchronized first check keeps later calls cheap, and the
     * second check inside the lock stops two threads that both saw null from each creating an
     * instance. It relies on sInstance being volatile, so no thread sees a reference to a
     * half-built object.
     */
    public static ReplayPlayback getInstance() {
        if (sInstance == null) {
            synchronized (ReplayPlayback.class) {
                if (sInstance == null) {
                    sInstance = new ReplayPlayback();
                }
            }
        }
        return sInstance;
    }

    // 单例实例
    private static volatile ReplayPlayback sInstance;

    // TaskPlayback数据源
    TaskPlayback taskPlayback;

    // 数据流意图管理器
    private PlaybackIntentManager intentManager;

    // 导航控件
    private NaviView naviView;

    // 地图控件
    private MTMap map;

    // 回放过程中的轨迹线
    private Polyline trackPolyline;
    /**
     * End-of-task marker that drawFinishMarker creates when the intent stream completes. play
     * destroys it before a new run, and clearMarkers removes it and drops the reference.
     */
    private Marker finishMarker;
    /**
     * 进度变化监听
     */
    private final ArrayList<IPlaybackProgress> progressListeners = new ArrayList<>();

    /**
     * Task-load listeners are kept in a set, so registering the same listener twice is ignored and
     * addTaskLoadListener then returns false; the order of notification is not defined.
     */
    HashSet<ITaskLoadListener> taskLoadListeners = new HashSet<>();

    // 播放事件流的订阅关系
    private Disposable playDisposable;

    /**
     * currentNaviPath is the route record most recently applied by handleIntent in cases 0, 12 and
     * 20, and it is what case 13 passes along when it selects a route id.
     */
    NaviPathPlayback currentNaviPath, pendingNaviPath;

    /**
     * Private so that getInstance is the only way to obtain the shared object.
     */
    private ReplayPlayback() {
    }


    /**
     * 暂停数据流
     */
    public void pause() {
        LogUtils.logInfo(TAG, "⚠️pause() called");
        // Does nothing until load2 has created an intent manager. Otherwise pausing is forwarded
        // to the manager's startProducer, while resume forwards to resetProducer.
        if (intentManager == null) {
            return;
        }
        intentManager.startProducer();
    }

    /**
     * 播放数据流
     */
    public void play() {
        LogUtils.logWithStack(TAG, "⚠️play() called");
        FloatPlaybackUIBinder.bindPlaybackControl(null);

        // A live subscription makes play a no-op, so calling it during a run neither restarts the
        // stream nor subscribes a second time.
        if (null != playDisposable && !this.playDisposable.isDisposed()) {
            return;
        }

        // Caches the task length in the static playDuration for outside display; with no loaded
        // task getFormattedDuration yields its not-loaded text.
        if (getInstance().getIntentManager() != null) {
            playDuration = getInstance().getFormattedDuration();
        }

        // Tracking is switched on here; the completion action and stop3 switch it off again.
        PlaybackConstants.setTrackingEnabled(true);

        if (intentManager == null) {
            return;
        }

        // Timing samples are kept per run, so the statistics logged at completion cover only this
        // play call.
        diffTimes.clear();

        // Removes the previous run's end marker before a new run starts.
        if (finishMarker != null) {
            finishMarker.destroy();
        }

        // Drops any leftover subscription before subscribing anew, so at most one stream feeds
        // handleIntent.
        disposePlay();
        // doOnNext sits before observeOn, so progress listeners are called on whatever thread the
        // intent manager emits on, before the intent reaches the main thread. handleIntent and
        // both completion actions run on the main thread.
        playDisposable = intentManager.observeIntents()
                .doOnNext(new Consumer<MapWithIndex.Indexed<PlayBackIntent>>() {
                    @Override
                    public void accept(MapWithIndex.Indexed<PlayBackIntent> index) throws Exception {
                        // 设置进度条进度
                        Pair<Long, Long> range = getCurrentProgress();
                        // getCurrentProgress is null only when there is no intent manager, and in
                        // that case listeners are not told.
                        if (range != null) {
                            notifyProgress(range.first, range.second, index.getValue());
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    // This action sits after observeOn and runs before the subscriber's own
                    // completion action, so navigation has already stopped by the time
                    // drawFinishMarker runs.
                    @Override
                    public void run() throws Exception {
                        // When the stream finishes, navigation and both tracking flags are
                        // stopped. The task and map objects are kept, so the subscriber can draw
                        // the end marker, which stays until stop3 or the next play.
                        try {
                            Navigator.getInstance().stopNavigation();
                        } catch (Exception e) {
                            LogUtils.logFormatted(TAG, "stop() called", e);
                        }
                        PlaybackConstants.setTrackingEnabled(false);
                        PlaybackConstants.setLegacyTrackingEnabled(false);
                    }
                })
                .subscribe(new Consumer<MapWithIndex.Indexed<PlayBackIntent>>() {
                    @Override
                    public void accept(MapWithIndex.Indexed<PlayBackIntent> playBackIntentIndexed) {
                        // An exception thrown from handleIntent, such as an index outside a record
                        // list, ends the subscription through the error consumer below, which only
                        // logs. The completion actions then do not run, so neither the end marker
                        // nor the timing statistics follow.
                        handleIntent(playBackIntentIndexed.getValue());
                    }
                }, new Consumer<Throwable>() { // 当事件发生异常时触发
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.logWithThrowable(TAG, "⚠⚠️handleIntent() throwable ⚠⚠" + throwable.getMessage(), throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // 引导数据回溯完成
                        drawFinishMarker();

                        LogUtils.logInfo(TAG, "⚠⚠️handleIntent() 导航数据回溯完成⚠⚠");

                        // 验证diffTimes稳定性
                        long sum = 0;
                        // Each diff is the gap that handleIntent recorded between the wall clock
                        // and the intent's time. With samples 10, 20 and 30 the sum is 60, the
                        // mean 20, the variance (100+0+100)/3 ≈ 66.7 and the standard deviation
                        // about 8.2.
                        for (long diff : diffTimes) {
                            sum += diff;
                        }
                        LogUtils.logInfo(TAG, "⚠总diff时间：" + sum);
                        // With no samples, both divisions are 0 by 0 in double arithmetic, so the
                        // mean, variance and deviation are logged as NaN rather than throwing.
                        double avg = sum * 1.0 / diffTimes.size();
                        LogUtils.logInfo(TAG, "⚠平均diff值：" + avg);

                        // 方差 = [(x1-avg)^2 + (x2-avg)^2 + ... + (xn-avg)^2] / n
                        // 均方差 = 方差开根号
                        double s = 0.0;
                        for (long diff : diffTimes) {
                            double diffD = diff - avg;
                            LogUtils.logInfo(TAG, "⚠均值差：" + diffD);
                            s = s + Math.pow(diffD, 2);
                        }
                        s = s / diffTimes.size();
                        LogUtils.logInfo(TAG, "⚠️方差：" + s + " 均方差：" + Math.pow(s, 0.5));
                    }
                });

        // Markers are drawn after subscribing. The clearMarkers call inside drawMarkers also
        // removes the moving location marker, and handleIntent recreates it at the next location
        // intent.
        drawMarkers();
    }

    private void disposePlay() {
        // playDisposable is reset to null only when it was still live. A subscription that has
        // already completed stays referenced, and the isDisposed check in play treats it as
        // finished.
        if (playDisposable != null && !playDisposable.isDisposed()) {
            playDisposable.dispose();
            playDisposable = null;
        }
    }

    @Nullable
    public Pair<Long, Long> getCurrentProgress() {
        // Returns the intent manager's range as a pair of longs, or null before load2 has created
        // a manager.
        PlaybackIntentManager playbackIntentManager = getIntentManager();
        if (playbackIntentManager != null) {
            return getIntentManager().getRange();
        }
        return null;
    }

    // 处理导航数据
    private void handleIntent(PlayBackIntent playBackIntent) {
        // Without a loaded task every intent is dropped. stop3 sets the task to null, so intents
        // that arrive after stopping have no effect.
        if (taskPlayback == null) {
            return;
        }

        if (playBackIntent == null) {
            LogUtils.logInfo(TAG, "⚠⚠️handleIntent() playBackIntent is NULL⚠⚠");
            return;
        }

        long downTime = playBackIntent.time;
        long realDownTime = System.currentTimeMillis();
        // diff is the wall-clock time minus the intent's recorded time. For a time of 1,000 and a
        // current clock of 1,250 it is 250, and it is kept in diffTimes for the statistics logged
        // at completion.
        long diff = realDownTime - downTime;
        diffTimes.add(diff);
        String logStr = "⚠️handleIntent() =" + playBackIntent.pointIndex + " ["
                + playBackIntent.getPlayBackIntentStr() + "]，"
                + "time："
                + DataConverterUtils.formatTime(playBackIntent.time)
                + "，△time："
                + diff;
        LogUtils.logInfo(TAG, logStr);

        // Dispatches on the intent's numeric code. Most cases use intentIndex as a position in one
        // of the task's record lists and pass that record to the playback consumer; list access is
        // unchecked unless a case tests the size.
        switch (playBackIntent.playBackIntent) {
            // These two codes are logged above and otherwise ignored.
            case -3:
            case 5:
                break;
            case 1:
                int pointIndex = playBackIntent.pointIndex;
                // An empty track ends the run by disposing the subscription, so no completion
                // action follows.
                if (null == taskPlayback
                        || ListUtils.isListEmpty(taskPlayback.locationPlaybacks)) {
                    disposePlay();
                    break;
                }
                // pointIndex, not intentIndex, selects the track point. The same point feeds the
                // consumer and moves the on-map location marker.
                LocationPlayback locationPlayback = taskPlayback.locationPlaybacks.get(pointIndex);
                getPlaybackConsumer().setLocation(locationPlayback);
                updateCurrentLocationMarker(locationPlayback);
                LogUtils.logInfo(TAG, logStr + "-" + "事件下发完成");
                break;
            case 2:
                LogUtils.logInfo(TAG, "⚠️handleIntent() called with: playBackIntent = [" + logStr + "]");
                // Only the first RLink record whose rLinkBackTime exactly equals the intent time
                // is sent. With no match nothing reaches the consumer, though the completion line
                // is still logged.
                for (RLinkPlayback rLinkPlayback : taskPlayback.rLinkPlaybacks) {
                    if (rLinkPlayback.rLinkBackTime == playBackIntent.time) {
                        getPlaybackConsumer().setRLinkData(rLinkPlayback);
                        break;
                    }
                }
                LogUtils.logInfo(TAG, logStr + "-" + "事件下发完成");
                break;
            case 3:
                int secondIndex = playBackIntent.intentIndex;
                TrafficPlayback trafficPlayback = taskPlayback.trafficPlaybacks.get(secondIndex);
                getPlaybackConsumer().setTrafficData(trafficPlayback);
                LogUtils.logInfo(TAG, logStr + "-" + "事件下发完成");
                break;
            case 19:
                int thirdIndex = playBackIntent.intentIndex;
                TrafficLightPlayback trafficLightPlayback = taskPlayback.trafficLightPlaybacks.get(thirdIndex);
                getPlaybackConsumer().setTrafficLightData(trafficLightPlayback);
                LogUtils.logInfo(TAG, logStr + "-" + "事件下发完成");
                break;
            case 17:
                // Returning here has the same effect as breaking, since nothing follows the
                // switch; the dark-mode record is then never applied.
                if (naviView == null) {
                    LogUtils.logInfo(TAG, "mNaviView = null");
                    return;
                }
                int eighteenIndex = playBackIntent.intentIndex;
                DarkModePlayback darkModePlayback = taskPlayback.darkModePlayBacks.get(eighteenIndex);
                LogUtils.logInfo(TAG, "ReplayPlayback   onHandleIntent  isDarkMode :   " + darkModePlayback.isDarkMode);
                // The style is switched by reading the view's current options, changing only the
                // map style and setting the options back.
                NaviViewOptions modeOption = naviView.getViewOptions().setMapStyle(
                        darkModePlayback.isDarkMode ? MapStyle.NIGHT : MapStyle.DAY);
                naviView.setViewOptions(modeOption);

                LogUtils.logInfo(TAG, logStr + "-" + "事件下发完成");
                break;
            case 10:
                int tenIndex = playBackIntent.intentIndex;
                ParallelRoutePlayback parallelRoutePlayback = taskPlayback.parallelRoutePlaybacks.get(tenIndex);
                getPlaybackConsumer().switchParallelRoad(parallelRoutePlayback.parallelType);
                LogUtils.logInfo(TAG, logStr + "-" + "事件下发完成");
                break;
            case 11:
                // Cases 11 and 4 read the same overview list and differ only in the flag passed to
                // setOverview: false here, true in case 4.
                int elevenIndex = playBackIntent.intentIndex;
                OverviewPlayback overviewPlayback1 = taskPlayback.overviewPlaybacks.get(elevenIndex);
                getPlaybackConsumer().setOverview(false, overviewPlayback1);
                LogUtils.logInfo(TAG, logStr + "-" + "事件下发完成");
                break;
            case 9:
                getPlaybackConsumer().stopNavigation();
                LogUtils.logInfo(TAG, logStr + "-" + "事件下发完成");
                break;

            case 4:
                int fourIndex = playBackIntent.intentIndex;
                OverviewPlayback overviewPlayback = taskPlayback.overviewPlaybacks.get(fourIndex);
                getPlaybackConsumer().setOverview(true, overviewPlayback);
                LogUtils.logInfo(TAG, logStr + "-" + "事件下发完成");
                break;
            case 12:
                // Codes 12 and 20 always use the first route record, whatever intentIndex holds,
                // and store it as currentNaviPath. Code 12 passes its route options and record to
                // calculateRoute, and 20 passes its path info and network result to setRouteData.
                this.currentNaviPath = taskPlayback.naviPathPlaybacks.get(0);
                getPlaybackConsumer().calculateRoute(currentNaviPath.naviRouteOptions, currentNaviPath);
                LogUtils.logInfo(TAG, logStr + "-" + "事件下发完成");
                break;
            case 20:
                this.currentNaviPath = taskPlayback.naviPathPlaybacks.get(0);
                getPlaybackConsumer().setRouteData(currentNaviPath.pathInfo, currentNaviPath.networkResult);
                LogUtils.logInfo(TAG, logStr + "-" + "事件下发完成");
                break;
            case -1:
                getPlaybackConsumer().reset();
                LogUtils.logInfo(TAG, logStr + "-" + "事件下发完成");
                break;
            case -2:
                // The navigation mode comes from the task's index info rather than from the
                // intent, and any overview on the view is left.
                getPlaybackConsumer().setNaviMode(taskPlayback.indexInfo.naviType);
                if (naviView != null) {
                    naviView.exitOverview();
                }
                LogUtils.logInfo(TAG, logStr + "-事件下发完成");
                break;
            case 13:
                // Uses the route record last stored by case 0, 12 or 20. If none of those has run
                // for this task, the field still holds whatever was set before.
                getPlaybackConsumer().setRouteSelectedId2(taskPlayback.indexInfo.naviRouteMode, currentNaviPath);
                LogUtils.logInfo(TAG, logStr + "-" + "事件下发完成");
                break;
            case 14:
                int sixIndex = playBackIntent.intentIndex;
                // Only an index below the list size is used; anything larger is skipped without a
                // log line.
                if (taskPlayback.playNaviManualPlaybacks.size() > sixIndex) {
                    PlayNaviManualPlayback playNaviManualPlayback = taskPlayback.playNaviManualPlaybacks.get(sixIndex);
                    getPlaybackConsumer().playNaviManual2(true, playNaviManualPlayback);
                    LogUtils.logInfo(TAG, logStr + "-点击导航面板语音播报" + " 事件下发完成");
                }
                break;
            case 15:
                int seventeenIndex = playBackIntent.intentIndex;
                // Way-point records are bounds-checked on both sides and then only logged by their
                // type 1, 2 or 3. No consumer call is made, and other types log nothing.
                if (seventeenIndex < 0 || taskPlayback.wayPointPlaybacks.size() <= seventeenIndex) {
                    break;
                }
                int eighteeType = taskPlayback.wayPointPlaybacks.get(playBackIntent.intentIndex).type;
                if (eighteeType == 1) {

                    LogUtils.logInfo(TAG, logStr + "-到达途经点 " + "事件下发完成");
                } else if (eighteeType == 2) {
                    LogUtils.logInfo(TAG, logStr + "-删除途经点 " + "事件下发完成");
                } else if (eighteeType == 3) {
                    LogUtils.logInfo(TAG, logStr + "-追加途经点 " + "事件下发完成");
                }
                break;
            case 16:
                int fifteeIndex = playBackIntent.intentIndex;
                // After the bounds check, playBackType 1 sets the multi-path switch from isOpen
                // and type 3 selects routeId as the main path; any other type is only logged.
                if (fifteeIndex < 0 || taskPlayback.multiPathsPlayBacks.size() <= fifteeIndex) {
                    break;
                }
                MultiPathsPlayBack playBackData = taskPlayback.multiPathsPlayBacks.get(playBackIntent.intentIndex);
                if (playBackData.playBackType == 1) {
                    getPlaybackConsumer().setMultiPathsNaviMode2(playBackData.isOpen);
                } else if (playBackData.playBackType == 3) {
                    getPlaybackConsumer().selectMainPathId(playBackData.routeId);

                }
                LogUtils.logInfo(TAG, logStr + "-" + "事件下发完成");
                break;
            case 0:
                int tenIndex1 = playBackIntent.intentIndex;
                // Unlike codes 12 and 20, this case picks the route record by intentIndex and
                // makes it currentNaviPath before passing its options to setPathData.
                this.currentNaviPath = taskPlayback.naviPathPlaybacks.get(tenIndex1);
                getPlaybackConsumer().setPathData(currentNaviPath.naviRouteOptions, currentNaviPath);
                LogUtils.logInfo(TAG, logStr + "-" + "事件下发完成"
                        + " selectedId : " + currentNaviPath.selectedId);
                break;
            default:
                // Unknown codes are logged as unparseable and skipped, so the stream keeps going.
                LogUtils.logInfo(TAG, logStr + "-无法解析");
                break;
        }
    }

    IPlaybackConsumer getPlaybackConsumer() {
        // Looked up on every call rather than cached, so it always gives the navigator's current
        // playback consumer.
        return Navigator.getInstance().getPlayback().getConsumer();
    }

    public PlaybackIntentManager getIntentManager() {
        // Null until the first load2, and each load2 replaces it.
        return intentManager;
    }

    /**
     * 将回溯marker 加载进地图中
     */
    public void drawMarkers() {
        // Needs a loaded task, a bound view, its map view and its map. If any of them is missing
        // the method returns without clearing the markers already drawn.
        if (taskPlayback == null) {
            return;
        }
        NaviView naviView = this.naviView;
        if (naviView == null) {
            return;
        }
        AbstractMapView mapView = naviView.getMapView();
        if (mapView == null) {
            return;
        }
        // map is refreshed from the bound view here, and every draw method below reads this field,
        // so they must run after it.
        map = mapView.getMap();
        if (map == null) {
            return;
        }

        // Old markers are removed first so that repeated calls do not stack duplicates.
        clearMarkers();

        Context context = naviView.getContext();

        LogUtils.logInfo(TAG, "drawMarker() called");

        drawIssueMarkers(context);
        drawRLinkMarkers(context);
        drawOverviewMarkers(context);
        drawNaviPathMarkers(context);
        drawPlayNaviManualMarkers(context);
        drawWayPointMarkers(context);
        drawTrafficMarkers(context);
        drawTrackPolyline();
        // The TTS, TBT and parallel-route drawers take no context and inflate their marker views
        // from naviView's context.
        drawTtsMarkers();
        drawTbtMarkers();
        drawParallelRouteMarkers();
        drawMultiPathMarkers(context);
        drawDarkModeMarkers(context);
        // The click listener is set last, once the TBT markers it inspects exist.
        setMarkerClickListener();
    }

    private void drawRLinkMarkers(Context context) {
        if (taskPlayback == null || map == null) {
            return;
        }
        ArrayList<RLinkPlayback> rLinkPlaybacks = taskPlayback.getrLinkPlaybacks();
        // With no RLink records the method returns before touching rLinkMarkers, so markers from
        // an earlier draw stay until clearMarkers removes them.
        if (rLinkPlaybacks == null || rLinkPlaybacks.isEmpty()) {
            return;
        }
        // Removes and destroys the previous markers itself, which matters when this runs without
        // clearMarkers first; through drawMarkers the list is already empty.
        for (Marker item : rLinkMarkers) {
            if (item != null) {
                item.remove();
                item.destroy();
            }
        }
        rLinkMarkers.clear();
        // 批量创建marker
        List<MarkerOptions> allMarkerOptions = new ArrayList<>();
        for (int i = 0; i < rLinkPlaybacks.size(); i++) {
            RLinkPlayback playback = rLinkPlaybacks.get(i);
            String logStr = "第" + (i + 1) + "次RLink：";
            // When the recorded response has a status other than 0, the status and message are
            // appended to the label, so the outcome shows on the map.
            String rLinkStr = checkResponse2(logStr, playback.rLinkBase64Str);
            // Records whose pointIndex has no track point yield null options and are left out, so
            // there can be fewer markers than records.
            MarkerOptions markerOptions = createMarkerOptionsAt(context, rLinkStr, Constants.rlinkVisible, playback.pointIndex);
            if (markerOptions != null) {
                allMarkerOptions.add(markerOptions);
            }
        }
        // Adds all markers in one batch call and keeps the returned markers for later removal.
        List<Marker> markerList = map.addMarkers(allMarkerOptions);
        if (markerList != null && !markerList.isEmpty()) {
            rLinkMarkers.addAll(markerList);
        }
    }

    /**
     * 检查返回数据的status，不为0时在提示后追加status和message
     */
    private String checkResponse2(String logStr, String responseStr) {
        // status starts at -1, so a response without a status key is reported as status:-1. For
        // example, the label 第1次RLink： with {"status":3,"message":"busy"} becomes
        // 第1次RLink：status:3:busy, while status 0 leaves the label unchanged.
        int status = -1;
        try {
            JSONObject responseJsonObject = new JSONObject(responseStr);
            if (responseJsonObject.has(STATUS_KEY)) {
                status = responseJsonObject.getInt(STATUS_KEY);
            }

            if (status != 0) {
                logStr = logStr + "status:" + status;
                if (responseJsonObject.has(MESSAGE_KEY)) {
                    logStr = logStr + ":" + responseJsonObject.getString(MESSAGE_KEY);
                }
            }
        } catch (Exception e) {
            // Text that is not a JSON object, or a status that is not a number, is logged, and the
            // label comes back with whatever had been appended before the failure.
            LogUtils.logFormatted(TAG, "checkResponse() called with: hint = ["
                    + logStr + "], responseStr = ["
                    + responseStr + "]", e);
        }
        return logStr;
    }

    private void drawTrackPolyline() {
        // The old polyline is removed before the checks, so a task with too few points ends up
        // with no track line.
        if (trackPolyline != null) {
            trackPolyline.remove();
        }
        if (taskPlayback == null) {
            ToastUtil.toast2(BaseFloatingWindowController.getCurrentActivity(), "debug-回溯任务为空！");
            LogUtils.logErrorToFile(TAG, "drawTrackPolyline return:  回溯任务currentTaskPlayback为空！");
            return;
        }
        // A line needs at least two points. A null or shorter list shows a debug toast on the
        // current activity and logs to file.
        if (taskPlayback.getLocationPlaybacks() == null
                || taskPlayback.getLocationPlaybacks().size() < 2) {
            ToastUtil.toast2(BaseFloatingWindowController.getCurrentActivity(), "debug-回溯任务轨迹点为空！");
            LogUtils.logErrorToFile(TAG, "drawTrackPolyline return:  回溯任务轨迹点为空！");
            return;
        }
        if (map == null) {
            return;
        }
        // Width is 20 dp converted to pixels, so the line has the same size on screens of
        // different density.
        float width = PhoneUtils.dp2px(20f);
        ArrayList<LatLng> points = new ArrayList<>();
        // Points follow the recorded order, so the line traces the track from its first point to
        // its last.
        for (LocationPlayback locationPlayback : taskPlayback.getLocationPlaybacks()) {
            points.add(new LatLng(locationPlayback.latitude, locationPlayback.longitude));
        }
        // If adding the line fails, the failure is logged and trackPolyline keeps its earlier
        // value.
        try {
            // 创建轨迹回溯线
            this.trackPolyline = map.addPolyline(new PolylineOptions()
                    .addAll(points)
                    .width(width)
                    .zIndex(UiConstants.MarkerIndex.indexBaseStep)
                    .visible(Constants.polylineVisible)
                    .pattern(new PolylineOptions.SingleColorPattern()
                            .borderColor(0x839C27B0)));
        } catch (Exception e) {
            LogUtils.logFormatted(TAG, "drawTrackPolyline() called", e);
        }
    }

    public int getLocationCount() {
        // Returns 0 when no task or no track list is loaded.
        if (this.taskPlayback != null && this.taskPlayback.locationPlaybacks != null) {
            return this.taskPlayback.locationPlaybacks.size();
        }
        return 0;
    }

    public void addProgressListener(IPlaybackProgress progressListener) {
        // The list accepts duplicates, so a listener added twice is called twice per intent, and
        // each removeProgressListener call takes out one copy.
        if (progressListeners != null && progressListener != null) {
            progressListeners.add(progressListener);
        }
    }

    public void removeProgressListener(IPlaybackProgress progressListener) {
        if (progressListeners != null && progressListener != null) {
            progressListeners.remove(progressListener);
        }
    }

    private void drawOverviewMarkers(Context context) {
        if (taskPlayback == null || map == null) {
            return;
        }
        ArrayList<OverviewPlayback> overviewPlaybacks = taskPlayback.getOverviewPlaybacks();
        if (overviewPlaybacks == null || overviewPlaybacks.isEmpty()) return;
        for (Marker item : overviewMarkers) {
            if (item != null) {
                item.remove();
                item.destroy();
            }
        }
        overviewMarkers.clear();
        List<MarkerOptions> allMarkerOptions = new ArrayList<>();
        for (int i = 0; i < overviewPlaybacks.size(); i++) {
            OverviewPlayback item = overviewPlaybacks.get(i);
            // The label follows each record's overview flag: true gives 进入全览, false gives 解除全览.
            String tipStr = item.overview ? "进入全览" : "解除全览";
            MarkerOptions markerOptions = createMarkerOptionsAt(context, tipStr, Constants.overviewVisible, item.pointIndex);
            if (markerOptions != null) {
                allMarkerOptions.add(markerOptions);
            }
        }
        List<Marker> markerList = map.addMarkers(allMarkerOptions);
        if (markerList != null && !markerList.isEmpty()) {
            overviewMarkers.addAll(markerList);
        }
    }

    private void drawIssueMarkers(Context context) {
        if (taskPlayback == null || map == null) {
            return;
        }
        ArrayList<IssueReportPlayback> issueReportPlaybacks = taskPlayback.getIssueReportPlaybacks();
        if (issueReportPlaybacks == null || issueReportPlaybacks.isEmpty()) {
            return;
        }
        for (Marker item : issueMarkers) {
            if (item != null) {
                item.remove();
                item.destroy();
            }
        }
        issueMarkers.clear();
        List<MarkerOptions> allMarkerOptions = new ArrayList<>();
        for (int i = 0; i < issueReportPlaybacks.size(); i++) {
            IssueReportPlayback playback = issueReportPlaybacks.get(i);
            LocationPlayback location = playback.issuesLocation;
            if (location == null) {// 没有出问题点位时，取对应的轨迹点作为出问题点位
                location = ListUtils.getListElement(taskPlayback.getLocationPlaybacks(), playback.pointIndex);
            }
            if (location != null) {
                LatLng latLng = location.getLatLng();
                // Records are numbered by their list position, so a skipped record still uses up
                // its number in the labels.
                String tipStr = "第" + (i + 1) + "个问题：" + latLng.toString();
                // Issue markers are placed by coordinates rather than by track index, because the
                // position may come from the record itself.
                MarkerOptions markerOptions = buildMarkerOptions(context, tipStr, Constants.issueVisible, latLng);
                if (markerOptions != null) {
                    allMarkerOptions.add(markerOptions);
                }
                LogUtils.logInfo(TAG, "⚠drawIssuesMarker：" + latLng);
            }
        }
        List<Marker> markerList = map.addMarkers(allMarkerOptions);
        if (markerList != null && !markerList.isEmpty()) {
            issueMarkers.addAll(markerList);
        }
    }

    public void drawNaviPathMarkers(Context context) {
        if (taskPlayback == null || map == null) {
            return;
        }
        ArrayList<NaviPathPlayback> naviPathPlaybacks = taskPlayback.getNaviPathPlaybacks();
        if (naviPathPlaybacks == null || naviPathPlaybacks.isEmpty()) {
            return;
        }
        for (Marker item : naviPathMarkers) {
            if (item != null) {
                item.remove();
                item.destroy();
            }
        }
        naviPathMarkers.clear();
        List<MarkerOptions> allMarkerOptions = new ArrayList<>();
        for (int i = 0; i < naviPathPlaybacks.size(); i++) {
            NaviPathPlayback playback = naviPathPlaybacks.get(i);
            // number is always 1, so the labels count routes from 1.
            int number = 1;
            String item = "第" + (i + number) + "次算路: ";
            // 数据为空即算路失败
            if (TextUtils.isEmpty(playback.naviPathBase64Str)) {
                item = item + " 失败! ";
            } else {
                // A non-empty stored response is checked, and a non-zero status with its message
                // is appended to the label.
                item = checkResponse2(item, playback.naviPathBase64Str);
            }
            // Records that carry way points also list the names that getWayPointName builds.
            if (playback.wayPoints != null) {
                item = item + " 本地算路途经点有：" + playback.getWayPointName();
            }
            MarkerOptions markerOptions = createMarkerOptionsAt(context, item,
                    Constants.playNaviPathVisible, playback.pointIndex);
            if (markerOptions != null) {
                allMarkerOptions.add(markerOptions);
            }
        }
        List<Marker> markerList = map.addMarkers(allMarkerOptions);
        if (markerList != null && !markerList.isEmpty()) {
            naviPathMarkers.addAll(markerList);
        }
    }

    /**
     * The marker is placed on the last track point; a task without track points gets none.
     */
    private void drawFinishMarker() {
        if (taskPlayback == null || ListUtils.isListEmpty(taskPlayback.getLocationPlaybacks())) {
            return;
        }
        if (map == null) {
            return;
        }
        LatLng latLng = ListUtils.getListElement(taskPlayback.getLocationPlaybacks(),
                taskPlayback.getLocationPlaybacks().size() - 1).getLatLng();
        // Built inline rather than through buildMarkerOptions, and no visibility flag is set on
        // it.
        MarkerOptions options = new MarkerOptions();
        View view = View.inflate(naviView.getContext(), R.layout.mtnv_layout_bitmap_marker, null);
        TextView textView = (TextView) view.findViewById(R.id.mtnv_tv_marker_text);
        String item = "回溯任务结束";
        textView.setText(item);
        options.icon(BitmapDescriptorFactory.fromView(view));
        options.title(item);
        options.position(latLng);
        options.zIndex(UiConstants.MarkerIndex.indexBaseStep);
        // The returned marker is kept so that play and clearMarkers can remove it.
        finishMarker = map.addMarker(options);
    }

    private void drawPlayNaviManualMarkers(Context context) {
        if (taskPlayback == null || map == null) {
            return;
        }
        ArrayList<PlayNaviManualPlayback> playNaviManualPlaybacks = taskPlayback.getPlayNaviManualPlaybacks();
        if (playNaviManualPlaybacks == null || playNaviManualPlaybacks.isEmpty()) {
            return;
        }
        for (Marker item : playNaviManualMarkers) {
            if (item != null) {
                item.remove();
                item.destroy();
            }
        }
        playNaviManualMarkers.clear();
        List<MarkerOptions> allMarkerOptions = new ArrayList<>();
        for (int i = 0; i < playNaviManualPlaybacks.size(); i++) {
            PlayNaviManualPlayback playback = playNaviManualPlaybacks.get(i);
            // The track point is looked up here and again inside createMarkerOptionsAt; a record
            // without one is skipped.
            LocationPlayback location = ListUtils.getListElement(taskPlayback.getLocationPlaybacks(),
                    playback.pointIndex);
            if (location != null) {
                MarkerOptions markerOptions = createMarkerOptionsAt(context, "点击语音播报",
                        Constants.playNaviManualVisible, playback.pointIndex);
                if (markerOptions != null) {
                    allMarkerOptions.add(markerOptions);
                }
            }
        }

        List<Marker> markerList = map.addMarkers(allMarkerOptions);
        if (markerList != null && !markerList.isEmpty()) {
            playNaviManualMarkers.addAll(markerList);
        }
    }

    public void drawWayPointMarkers(Context context) {
        if (taskPlayback == null || map == null) {
            return;
        }
        ArrayList<WayPointPlayback> wayPointPlaybacks = taskPlayback.getWayPointPlaybacks();
        if (wayPointPlaybacks == null || wayPointPlaybacks.isEmpty()) {
            return;
        }
        for (Marker item : wayPointMarkers) {
            if (item != null) {
                item.remove();
                item.destroy();
            }
        }
        wayPointMarkers.clear();
        List<MarkerOptions> allMarkerOptions = new ArrayList<>();
        for (int i = 0; i < wayPointPlaybacks.size(); i++) {
            WayPointPlayback item = wayPointPlaybacks.get(i);
            String itemName = "第" + (i + 1) + "次变动途经点：";
            // Types 1, 2 and 3 add 到达, 删除 or 追加; any other type adds nothing before the way-point
            // name.
            if (item.type == 1) {
                itemName = itemName + " 到达";
            } else if (item.type == 2) {
                itemName = itemName + " 删除";
            } else if (item.type == 3) {
                itemName = itemName + " 追加";
            }
            itemName = itemName + item.wayPointName;

            MarkerOptions markerOptions = createMarkerOptionsAt(context, itemName,
                    Constants.playNaviWaypointVisible, item.pointIndex);
            if (markerOptions != null) {
                allMarkerOptions.add(markerOptions);
            }
        }
        List<Marker> markerList = map.addMarkers(allMarkerOptions);
        if (markerList != null && !markerList.isEmpty()) {
            wayPointMarkers.addAll(markerList);
        }
    }

    private void drawParallelRouteMarkers() {
        if (taskPlayback == null || map == null) {
            return;
        }
        ArrayList<ParallelRoutePlayback> parallelRoutePlaybacks = taskPlayback.getParallelRoutePlaybacks();
        if (parallelRoutePlaybacks == null || parallelRoutePlaybacks.isEmpty()) {
            return;
        }
        for (Marker item : parallelRouteMarkers) {
            if (item != null) {
                item.remove();
                item.destroy();
            }
        }
        parallelRouteMarkers.clear();
        List<MarkerOptions> allMarkerOptions = new ArrayList<>();
        for (int i = 0; i < parallelRoutePlaybacks.size(); i++) {
            ParallelRoutePlayback playback = parallelRoutePlaybacks.get(i);
            // Built inline from naviView's context rather than through buildMarkerOptions.
            // parallelType 1 is labelled 主辅路切换 and every other value 高架切换, and visibility follows
            // Constants.parallelVisible.
            LocationPlayback location = ListUtils.getListElement(taskPlayback.getLocationPlaybacks(), playback.pointIndex);
            if (location != null) {
                LatLng latLng = location.getLatLng();
                MarkerOptions options = new MarkerOptions();
                View view = View.inflate(naviView.getContext(), R.layout.mtnv_layout_bitmap_marker, null);
                TextView textView = (TextView) view.findViewById(R.id.mtnv_tv_marker_text);
                String tipStr = "";
                if (playback.parallelType == 1) {
                    tipStr = "主辅路切换";

                } else {
                    tipStr = "高架切换";
                }
                textView.setText(tipStr);
                options.icon(BitmapDescriptorFactory.fromView(view));
                options.title(tipStr);
                options.position(latLng);
                options.zIndex(UiConstants.MarkerIndex.indexBaseStep);

                options.visible(Constants.parallelVisible);
                allMarkerOptions.add(options);
            }
        }
        List<Marker> markerList = map.addMarkers(allMarkerOptions);
        if (markerList != null && !markerList.isEmpty()) {
            parallelRouteMarkers.addAll(markerList);
        }
    }

    /**
     * 绘制TTS点
     */
    private void drawTtsMarkers() {
        if (taskPlayback == null || map == null) {
            return;
        }

        // extraMsg is read without a null check, so a task drawn here must carry it.
        ArrayList<TTSMsgExtra> ttsMsgExtras = taskPlayback.extraMsg.ttsMsgExtras;
        if (ttsMsgExtras == null || ttsMsgExtras.isEmpty()) {
            return;
        }

        for (Marker item : ttsMarkers) {
            if (item != null) {
                item.remove();
                item.destroy();
            }
        }
        ttsMarkers.clear();

        List<MarkerOptions> allMarkerOptions = new ArrayList<>();
        // Each marker stands at the coordinates stored in its message and carries the message as
        // its tag.
        for (TTSMsgExtra msgExtra : taskPlayback.extraMsg.ttsMsgExtras) {
            LatLng latLng = new LatLng(msgExtra.lat, msgExtra.lng);
            MarkerOptions options = new MarkerOptions();
            View view = View.inflate(naviView.getContext(), R.layout.mtnv_layout_bitmap_marker, null);
            TextView textView = (TextView) view.findViewById(R.id.mtnv_tv_marker_text);
            String tipStr = "TTS:" + msgExtra.msg;
            textView.setText(tipStr);
            options.icon(BitmapDescriptorFactory.fromView(view));
            options.title(tipStr);
            options.position(latLng);
            options.tag(msgExtra);
            options.zIndex(UiConstants.MarkerIndex.indexBaseStep);

            options.visible(Constants.ttsVisible);
            allMarkerOptions.add(options);
        }
        List<Marker> markerList = map.addMarkers(allMarkerOptions);
        if (markerList != null && !markerList.isEmpty()) {
            ttsMarkers.addAll(markerList);
        }
    }

    private void drawTbtMarkers() {
        if (taskPlayback == null || map == null) {
            return;
        }
        ArrayList<TbtMsgExtra> tbtMsgExtras = taskPlayback.extraMsg.tbtMsgExtras;
        if (tbtMsgExtras == null || tbtMsgExtras.isEmpty()) {
            return;
        }
        for (Marker item : tbtMarkers) {
            if (item != null) {
                item.remove();
                item.destroy();
            }
        }
        tbtMarkers.clear();

        List<MarkerOptions> allMarkerOptions = new ArrayList<>();
        for (TbtMsgExtra msgExtra : taskPlayback.extraMsg.tbtMsgExtras) {
            if (msgExtra.lat == 0
                    && taskPlayback.locationPlaybacks != null) { // 缺少经纬度时取对应的轨迹点
                LocationPlayback location = ListUtils.getListElement(taskPlayback.getLocationPlaybacks(),
                        msgExtra.index);
                if (location == null) {
                    continue;
                }
                // The fallback coordinates are written back into the message, so later redraws of
                // the same task use them directly.
                msgExtra.lat = location.latitude;
                msgExtra.lng = location.longitude;
            }
            LatLng latLng = new LatLng(msgExtra.lat, msgExtra.lng);
            MarkerOptions options = new MarkerOptions();
            View view = View.inflate(naviView.getContext(), R.layout.mtnv_layout_bitmap_marker, null);
            TextView textView = (TextView) view.findViewById(R.id.mtnv_tv_marker_text);
            String tipStr = msgExtra.msg;
            textView.setText(tipStr);
            options.icon(BitmapDescriptorFactory.fromView(view));
            options.title(tipStr);
            options.position(latLng);
            // The tag lets shouldHideMarker recognise TBT markers when they are clicked.
            options.tag(msgExtra);
            options.zIndex(UiConstants.MarkerIndex.indexBaseStep);
            // TBT markers are always created hidden, unlike the other kinds, whose visibility
            // comes from a Constants flag.
            options.visible(false);
            allMarkerOptions.add(options);
        }
        List<Marker> markerList = map.addMarkers(allMarkerOptions);
        if (markerList != null && !markerList.isEmpty()) {
            tbtMarkers.addAll(markerList);
        }
    }

    private void drawTrafficMarkers(Context context) {
        if (taskPlayback == null || map == null) {
            return;
        }
        ArrayList<TrafficPlayback> trafficPlaybacks = taskPlayback.getTrafficPlaybacks();
        if (trafficPlaybacks == null || trafficPlaybacks.isEmpty()) {
            return;
        }
        for (Marker item : trafficMarkers) {
            if (item != null) {
                item.remove();
                item.destroy();
            }
        }
        trafficMarkers.clear();
        List<MarkerOptions> allMarkerOptions = new ArrayList<>();
        for (int i = 0; i < trafficPlaybacks.size(); i++) {
            TrafficPlayback playback = trafficPlaybacks.get(i);
            String itemName = "第" + (i + 1) + "次更新路况";
            // The stored traffic response goes through checkResponse2, so a non-zero status and
            // its message are appended to 第N次更新路况.
            itemName = checkResponse2(itemName, playback.trafficDataBase64);
            MarkerOptions markerOptions = createMarkerOptionsAt(context, itemName,
                    Constants.roadConditionVisible, playback.pointIndex);
            if (markerOptions != null) {
                allMarkerOptions.add(markerOptions);
            }
        }
        List<Marker> markerList = map.addMarkers(allMarkerOptions);
        if (markerList != null && !markerList.isEmpty()) {
            trafficMarkers.addAll(markerList);
        }
    }

    private void drawMultiPathMarkers(Context context) {
        if (taskPlayback == null || map == null) {
            return;
        }
        ArrayList<MultiPathsPlayBack> multiPathsPlayBacks = taskPlayback.getMultiPathPlaybacks();
        if (multiPathsPlayBacks == null || multiPathsPlayBacks.isEmpty()) {
            return;
        }
        for (Marker item : multiPathMarkers) {
            if (item != null) {
                item.remove();
                item.destroy();
            }
        }
        multiPathMarkers.clear();
        List<MarkerOptions> allMarkerOptions = new ArrayList<>();
        for (int i = 0; i < multiPathsPlayBacks.size(); i++) {
            MultiPathsPlayBack playback = multiPathsPlayBacks.get(i);
            String itemName = "第" + (i + 1) + "次更新多备选路线";
            // Type 1 labels show the switch value and type 3 labels the selected route id; other
            // types keep the bare count label.
            if (playback.playBackType == 1) {
                itemName = itemName + "设置开关：" + playback.isOpen;
            } else if (playback.playBackType == 3) {
                itemName = itemName + "切换路线：" + playback.routeId;
            }
            MarkerOptions markerOptions = createMarkerOptionsAt(context, itemName,
                    Constants.multiPathVisible, playback.pointIndex);
            if (markerOptions != null) {
                allMarkerOptions.add(markerOptions);
            }
        }
        List<Marker> markerList = map.addMarkers(allMarkerOptions);
        if (markerList != null && !markerList.isEmpty()) {
            multiPathMarkers.addAll(markerList);
        }
    }

    private void drawDarkModeMarkers(Context context) {
        if (taskPlayback == null || map == null) {
            return;
        }
        ArrayList<DarkModePlayback> darkModePlaybacks = taskPlayback.getDarkModePlaybacks();
        if (darkModePlaybacks == null || darkModePlaybacks.isEmpty()) {
            return;
        }
        for (Marker item : darkModeMarkers) {
            if (item != null) {
                item.remove();
                item.destroy();
            }
        }
        darkModeMarkers.clear();
        List<MarkerOptions> allMarkerOptions = new ArrayList<>();
        for (int i = 0; i < darkModePlaybacks.size(); i++) {
            DarkModePlayback playback = darkModePlaybacks.get(i);
            // The label follows isDarkMode, the same flag that case 17 of handleIntent uses to
            // pick the night or day style.
            String itemName = playback.isDarkMode ? "进入夜间模式" : "退出夜间模式";
            MarkerOptions markerOptions = createMarkerOptionsAt(context, itemName,
                    Constants.darkModeVisible, playback.pointIndex);
            if (markerOptions != null) {
                allMarkerOptions.add(markerOptions);
            }
        }
        List<Marker> markerList = map.addMarkers(allMarkerOptions);
        if (markerList != null && !markerList.isEmpty()) {
            darkModeMarkers.addAll(markerList);
        }
    }

    private void updateCurrentLocationMarker(LocationPlayback locationPlayback) {

        if (taskPlayback == null || map == null) {
            return;
        }

        // The marker is created lazily at the first location and after that only moved, so one
        // marker follows the whole run. clearMarkers nulls the field, so the next location
        // recreates the marker.
        if (currentLocationMarker == null) {
            MarkerOptions options = new MarkerOptions();
            // Anchored at the horizontal centre near its lower edge, drawn above the location
            // layer, not clickable, upright, and allowed to overlap other markers.
            options.position(locationPlayback.getLatLng())
                    .anchor(0.5f, 0.87f)
                    .zIndex(UiConstants.MarkerIndex.zIndexLocation + 50000)
                    .clickable(false)
                    .flat(false)
                    .allowOverlap(true);
            currentLocationMarker = map.addMarker(options);
        } else {
            currentLocationMarker.setPosition(locationPlayback.getLatLng());
        }
    }


    private MarkerOptions createMarkerOptionsAt(Context context, String text, boolean debugMode,
                                                int index) {
        // Returns null when the track has no point at index, and callers use that to skip the
        // record; taskPlayback must already be loaded.
        LocationPlayback point = ListUtils.getListElement(taskPlayback.getLocationPlaybacks(), index);
        if (point == null) {
            return null;
        }
        return buildMarkerOptions(context, text, debugMode, point.getLatLng());
    }

    private MarkerOptions buildMarkerOptions(Context context, String text, boolean debugMode,
                                             LatLng latLng) {
        MarkerOptions options = new MarkerOptions();
        // Each call inflates a fresh view and renders it into a bitmap icon, so the label text is
        // fixed when the marker is created. debugMode only sets the initial visibility.
        View view = View.inflate(context, R.layout.mtnv_layout_bitmap_marker, null);
        TextView textView = (TextView) view.findViewById(R.id.mtnv_tv_marker_text);
        textView.setText(text);
        options.icon(BitmapDescriptorFactory.fromView(view));
        options.title(text);
        options.position(latLng);
        options.zIndex(UiConstants.MarkerIndex.indexBaseStep);
        options.visible(debugMode);
        return options;
    }

    private void setMarkerClickListener() {
        // Replaces any earlier click listener on the map; map is always set by the time
        // drawMarkers reaches this call.
        map.setOnMarkerClickListener(marker -> shouldHideMarker(marker));
    }

    private static boolean shouldHideMarker(Marker marker1) {
        // Only markers tagged with a TBT message are considered. The message index minus 10 is
        // passed to the intent manager, so index 25 checks hasIntentAt(15). Any other marker, or a
        // missing manager, gives false.
        if (marker1.getTag() != null && marker1.getTag() instanceof TbtMsgExtra) {
            TbtMsgExtra extra = (TbtMsgExtra) marker1.getTag();
            int tbtOrReRouteIndex = extra.index - 10;
            ReplayPlayback instance = ReplayPlayback.getInstance();
            if (instance.getIntentManager() != null) {
                return instance.getIntentManager().hasIntentAt(tbtOrReRouteIndex);
            }
        }
        return false;
    }

    public interface IPlaybackProgress {
        /**
         * Called once per intent with the manager's current range and the intent, on the thread
         * the stream emits on.
         */
        void onProgress(Long start, Long stop, PlayBackIntent playBackIntent);
    }


    private void notifyProgress(Long start, Long stop, PlayBackIntent playBackIntent) {
        // Listeners are called in the order they were added.
        ArrayList<IPlaybackProgress> tempList = progressListeners;
        if (progressListeners != null) {
            for (IPlaybackProgress listener : tempList) {
                listener.onProgress(start, stop, playBackIntent);
            }
        }
    }

    public void bindNaviView(NaviView naviView) {
        // Binding also routes overview changes from the consumer to this view, and it draws
        // markers at once if a task is loaded; otherwise the markers appear when play runs.
        this.naviView = naviView;
        getPlaybackConsumer().setOverviewListener(overviewListener);
        drawMarkers();
    }

    /**
     * Forwards the consumer's overview requests to the bound view; once release has nulled
     * naviView, the requests are dropped.
     */
    private final PlaybackConsumer.OnOverviewListener overviewListener = new PlaybackConsumer.OnOverviewListener() {
        @Override
        public void onOverview(boolean isOverview, int zoomLevel, int centerOffset) {
            if (naviView == null) {
                return;
            }
            if (isOverview) {
                naviView.enterOverview(true, zoomLevel, centerOffset);
            } else {
                naviView.exitOverview();
            }
        }
    };

    public void resume() {
        LogUtils.logInfo(TAG, "⚠️resume() called");
        // Like pause, this does nothing before load2; otherwise the call is forwarded to the
        // manager's resetProducer.
        if (intentManager == null) {
            return;
        }
        intentManager.resetProducer();
    }

    /**
     * Nothing is removed when there is no map or map.isDestroyed() is true. The lists and fields are
     * cleared even if a removal throws, so stale references are always dropped. ttsMarkers and
     * tbtMarkers are not touched here; their own draw methods remove them before redrawing.
     */
    public void clearMarkers() {
        if (map == null || map.isDestroyed()) {
            return;
        }
        try {
            if (currentLocationMarker != null) {
                currentLocationMarker.remove();
            }
            for (Marker item : issueMarkers) {
                item.remove();
            }
            for (Marker item : rLinkMarkers) {
                item.remove();
            }
            for (Marker item : overviewMarkers) {
                item.remove();
            }
            for (Marker item : naviPathMarkers) {
                item.remove();
            }
            for (Marker item : playNaviManualMarkers) {
                item.remove();
            }
            for (Marker item : wayPointMarkers) {
                item.remove();
            }
            for (Marker item : parallelRouteMarkers) {
                item.remove();
            }
            for (Marker item : trafficMarkers) {
                item.remove();
            }
            for (Marker item : multiPathMarkers) {
                item.remove();
            }
            for (Marker item : darkModeMarkers) {
                item.remove();
            }
            if (trackPolyline != null) {
                trackPolyline.remove();
            }
            if (finishMarker != null) {
                finishMarker.remove();
            }

        } catch (Exception e) {
            LogUtils.logInfo(TAG, "clearMarker() called");
        }
        currentLocationMarker = null;
        issueMarkers.clear();
        rLinkMarkers.clear();
        overviewMarkers.clear();
        naviPathMarkers.clear();
        playNaviManualMarkers.clear();
        wayPointMarkers.clear();
        parallelRouteMarkers.clear();
        trafficMarkers.clear();
        multiPathMarkers.clear();
        darkModeMarkers.clear();
        trackPolyline = null;
        finishMarker = null;
    }

    /**
     * Full teardown: stops navigation, switches both tracking flags off, ends the stream, drops
     * the task and then releases the view. The intent manager is kept, so a later play subscribes
     * again, but handleIntent ignores every intent until load2 supplies a task.
     */
    public void stop3() {
        LogUtils.logInfo(TAG, "⚠️stop() called");
        try {
            Navigator.getInstance().stopNavigation();
        } catch (Exception e) {
            LogUtils.logFormatted(TAG, "stop() called", e);
        }
        PlaybackConstants.setTrackingEnabled(false);
        PlaybackConstants.setLegacyTrackingEnabled(false);
        disposePlay();
        taskPlayback = null;
        release();
    }

    public void release() {
        // clearMarkers must run while map is still set; nulling map first would make it return
        // without removing anything. The task and the intent manager stay loaded.
        clearMarkers();
        getPlaybackConsumer().setOverviewListener(null);
        naviView = null;
        map = null;
    }

    public boolean addTaskLoadListener(ITaskLoadListener listener) {
        if (listener != null) {
            return taskLoadListeners.add(listener);
        }
        return false;
    }

    public boolean removeTaskLoadListener(ITaskLoadListener listener) {
        // A null argument clears every listener and returns true.
        if (listener == null) {
            taskLoadListeners.clear();
            return true;
        }
        return taskLoadListeners.remove(listener);
    }

    public boolean load2(TaskPlayback taskPlayback) {
        // Navigation is stopped and any running stream disposed before a fresh intent manager
        // replaces the old one. The task is stored and handed to the consumer even when
        // loadPlayback reports failure, and load listeners are notified either way, but only a
        // successful load is reported. Markers are not redrawn here; that happens in bindNaviView
        // or play.
        LogUtils.logInfo(TAG, "⚠️load() called with: taskPlayback = [" + taskPlayback + "]");
        if (taskPlayback == null) {
            return false;
        }

        try {
            Navigator.getInstance().stopNavigation();
        } catch (Exception e) {
            LogUtils.logFormatted(TAG, "load() ", e);
        }

        boolean loadSucceed = false;
        disposePlay();
        intentManager = new PlaybackIntentManager();
        loadSucceed = intentManager.loadPlayback(taskPlayback);
        this.taskPlayback = taskPlayback;
        getPlaybackConsumer().setTaskPlayback(taskPlayback);

        // 上报raptor
        if (loadSucceed) {
            NaviRaptor.getInstance().reportWithParams("mt_navi_key_playback_load",
                    NaviRaptor.getInstance().getCommonParams(), "");
        }
        notifyTaskLoaded(taskPlayback);

        return loadSucceed;
    }

    private void notifyTaskLoaded(TaskPlayback taskPlayback) {
        // 通知外部任务已加载
        for (ITaskLoadListener listener : taskLoadListeners) {
            // Each listener receives the task on the thread that called load2.
            listener.onTaskLoaded(taskPlayback);
        }
    }

    public String getFormattedDuration() {
        if (taskPlayback == null) {
            return "还未加载任务";
        }

        CommonInfoPlayback indexInfo = taskPlayback.indexInfo;
        // delta is the navigation span in whole seconds, with milliseconds divided by 1000 and
        // truncated. A span of 3,725,000 ms gives 3725 s: seconds 5, minutes 62 mod 60 = 2, hours
        // 1, so the result is 01时02分05秒. Zero hours or minutes are left out, so 65 s gives 01分05秒,
        // and seconds always show two digits.
        long delta = ((indexInfo.stopNaviPlayback - indexInfo.startNaviPlayback)) / 1000;
        long seconds = delta % 60;
        String secondStr = seconds >= 10 ? String.valueOf(seconds) : "0" + seconds;

        long minutes = (delta / 60) % 60;
        String minuteStr = minutes >= 10 ? String.valueOf(minutes) : "0" + minutes;

        long hours = (delta / 60 / 60) % 60;
        String hourStr = hours >= 10 ? String.valueOf(hours) : "0" + hours;

        return (hours > 0 ? hourStr + "时" : "")
                + (minutes > 0 ? minuteStr + "分" : "")
                + secondStr + "秒";
    }

    public static void showFloatingWindow() {
        // Nothing happens without a current activity. The controller is initialised with the
        // application context, and the window is attached if needed before the info panel is
        // shown.
        Context lastActivity = BaseFloatingWindowController.getCurrentActivity();
        if (lastActivity != null) {
            Context applicationContext = lastActivity.getApplicationContext();
            FloatingWindowController controller = FloatingWindowController.getInstance();
            controller.init(applicationContext);
            if (controller.isAttached()) {
                controller.showInfoPanel();
            } else {
                controller.showWindow();
                controller.showInfoPanel();
            }
        }
    }


    /**
     * This getter and the ones below return the live fields, not copies. Callers see clearMarkers
     * empty the lists, and any change they make affects what clearMarkers removes.
     */
    public TaskPlayback getTaskPlayback() {
        return taskPlayback;
    }

    public Polyline getTrackPolyline() {
        // Null before the first successful draw and after clearMarkers.
        return trackPolyline;
    }

    public List<Marker> getIssueMarkers() {
        return issueMarkers;
    }

    public List<Marker> getRLinkMarkers() {
        return rLinkMarkers;
    }

    public List<Marker> getOverviewMarkers() {
        return overviewMarkers;
    }

    public List<Marker> getNaviPathMarkers() {
        return naviPathMarkers;
    }

    public List<Marker> getPlayNaviManualMarkers() {
        return playNaviManualMarkers;
    }

    public List<Marker> getWayPointMarkers() {
        return wayPointMarkers;
    }

    public List<Marker> getParallelRouteMarkers() {
        return parallelRouteMarkers;
    }

    public List<Marker> getTtsMarkers() {
        return ttsMarkers;
    }

    public List<Marker> getTbtMarkers() {
        return tbtMarkers;
    }

    public List<Marker> getTrafficMarkers() {
        return trafficMarkers;
    }

    public List<Marker> getMultiPathMarkers() {
        return multiPathMarkers;
    }

    public List<Marker> getDarkModeMarkers() {
        return darkModeMarkers;
    }
}
