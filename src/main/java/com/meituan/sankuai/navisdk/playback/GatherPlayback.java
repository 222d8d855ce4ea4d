/*
 * Records a navigation session as a replayable case. Engine and UI callbacks become small playback
 * records, which are kept in the in-memory TaskPlayback and also written one at a time as JSON
 * through PlaybackStorage's record manager, each kind with its own type code. Route-calculation
 * results wait in calcRouteDataHolder until onStartNavigation2 builds the TaskPlayback, writes the
 * common-info and title records and opens a case through startCaseRecord. Asynchronous request and
 * result pairs (reroutes, traffic, traffic lights, R-link) are matched through queues or a single
 * pending field that the start callback fills and the result callback drains. Most on* callbacks
 * return at once when PlaybackConstants reports playback not ready or tracking enabled, and they
 * report any exception to LoganGatherInfoReporter instead of throwing. onStopNavigation closes the
 * case, decides whether to upload it, and clears old cases once a day at most.
 */
package com.meituan.sankuai.navisdk.playback;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.meituan.sankuai.map.navi.naviengine.model.NetworkResult;
import com.meituan.sankuai.map.navi.naviengine.model.PathInfo;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigatorInternal;
import com.meituan.sankuai.navisdk.api.inside.model.NaviError;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteNode;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteOptions;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.playback.data.CommonInfoPlayback;
import com.meituan.sankuai.navisdk.playback.data.DarkModePlayback;
import com.meituan.sankuai.navisdk.playback.data.GatherCalcRouteDataHolder;
import com.meituan.sankuai.navisdk.playback.data.IssueReportPlayback;
import com.meituan.sankuai.navisdk.playback.data.LatLngPlayback;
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
import com.meituan.sankuai.navisdk.playback.data.TitlePlayback;
import com.meituan.sankuai.navisdk.playback.data.TrafficLightPlayback;
import com.meituan.sankuai.navisdk.playback.data.TrafficPlayback;
import com.meituan.sankuai.navisdk.playback.data.WayPointPlayback;
import com.meituan.sankuai.navisdk.playback.upload.PlaybackUploadUtils;
import com.meituan.sankuai.navisdk.playback.upload.screenshot.PicPostFactory;
import com.meituan.sankuai.navisdk.playback.upload.screenshot.ScreenShotUtils;
import com.meituan.sankuai.navisdk.playback.upload.screenshot.TokenItem;
import com.meituan.sankuai.navisdk.playback.utils.BaseRecordCaseExtraInfo;
import com.meituan.sankuai.navisdk.playback.utils.DataConverterUtils;
import com.meituan.sankuai.navisdk.record.BaseRecordManager;
import com.meituan.sankuai.navisdk.record.LoganGatherInfoReporter;
import com.meituan.sankuai.navisdk.s3.S3UploadHelper;
import com.meituan.sankuai.navisdk.setting.SettingStorage;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.multipart.PicItem;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.CallbackProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.RetrofitProxy;
import com.meituan.sankuai.navisdk.storage.BaseStorage;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;
import com.meituan.sankuai.navisdk.utils.ConvertUtils;
import com.meituan.sankuai.navisdk.utils.DeviceInfoUtil;
import com.meituan.sankuai.navisdk.utils.GsonUtil;
import com.sankuai.andytools.LogUtils;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.MapUtils;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class GatherPlayback {
    /**
     * Stamped into each task's index info and into each case's extra info, so readers can tell
     * which layout of the playback data a case uses.
     */
    public static final int PLAYBACK_VERSION = 8;
    private static final String TAG = "GatherPlayback";

    /**
     * Volatile so that the double-checked locking in getInstance never hands a half-built instance
     * to another thread.
     */
    private static volatile GatherPlayback instance;
    private final Gson gson = new Gson();
    protected Context context;
    /**
     * Holds what the initial route calculation produced before a task exists. onCalcRouteStart and
     * onSetRouteResult replace it, while the success, failure, selection and reroute-start
     * callbacks write into the current object. Those callbacks therefore expect one of the two
     * replacing callbacks to have run first.
     */
    volatile GatherCalcRouteDataHolder calcRouteDataHolder;
    volatile CommonInfoPlayback commonInfoPlayback;
    volatile TitlePlayback titlePlayback;
    volatile TTSMsgExtra ttsMsgExtra;
    /**
     * The route record of the running task. onStartNavigation2 fills it from the holder, a route
     * selection after a reroute replaces it, and endTask clears it.
     */
    volatile NaviPathPlayback naviPathPlayback;
    /**
     * Pending reroute starts. A result is matched to its start by request id, not by queue order,
     * so starts can be answered out of order.
     */
    Queue<NaviPathPlayback> reCalcStartQueue = new LinkedList<>();
    /**
     * Reroute results waiting for a route selection. The selection callbacks poll it in FIFO order
     * and fall back to calcRouteDataHolder when it is empty.
     */
    Queue<NaviPathPlayback> reCalcBackQueue = new LinkedList<>();
    /**
     * Pending traffic updates in FIFO order: onUpdateTrafficStart adds to it, and each success or
     * failure callback takes the oldest entry.
     */
    Queue<TrafficPlayback> trafficQueue = new LinkedList<>();
    /**
     * Same FIFO pairing as trafficQueue, here for traffic-light countdown updates.
     */
    Queue<TrafficLightPlayback> trafficLightQueue = new LinkedList<>();
    /**
     * Non-null from onStartNavigation2 until endTask clears it. Most event callbacks drop their
     * event while it is null.
     */
    volatile TaskPlayback taskPlayback;
    /**
     * The single outstanding R-link request. A new onRLinkRequest replaces any request that has
     * not yet been answered, and a success or failure clears it after recording.
     */
    private RLinkPlayback rLinkPlayback;
    /**
     * The currently open case. It is null between endCaseInfo and the next startRecord, and
     * onStopNavigation reads its caseId before closing it.
     */
    private BaseRecordCaseExtraInfo caseExtraInfo;

    private GatherPlayback() {
    }

    /**
     * Returns the oldest waiting reroute result, or null when the queue is empty or the poll
     * fails.
     */
    private NaviPathPlayback pollReCalcRouteBack() {
        try {
            LogUtils.logInfo(TAG, "⚠️pollReCalcRouteBack() called 偏航选路");
            return reCalcBackQueue.poll();
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
        return null;
    }

    /**
     * Walks the queue linearly and removes only the first entry whose request id equals the given
     * one; entries that do not match stay queued. Returns null and logs when nothing matches. Each
     * queued entry must carry non-null naviRouteOptions, because the comparison dereferences it.
     */
    private NaviPathPlayback pollReCalcRouteStart(NaviRouteOptions naviRouteOptions) {
        Iterator<NaviPathPlayback> it = reCalcStartQueue.iterator();
        while (it.hasNext()) {
            NaviPathPlayback naviPathPlayback = it.next();
            if (naviPathPlayback.naviRouteOptions.getReqId() == naviRouteOptions.getReqId()) {
                LogUtils.logInfo(TAG, "⚠️pollReCalcRouteStart() called 匹配成功 重新算路成功，取出开始偏航的数据 reqid: " + naviRouteOptions.getReqId());
                it.remove();
                return naviPathPlayback;
            }
        }
        LogUtils.logInfo(TAG, "⚠️pollReCalcRouteStart() called 未找到匹配的重新算路开始数据 reqid: " + naviRouteOptions.getReqId());
        return null;
    }

    /**
     * Takes the oldest pending traffic-light start. The success callback uses it as is, while the
     * failure callback also compares request ids after this entry has already been removed.
     */
    private TrafficLightPlayback pollTrafficLight() {
        try {
            LogUtils.logInfo(TAG, "⚠pollTrafficLightStart() called 更新红绿灯读秒成功，取出开始更新红绿灯读秒的数据");
            return trafficLightQueue.poll();
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
        return null;
    }

    /**
     * Takes the oldest pending traffic start, with the same pairing rules as pollTrafficLight.
     */
    private TrafficPlayback pollTraffic() {
        try {
            LogUtils.logInfo(TAG, "⚠pollTrafficStart() called 更新路况成功，取出开始更新路况的数据");
            return trafficQueue.poll();
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
        return null;
    }

    /**
     * Returns its argument once queued. A null argument fails inside the log's toJson call, is
     * reported, and makes the method return null without queueing anything.
     */
    private NaviPathPlayback putReCalcRouteBack(NaviPathPlayback naviPathPlayback) {
        try {
            LogUtils.logInfo(TAG, "⚠️putReCalcRouteBack() called with: 重新算路成功，等待选路 "
                    + "naviPathPlayback = [" + naviPathPlayback.toJson() + "]");
            reCalcBackQueue.add(naviPathPlayback);
            return naviPathPlayback;
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
        return null;
    }

    /**
     * Queues a reroute start for pollReCalcRouteStart to match later by request id. As in
     * putReCalcRouteBack, a null argument is reported and not queued.
     */
    private NaviPathPlayback putReCalcRouteStart(NaviPathPlayback naviPathPlayback) {
        try {
            LogUtils.logInfo(TAG, "⚠️putReCalcRouteStart() called with: 开始触发偏航 "
                    + "naviPathPlayback = [" + naviPathPlayback.toJson() + "]");
            reCalcStartQueue.add(naviPathPlayback);
            return naviPathPlayback;
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
        return null;
    }

    /**
     * Here the argument is concatenated into the log rather than converted with toJson, so even a
     * null argument reaches the queue.
     */
    private TrafficLightPlayback putTrafficLightStart(TrafficLightPlayback trafficLightPlayback) {
        try {
            LogUtils.logInfo(TAG, "⚠putUpdateTrafficLightStart() called with: " +
                    "开始触发红绿灯读秒更新 trafficLightPlayback = [" + trafficLightPlayback + "]");
            trafficLightQueue.add(trafficLightPlayback);
            return trafficLightPlayback;
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
        return null;
    }

    /**
     * Queues a traffic start. A null argument is also queued, because only string concatenation
     * touches it before the add.
     */
    private TrafficPlayback putTrafficStart(TrafficPlayback trafficPlayback) {
        try {
            LogUtils.logInfo(TAG, "⚠putUpdateTrafficStart() called with: " +
                    "开始触发路况更新 trafficPlayback = [" + trafficPlayback + "]");
            trafficQueue.add(trafficPlayback);
            return trafficPlayback;
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
        return null;
    }

    /**
     * Ends the task only while playback is ready and tracking is off; otherwise the task stays
     * alive. Only taskPlayback and naviPathPlayback are cleared, while commonInfoPlayback,
     * titlePlayback, ttsMsgExtra, the queues and the open case keep their values.
     */
    private void endTask() {
        try {
            if (taskPlayback == null) {
                LogUtils.logInfo(TAG, "⚠️save() currentTaskPlayback is null,return");
                return;
            }
            LogUtils.logInfo(TAG, "⚠️save() start called");
            if (!PlaybackConstants.isPlaybackReady()) {
                return;
            }
            if (PlaybackConstants.isTrackingEnabled()) {
                return;
            }
            taskPlayback = null;
            LoganProxy.w("Shadow-MtNavi-GatherPlayback save() called currentTaskPlayback = null", 3);
            naviPathPlayback = null;
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
    }

    @Nullable
    public static GatherPlayback getInstance(Context context) {
        if (instance == null) {
            synchronized (GatherPlayback.class) {
                if (instance == null) {
                    instance = new GatherPlayback();
                }
            }
        }
        if (context != null) {
            instance.init(context);
        }
        return instance;
    }

    /**
     * Builds the screenshot directory from the record manager's playback type directory, a fixed
     * prefix, the task start time, the debugger UUID and the task's session id. On any failure,
     * for example when no task exists, it reports the error and returns an empty string.
     */
    private String getCasePath() {
        try {
            String UUID = Navigator.getInstance().getDebugger().getUUID();
            String sessionId = taskPlayback.getSessionId();
            BaseRecordManager recordManager = PlaybackStorage.getInstance(context).getRecordManager().getRecordManager();
            String casePath = recordManager.getTypeDir(true, "playback") + File.separator + "回溯任务-" + formatStartTime() + "-" + UUID + "-" + sessionId;
            return casePath;
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
        return "";
    }

    /**
     * 更新回溯任务停止时间
     */
    private void endCaseInfo() {
        // Stamps the end time on the open case, writes its extra info again under the case's own
        // type, and clears it so that the next startCaseRecord opens a fresh case. Does nothing
        // when no case is open.
        if (caseExtraInfo != null) {
            caseExtraInfo.naviCaseEndTime = System.currentTimeMillis();
            PlaybackStorage.getInstance(context).getRecordManager().recordCase(caseExtraInfo.toJson(), caseExtraInfo.type);
            caseExtraInfo = null;
        }
    }

    /**
     * Formats the task's start time with the date-time pattern, or returns an empty string when
     * there is no task.
     */
    private String formatStartTime() {
        if (taskPlayback == null) {
            return "";
        }
        return PlaybackStorage.DATE_TIME_FORMAT.format(taskPlayback.indexInfo.startNaviPlayback);
    }

    /**
     * Returns an empty string while the stop time is still 0, which means onStopNavigation has not
     * stamped it yet.
     */
    private String formatStopTime() {
        if (taskPlayback == null || taskPlayback.indexInfo.stopNaviPlayback == 0) {
            return "";
        }
        return PlaybackStorage.TIME_FORMAT.format(taskPlayback.indexInfo.stopNaviPlayback);
    }

    /**
     * Reports an empty queue when the check itself fails, so the selection callbacks then take the
     * calcRouteDataHolder branch.
     */
    private boolean isReCalcBackQueueEmpty() {
        try {
            return reCalcBackQueue.isEmpty();
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
        return true;
    }

    /**
     * Captures a screenshot for an issue report and records it. The task reference is captured
     * once, so the asynchronous callbacks add the issue to that same task even if endTask clears
     * the field in the meantime.
     */
    public void onReportIssue(final MTMap naviController, final View naviPic) {
        try {
            LogUtils.logInfo(TAG, "⚠️onReportIssue() called");
            if (!PlaybackConstants.isPlaybackReady()) {
                return;
            }
            if (PlaybackConstants.isTrackingEnabled()) {
                return;
            }
            final Date date = new Date();
            String picShotName = "截图-" + PlaybackStorage.DATE_TIME_FORMAT.format(date);
            final IssueReportPlayback issuePlayback = new IssueReportPlayback();
            final TaskPlayback currentTaskPlayback = taskPlayback;
            if (currentTaskPlayback == null) {
                return;
            }
            issuePlayback.sessionId = currentTaskPlayback.indexInfo.sessionId;
            issuePlayback.reportTime = date.getTime();
            // pointIndex is the number of fixes recorded so far, and the last fix gives the issue
            // its location. With 12 fixes, pointIndex is 12 and the location is fix 11.
            issuePlayback.pointIndex = currentTaskPlayback.getLocationPlaybacks().size();
            if (issuePlayback.pointIndex > 0) {
                issuePlayback.issuesLocation = currentTaskPlayback.getLocationPlaybacks().get(currentTaskPlayback.getLocationPlaybacks().size() - 1);
            }
            String targetName = picShotName + ".png";
            // The issue record is only added and written in onSaved, so a screenshot that fails or
            // is never saved leaves no issue record at all.
            ScreenShotUtils.takeScreenShot(naviController, naviPic, getCasePath(), targetName, new ScreenShotUtils.IScreenShotBack() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                }

                @Override
                public void onFailure(String error) {
                    LogUtils.logInfo(TAG, "⚠onReportIssue() called fail : " + error);
                }

                @Override
                public void onError(Exception e) {

                }

                @Override
                public void onSaved(final String picShotDir, final File file) {
                    issuePlayback.screenShotPath = picShotDir;
                    currentTaskPlayback.addIssueReportPlaybacks(issuePlayback);
                    LogUtils.logInfo(TAG, "⚠onReportIssue() called success,picShot path : " + picShotDir);

                    // The token has expired, so it is marked invalid, a new one is requested, and
                    // it is cached in PicPostFactory's static fields before the upload. Every
                    // branch below ends by writing the issue record with type 5, whether or not
                    // the upload succeeds. The URL is present only when the upload response has a
                    // body with data.
                    if (System.currentTimeMillis() > PicPostFactory.tokenExpireTime) {
                        PicPostFactory.tokenValid = false;
                        RetrofitProxy.enqueue(PicPostFactory.requestToken(), new CallbackProxy<TokenItem>() {
                            @Override
                            public void onResponse(Call<TokenItem> call, Response<TokenItem> response) {
                                TokenItem item = response.body();
                                if (item != null) {
                                    PicPostFactory.tokenValid = true;
                                    // The expiry stored here is what the next report compares with
                                    // System.currentTimeMillis, so it is read as a millisecond
                                    // timestamp.
                                    PicPostFactory.tokenExpireTime = item.expireTime;
                                    PicPostFactory.token = item.token;
                                    RetrofitProxy.enqueue(PicPostFactory.uploadPic(item.token, item.expireTime, file), new CallbackProxy<PicItem>() {
                                        @Override
                                        public void onResponse(Call<PicItem> call, Response<PicItem> response) {
                                            PicItem picItem = response.body();
                                            if (picItem != null && picItem.data != null) {
                                                issuePlayback.screenShotUrl = picItem.data.originalLink;
                                            }
                                            PlaybackStorage.getInstance(context).getRecordManager().recordCase(issuePlayback.toJson(), 5);
                                        }

                                        @Override
                                        public void onFailure(Call<PicItem> call, Throwable t) {
                                            PlaybackStorage.getInstance(context).getRecordManager().recordCase(issuePlayback.toJson(), 5);
                                        }
                                    });

                                } else {
                                    // A response without a body leaves the token marked invalid.
                                    // Until it expires, later reports then skip the upload and
                                    // record without a URL.
                                    PicPostFactory.tokenValid = false;
                                    PlaybackStorage.getInstance(context).getRecordManager().recordCase(issuePlayback.toJson(), 5);
                                }
                            }

                            @Override
                            public void onFailure(Call<TokenItem> call, Throwable t) {
                                PicPostFactory.tokenValid = false;
                                PlaybackStorage.getInstance(context).getRecordManager().recordCase(issuePlayback.toJson(), 5);
                            }
                        });
                    } else {
                        // The cached token has not expired. It is used only if the last token
                        // request succeeded; otherwise the record is written without uploading.
                        if (PicPostFactory.tokenValid) {
                            RetrofitProxy.enqueue(PicPostFactory.uploadPic(PicPostFactory.token, PicPostFactory.tokenExpireTime, file), new CallbackProxy<PicItem>() {
                                @Override
                                public void onResponse(Call<PicItem> call, Response<PicItem> response) {
                                    PicItem picItem = response.body();
                                    if (picItem != null && picItem.data != null) {
                                        issuePlayback.screenShotUrl = picItem.data.originalLink;
                                    }
                                    PlaybackStorage.getInstance(context).getRecordManager().recordCase(issuePlayback.toJson(), 5);
                                }

                                @Override
                                public void onFailure(Call<PicItem> call, Throwable t) {
                                    PlaybackStorage.getInstance(context).getRecordManager().recordCase(issuePlayback.toJson(), 5);
                                }
                            });
                        } else {
                            PlaybackStorage.getInstance(context).getRecordManager().recordCase(issuePlayback.toJson(), 5);
                        }
                    }
                }
            });
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }

    }

    /**
     * Records a change of the active route among the multiple paths with playBackType 3. The entry
     * is always added to the task in memory, but it is written to storage only once at least one
     * fix exists to give it a location.
     */
    public void onMultiPathsRouteChanged(String newRouteId) {
        try {
            if (!PlaybackConstants.isPlaybackReady()) {
                return;
            }
            if (PlaybackConstants.isTrackingEnabled()) {
                return;
            }
            if (taskPlayback == null) {
                return;
            }
            MultiPathsPlayBack multiPathsPlayBack = new MultiPathsPlayBack();
            multiPathsPlayBack.time = System.currentTimeMillis();
            multiPathsPlayBack.routeId = newRouteId;
            multiPathsPlayBack.playBackType = 3;
            multiPathsPlayBack.pointIndex = taskPlayback.getLocationPlaybacks().size();
            if (multiPathsPlayBack.pointIndex > 0) {
                multiPathsPlayBack.location = taskPlayback.getLocationPlaybacks().get(taskPlayback.getLocationPlaybacks().size() - 1);
            }
            taskPlayback.addMultiPathsPlayBack(multiPathsPlayBack);
            if (multiPathsPlayBack.location != null) {
                PlaybackStorage.getInstance(context).getRecordManager().recordCase(multiPathsPlayBack.toJson(), 16);
            }
        } catch (Throwable t) {
            LoganGatherInfoReporter.reportGatherException(context, t);
        }
    }

    /**
     * When a reroute result is waiting, the selection completes it: the route id and selection
     * time are set, it becomes the current route and it is written at once. Otherwise the
     * selection belongs to the initial calculation and is kept in the holder for
     * onStartNavigation2.
     */
    public void onSetRouteSelectedId(NaviRouteMode naviRouteMode, String selectedId) {
        try {
            LogUtils.logInfo(TAG, "⚠️onSetRouteSelectedId() called with: naviRouteMode = [" + naviRouteMode + "], selectedId = [" + selectedId + "]");
            if (!PlaybackConstants.isPlaybackReady()) {
                return;
            }
            if (PlaybackConstants.isTrackingEnabled()) {
                return;
            }

            if (!isReCalcBackQueueEmpty()) {
                // The emptiness check and the poll are separate calls, so the queue is expected to
                // be touched only from the thread that delivers these callbacks.
                NaviPathPlayback naviPathPlayback = pollReCalcRouteBack();
                naviPathPlayback.routeId = selectedId;
                naviPathPlayback.routeSelectTime = System.currentTimeMillis();
                this.naviPathPlayback = naviPathPlayback;
                PlaybackStorage.getInstance(context).getRecordManager().recordCase(naviPathPlayback.toJson(), 0);
            } else {
                // Requires a holder from onCalcRouteStart or onSetRouteResult. Without one, the
                // null dereference is caught and reported, and the selection is lost.
                calcRouteDataHolder.routeId = selectedId;
                calcRouteDataHolder.selectTime = System.currentTimeMillis();
            }
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
    }

    /**
     * Records a dark-mode switch. The flag is remembered even when no task exists, so
     * onStartNavigation2 can replay it into the new task.
     */
    public void onSetDarkMode(boolean mode) {
        try {
            if (!PlaybackConstants.isPlaybackReady()) {
                return;
            }
            if (PlaybackConstants.isTrackingEnabled()) {
                return;
            }
            this.isDarkMode = mode;
            if (taskPlayback == null) {
                LogUtils.logInfo(TAG, "GatherPlayback return  onSetDarkMode   :   " + mode);
                return;
            }
            DarkModePlayback darkModePlayback = new DarkModePlayback();
            darkModePlayback.darkModeTime = System.currentTimeMillis();
            darkModePlayback.isDarkMode = mode;
            darkModePlayback.pointIndex = taskPlayback.getLocationPlaybacks().size();
            // The last fix is preferred; before any fix the task's start coordinates are used; in
            // set-route mode, which sets no start, the record may have no location and then stays
            // in memory only.
            if (darkModePlayback.pointIndex > 0) {
                darkModePlayback.location = taskPlayback.getLocationPlaybacks().get(taskPlayback.getLocationPlaybacks().size() - 1);
            } else if (taskPlayback.indexInfo.startLatLng != null) {
                darkModePlayback.location = new LocationPlayback(taskPlayback.indexInfo.startLatLng.latitude, taskPlayback.indexInfo.startLatLng.longitude);
            }
            taskPlayback.addDarkModePlayBack(darkModePlayback);
            if (darkModePlayback.location != null) {
                LogUtils.logInfo(TAG, "GatherPlayback   onSetDarkMode   :   " + mode);
                PlaybackStorage.getInstance(context).getRecordManager().recordCase(darkModePlayback.toJson(), 17);
            }
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
    }

    /**
     * Same pattern as onSetDarkMode for the multi-path switch, with playBackType 1. The caller
     * supplies the event time, which lets onStartNavigation2 date the replayed entry before the
     * route selection.
     */
    public void onSetMultiPathsNaviMode(boolean isOpen, long reCalcTime) {
        try {
            if (!PlaybackConstants.isPlaybackReady()) {
                return;
            }
            if (PlaybackConstants.isTrackingEnabled()) {
                return;
            }
            this.isMultiPathsOpen = isOpen;
            if (taskPlayback == null) {
                LogUtils.logInfo(TAG, "GatherPlayback return onSetMultiPathsNaviMode   :   " + isOpen);
                return;
            }
            MultiPathsPlayBack multiPathsPlayBack = new MultiPathsPlayBack();
            multiPathsPlayBack.time = reCalcTime;
            multiPathsPlayBack.isOpen = isOpen;
            multiPathsPlayBack.playBackType = 1;
            multiPathsPlayBack.pointIndex = taskPlayback.getLocationPlaybacks().size();
            if (multiPathsPlayBack.pointIndex > 0) {
                multiPathsPlayBack.location = taskPlayback.getLocationPlaybacks().get(taskPlayback.getLocationPlaybacks().size() - 1);
            } else if (taskPlayback.indexInfo.startLatLng != null) {
                multiPathsPlayBack.location = new LocationPlayback(taskPlayback.indexInfo.startLatLng.latitude, taskPlayback.indexInfo.startLatLng.longitude);
            }
            taskPlayback.addMultiPathsPlayBack(multiPathsPlayBack);
            if (multiPathsPlayBack.location != null) {
                LogUtils.logInfo(TAG, "GatherPlayback  onSetMultiPathsNaviMode   :   " + isOpen);
                PlaybackStorage.getInstance(context).getRecordManager().recordCase(multiPathsPlayBack.toJson(), 16);
            }
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
    }

    /**
     * Numeric counterpart of onSetRouteSelectedId: it sets selectedId instead of routeId and
     * follows the same reroute-or-holder choice.
     */
    public void onSetSelectedId(NaviRouteMode naviRouteMode, long selectedId) {
        try {
            LogUtils.logInfo(TAG, "⚠️onSetRouteSelectedId() called with: naviRouteMode = [" + naviRouteMode + "], selectedId = [" + selectedId + "]");
            if (!PlaybackConstants.isPlaybackReady()) {
                return;
            }
            if (PlaybackConstants.isTrackingEnabled()) {
                return;
            }

            if (!isReCalcBackQueueEmpty()) {
                NaviPathPlayback naviPathPlayback = pollReCalcRouteBack();
                naviPathPlayback.selectedId = selectedId;
                naviPathPlayback.routeSelectTime = System.currentTimeMillis();
                this.naviPathPlayback = naviPathPlayback;
                PlaybackStorage.getInstance(context).getRecordManager().recordCase(naviPathPlayback.toJson(), 0);
            } else {
                calcRouteDataHolder.selectedId = selectedId;
                calcRouteDataHolder.selectTime = System.currentTimeMillis();
            }
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
    }

    /**
     * Starts a task from the data the calculation callbacks collected. It builds the task's index
     * info, the route record, the common-info and title records and a fresh TTS holder, then opens
     * a case and writes the opening records. A task that already exists is replaced without
     * passing through endTask.
     */
    public void onStartNavigation2(NaviRouteMode naviRouteMode, int naviType) {
        try {
            if (!PlaybackConstants.isPlaybackReady()) {
                return;
            }
            if (PlaybackConstants.isTrackingEnabled()) {
                return;
            }
            LogUtils.logInfo(TAG, "⚠️onStartNavigation() called with: naviRouteMode = [" + naviRouteMode + "], naviType = [" + naviType + "]" + "  " + this);
            LogUtils.logInfo(TAG, "⚠️ bool: " + PlaybackConstants.isPlaybackReady() + "  " + PlaybackConstants.isTrackingEnabled());

            // The record manager is initialised before any record is written for the new task.
            PlaybackStorage.getInstance(context).getRecordManager().init(context);
            // Outside set-route mode the holder must hold at least one start point and an end
            // point, because element 0 and the end point are read below.
            List<? extends NaviPoint> points = calcRouteDataHolder.startPoints;
            NaviPoint pointEnd = calcRouteDataHolder.endPoint;
            taskPlayback = new TaskPlayback();

            LoganProxy.w("Shadow-MtNavi-GatherPlayback onStartNavigation() called new currentTaskPlayback", 3);
            isNavigating = true;
            taskPlayback.indexInfo.playbackDataVersion = PLAYBACK_VERSION;
            taskPlayback.indexInfo.dataServerVersion = Navigator.getInstance().getDataServerVersion();
            taskPlayback.indexInfo.engineId = Navigator.getInstance().getEngineId();
            taskPlayback.indexInfo.sessionId = Navigator.getInstance().getNaviSessionId();
            taskPlayback.indexInfo.uuid = DeviceInfoUtil.getUuid(context);
            // In set-route mode the holder has no start, end or route options, so those fields and
            // the path bytes are skipped, and the route record relies on pathInfo and
            // networkResult instead.
            if (!calcRouteDataHolder.isSetRouteMode) {
                taskPlayback.setStartLatLng(new LatLngPlayback(points.get(0).getLat(), points.get(0).getLng()));
                taskPlayback.setDestLatLng(new LatLngPlayback(pointEnd.getLat(), pointEnd.getLng()));
                taskPlayback.indexInfo.naviRouteMode = DataConverterUtils.toRouteModeCode(calcRouteDataHolder.naviRouteOptions.getNaviRouteMode());
                // A route record left by onCalcRouteFailure or by an earlier step is reused and
                // overwritten instead of being created again.
                if (naviPathPlayback == null) {
                    naviPathPlayback = new NaviPathPlayback();
                }
                naviPathPlayback.naviPathBase64Str = bytesToString(calcRouteDataHolder.pathData);
            }

            taskPlayback.indexInfo.naviType = DataConverterUtils.toSdkModeCode(naviType);
            taskPlayback.indexInfo.packageName = context != null ? context.getPackageName() : "";

            if (naviPathPlayback == null) {
                naviPathPlayback = new NaviPathPlayback();
            }
            // The task starts from a route that works, so a failure left in a reused record is
            // cleared.
            naviPathPlayback.result = 0;
            naviPathPlayback.error = null;
            naviPathPlayback.sessionId = Navigator.getInstance().getNaviSessionId();
            // The search times are derived backwards from the selection time. With a selection at
            // T ms, the result time is T−1000 and the start time is T−2300.
            naviPathPlayback.routeSelectTime = System.currentTimeMillis();
            naviPathPlayback.routeSearchBackTime = naviPathPlayback.routeSelectTime - 1000;
            naviPathPlayback.routeSearchStartTime = naviPathPlayback.routeSearchBackTime - 1300;
            naviPathPlayback.selectedId = calcRouteDataHolder.selectedId;
            naviPathPlayback.routeId = calcRouteDataHolder.routeId;
            naviPathPlayback.isSetRouteMode = calcRouteDataHolder.isSetRouteMode;
            naviPathPlayback.networkResult = calcRouteDataHolder.networkResult;
            naviPathPlayback.pathInfo = calcRouteDataHolder.pathInfo;
            naviPathPlayback.pointIndex = 0;
            naviPathPlayback.naviRouteOptions = calcRouteDataHolder.naviRouteOptions;
            naviPathPlayback.wayPoints = Navigator.getInstance().getCommonData().getNaviPoints();

            taskPlayback.addNaviPathPlaybacks(naviPathPlayback);

            Date date = new Date(System.currentTimeMillis());
            // A start time that is already set is kept; otherwise the current time becomes the
            // task start that the case, title and check URL all use.
            if (taskPlayback.indexInfo.startNaviPlayback == 0) {
                taskPlayback.indexInfo.startNaviPlayback = date.getTime();
            }

            // A snapshot of the index info. The stop time, check URL and caseId are added later,
            // and onStopNavigation writes the record again.
            commonInfoPlayback = new CommonInfoPlayback();

            commonInfoPlayback.playbackDataVersion = taskPlayback.indexInfo.playbackDataVersion;
            commonInfoPlayback.dataServerVersion = taskPlayback.indexInfo.dataServerVersion;
            commonInfoPlayback.destLatLng = taskPlayback.indexInfo.destLatLng;
            commonInfoPlayback.startLatLng = taskPlayback.indexInfo.startLatLng;
            commonInfoPlayback.uuid = taskPlayback.indexInfo.uuid;
            commonInfoPlayback.sessionId = taskPlayback.indexInfo.sessionId;
            commonInfoPlayback.engineId = taskPlayback.indexInfo.engineId;
            commonInfoPlayback.naviRouteMode = taskPlayback.indexInfo.naviRouteMode;
            commonInfoPlayback.naviType = taskPlayback.indexInfo.naviType;
            commonInfoPlayback.naviRouteStrategy = taskPlayback.indexInfo.naviRouteStrategy;
            commonInfoPlayback.startNaviPlayback = taskPlayback.indexInfo.startNaviPlayback;
            commonInfoPlayback.packageName = taskPlayback.indexInfo.packageName;

            titlePlayback = new TitlePlayback();
            titlePlayback.startTime = taskPlayback.indexInfo.startNaviPlayback;
            titlePlayback.naviType = taskPlayback.indexInfo.naviType;
            titlePlayback.sessionId = taskPlayback.indexInfo.sessionId;

            // lineDistance is the straight-line distance between start and destination. In
            // set-route mode the endpoints come from pathInfo, because the holder has no points
            // then.
            if (!calcRouteDataHolder.isSetRouteMode) {
                titlePlayback.lineDistance = MapUtils.calculateDistance(points.get(0).getLatLng(), pointEnd.getLatLng());
            } else {
                LatLng startLatLng = ConvertUtils.toLatLng(
                                calcRouteDataHolder.pathInfo.getStartPoint().getLocPoint());
                LatLng endLatLng = ConvertUtils.toLatLng(
                                calcRouteDataHolder.pathInfo.getEndPoint().getLocPoint());
                titlePlayback.lineDistance = MapUtils.calculateDistance(startLatLng, endLatLng);
            }

            ttsMsgExtra = new TTSMsgExtra();

            // The case must be opened before the caseId is read below, because startCaseRecord
            // sets the storage folder name that becomes the id.
            startCaseRecord();
            // seesion关联CASE
            taskPlayback.indexInfo.caseId = caseExtraInfo != null ? PlaybackStorage.getInstance(context).getFolderName() : "";
            commonInfoPlayback.caseId = taskPlayback.indexInfo.caseId;
            titlePlayback.caseId = taskPlayback.indexInfo.caseId;
            // The remembered multi-path state is replayed at T−1600 ms, which falls between the
            // derived search start (T−2300) and result (T−1000) of the initial route.
            onSetMultiPathsNaviMode(isMultiPathsOpen, naviPathPlayback.routeSelectTime - 1600);
            // The title, common-info and route records are written in this order, and dark mode is
            // replayed after them, so the opening of each case follows this sequence.
            PlaybackStorage.getInstance(context).getRecordManager().recordCase(titlePlayback.toJson(), 7);
            PlaybackStorage.getInstance(context).getRecordManager().recordCase(commonInfoPlayback.toJson(), 6);
            PlaybackStorage.getInstance(context).getRecordManager().recordCase(naviPathPlayback.toJson(), 0);
            onSetDarkMode(isDarkMode);
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }

    }

    /**
     * Only the first stop of a task is processed, guarded by a stop time of 0; later calls skip
     * straight to finishTask and the daily cleanup. The method stamps the stop time, rewrites the
     * common-info and title records with final values, closes the case and either uploads it or
     * moves it to the recorded cases.
     */
    public void onStopNavigation() {
        try {
            if (!PlaybackConstants.isPlaybackReady()) {
                return;
            }
            if (PlaybackConstants.isTrackingEnabled()) {
                return;
            }
            LogUtils.logInfo(TAG, "⚠️onStopNavigation() called");
            if (taskPlayback != null) {
                if (taskPlayback.indexInfo.stopNaviPlayback == 0) {
                    isNavigating = false;
                    taskPlayback.indexInfo.stopNaviPlayback = System.currentTimeMillis();
                    commonInfoPlayback.stopNaviPlayback = taskPlayback.indexInfo.stopNaviPlayback;

                    // With no context the literal text "null" is used as the uuid in the check
                    // URL.
                    String uuid = (context != null) ? DeviceInfoUtil.getUuid(context.getApplicationContext()) : "null";
                    // The check URL is built from the device uuid and the task's start and stop
                    // times, and is stored on the common info so the rewritten record carries it.
                    String checkServerURL = PlaybackConstants.APIConstants.buildTaskUrl(uuid, taskPlayback.indexInfo.startNaviPlayback, taskPlayback.indexInfo.stopNaviPlayback);
                    LogUtils.logInfo(TAG, "回溯任务服务检查：" + checkServerURL);
                    commonInfoPlayback.checkURL = checkServerURL;
                    commonInfoPlayback.dataServerVersion = taskPlayback.indexInfo.dataServerVersion;

                    titlePlayback.endTime = taskPlayback.indexInfo.stopNaviPlayback;
                    titlePlayback.naviType = taskPlayback.indexInfo.naviType;
                    // The final counts and the trace distance fill the title record, which is
                    // written again after the common info.
                    titlePlayback.issueSize = taskPlayback.issueReportPlaybacks.size();
                    titlePlayback.locationSize = taskPlayback.locationPlaybacks.size();
                    titlePlayback.traceDistance = calcTraceDistance();
                    PlaybackStorage.getInstance(context).getRecordManager().recordCase(commonInfoPlayback.toJson(), 6);
                    PlaybackStorage.getInstance(context).getRecordManager().recordCase(titlePlayback.toJson(), 7);

                    // 完成case 并检查上传
                    try {
                        // The id is read before endCaseInfo clears caseExtraInfo, because it is
                        // needed afterwards to find the case file. With no open case this read
                        // throws, and the whole upload block is skipped.
                        final String oldCaseId = caseExtraInfo.caseId;
                        final String finalUpdatedFileName = generateCaseId(true, false);
                        endCaseInfo();
                        // Case结束
                        PlaybackStorage.getInstance(context).getRecordManager().setEnabled(false);
                        LogUtils.logInfo(TAG, "⚠️onStopNavigation()  oldCaseId " + oldCaseId + "  updatedFileName  " + finalUpdatedFileName);
                        String filePath = PlaybackStorage.getInstance(context).findCaseFile(oldCaseId);
                        // A case is uploaded automatically when its file exists, uploads are
                        // enabled and the navigation type is 1 (or the type check is ignored), or
                        // when the engine reported a navigation error and error uploads are
                        // enabled. The parent directory of the found file is uploaded; any other
                        // case is moved to the recorded cases.
                        boolean isUpload = !TextUtils.isEmpty(filePath) && PlaybackConstants.isUploadEnabled() && (titlePlayback.naviType == 1 || PlaybackConstants.isUploadIgnoreNaviType());
                        boolean isNaviError = ((NavigatorInternal) Navigator.getInstance()).getPlayback().isHasNaviError() && PlaybackConstants.isUploadErrorNavEnabled();
                        if ((isUpload || isNaviError) && !TextUtils.isEmpty(filePath)) {
                            Log.e("playback_s3", "触发自动上传！！");
                            File targetDir = new File(filePath);
                            PlaybackUploadUtils.uploadFileAsync(context, targetDir.getParentFile(), null);
                        } else {
                            Log.e("TAG", "无需上传");
                            PlaybackStorage.getInstance(context).moveToRecorded(oldCaseId);
                        }
                        // When uploads are enabled, aborted uploads from the past week are retried
                        // after either branch.
                        if (PlaybackConstants.isUploadEnabled()) {
                            PlaybackUploadUtils.uploadAbortedFilesWithinWeek(context, null);
                        }
                    } catch (Exception e) {
                        LogUtils.logWithThrowable(TAG, "⚠️onStopNavigation() called", e);
                    }
                }
            }
            // Runs even when this stop was a repeat, so a task whose stop was already recorded is
            // still ended here.
            finishTask();

            long now = System.currentTimeMillis();
            // The last cleanup time is persisted, so the check holds across app restarts; a
            // missing value (0) triggers a cleanup on the first stop.
            long lastClear = SettingStorage.getLongSetting("sp_key_last_clear_old_file_time", 0L);
            if (lastClear == 0 || (now - lastClear) > (86400000)) {//1000x60x60x24
                try {
                    LogUtils.logInfo(BaseStorage.TAG, "clearOldFile PlaybackStorage : ");
                    PlaybackStorage.getInstance(context).getRecordManager().clearOldCase();
                } catch (Exception e) {
                    LogUtils.logWithThrowable(BaseStorage.TAG, "clearOldFile Exception : " + e.getMessage(), e);
                }
                SettingStorage.saveLongToNaviStorage("sp_key_last_clear_old_file_time", now);
            }
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
    }

    /**
     * Adds turn-by-turn data only while navigating. Its index is set to the position of the last
     * fix, and it keeps whatever index it already had when there are no fixes yet.
     */
    public void onTbtMsg2(TbtMsgExtra tbtMsgPlayback) {
        try {
            if (!PlaybackConstants.isPlaybackReady()) {
                return;
            }
            if (PlaybackConstants.isTrackingEnabled()) {
                return;
            }
            LogUtils.logInfo(TAG, "onTbtMsg() called with: tbtMsgPlayback = [" + tbtMsgPlayback + "]");

            if (taskPlayback != null && isNavigating) {
                if (taskPlayback.locationPlaybacks != null) {
                    if (taskPlayback.locationPlaybacks.size() != 0) {
                        tbtMsgPlayback.index = taskPlayback.locationPlaybacks.size() - 1;
                    }
                }
                taskPlayback.addTbtMsgExtra(tbtMsgPlayback);
                PlaybackStorage.getInstance(context).getRecordManager().recordCase(tbtMsgPlayback.toJson(), 18);
            }
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
    }

    /**
     * Updates the one shared TTS holder in place, even when no task exists. onLocation passes this
     * same instance to the task on every fix. The location comes from the last fix, or from the
     * start coordinates with index 0, and the holder is written on every message. Only Exception
     * is caught here, not every Throwable.
     */
    public void onTtsMsg(String ttsMsg) {
        try {
            if (!PlaybackConstants.isPlaybackReady()) {
                return;
            }
            if (PlaybackConstants.isTrackingEnabled()) {
                return;
            }
            if (ttsMsgExtra == null) {
                return;
            }
            ttsMsgExtra.msg = ttsMsg;
            ttsMsgExtra.time = System.currentTimeMillis();
            if (taskPlayback == null) {
                return;
            }
            if (taskPlayback.locationPlaybacks != null && taskPlayback.locationPlaybacks.size() != 0) {
                int index = taskPlayback.getLocationPlaybacks().size() - 1;
                LocationPlayback location = taskPlayback.locationPlaybacks.get(index);
                ttsMsgExtra.lat = location.latitude;
                ttsMsgExtra.lng = location.longitude;
                ttsMsgExtra.index = index;
            } else if (taskPlayback.indexInfo.startLatLng != null) {
                ttsMsgExtra.lat = taskPlayback.indexInfo.startLatLng.latitude;
                ttsMsgExtra.lng = taskPlayback.indexInfo.startLatLng.longitude;
                ttsMsgExtra.index = 0;
            }
            PlaybackStorage.getInstance(context).getRecordManager().recordCase(ttsMsgExtra.toJson(), 8);
        } catch (Exception e) {
            LoganGatherInfoReporter.reportGatherException(context, e);
        }
    }

    /**
     * Pairs the result with the oldest pending traffic start and does not compare request ids. A
     * running task is expected, because the fix count is read from it.
     */
    public void onUpdateTrafficBack2(byte[] trafficData, long backTime) {
        try {
            LogUtils.logInfo(TAG, "onUpdateTrafficBack() called with: trafficData = [" + Arrays.toString(trafficData) + "], backTime = [" + backTime + "]");
            if (!PlaybackConstants.isPlaybackReady()) {
                return;
            }
            if (PlaybackConstants.isTrackingEnabled()) {
                return;
            }
            TrafficPlayback trafficPlayback = pollTraffic();
            if (trafficPlayback == null) {
                return;
            }
            trafficPlayback.result = 0;
            trafficPlayback.trafficDataBase64 = bytesToString(trafficData);
            trafficPlayback.trafficDataBackTime = backTime;
            trafficPlayback.pointIndex = taskPlayback.getLocationPlaybacks().size();
            taskPlayback.addTrafficPlaybacks(trafficPlayback);
            PlaybackStorage.getInstance(context).getRecordManager().recordCase(trafficPlayback.toJson(), 3);
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
    }

    /**
     * The pending entry is removed before its request id is checked, so an entry for another
     * request is dropped without being recorded.
     */
    public void onUpdateTrafficFailure2(NaviRouteOptions options, NaviError error, long backTime) {
        try {
            LogUtils.logInfo(TAG, "onUpdateTrafficFailure() called with: error = [" + GsonUtil.toJson(error) + "], backTime = [" + backTime + "]");
            if (!PlaybackConstants.isPlaybackReady()) {
                return;
            }
            if (PlaybackConstants.isTrackingEnabled()) {
                return;
            }
            TrafficPlayback trafficPlayback = pollTraffic();
            if (trafficPlayback == null || trafficPlayback.naviRouteOptions == null || trafficPlayback.naviRouteOptions.getReqId() != options.getReqId()) {
                return;
            }
            trafficPlayback.result = -1;
            trafficPlayback.error = error;
            trafficPlayback.trafficDataBackTime = backTime;
            trafficPlayback.pointIndex = taskPlayback.getLocationPlaybacks().size();
            taskPlayback.addTrafficPlaybacks(trafficPlayback);
            PlaybackStorage.getInstance(context).getRecordManager().recordCase(trafficPlayback.toJson(), 3);
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
    }

    /**
     * Same pairing as onUpdateTrafficBack2 for traffic lights, written with type 19.
     */
    public void onUpdateTrafficLightBack2(byte[] trafficLightData, long backTime) {
        try {
            LogUtils.logInfo(TAG, "onUpdateTrafficLightBack() called with: trafficLightData = [" + Arrays.toString(trafficLightData) + "], backTime = [" + backTime + "]");
            if (!PlaybackConstants.isPlaybackReady()) {
                return;
            }
            if (PlaybackConstants.isTrackingEnabled()) {
                return;
            }
            TrafficLightPlayback trafficLightPlayback = pollTrafficLight();
            if (trafficLightPlayback == null) {
                return;
            }
            trafficLightPlayback.result = 0;
            trafficLightPlayback.trafficLightDataBase64 = bytesToString(trafficLightData);
            trafficLightPlayback.trafficLightDataBackTime = backTime;
            trafficLightPlayback.pointIndex = taskPlayback.getLocationPlaybacks().size();
            taskPlayback.addTrafficLightPlaybacks(trafficLightPlayback);
            PlaybackStorage.getInstance(context).getRecordManager().recordCase(trafficLightPlayback.toJson(), 19);
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
    }

    /**
     * As in onUpdateTrafficFailure2, a mismatched pending entry is removed without being recorded.
     */
    public void onUpdateTrafficLightFailure2(NaviRouteOptions options, NaviError error, long backTime) {
        try {
            LogUtils.logInfo(TAG, "onUpdateTrafficLightFailure() called with: error = [" + GsonUtil.toJson(error) + "], backTime = [" + backTime + "]");
            if (!PlaybackConstants.isPlaybackReady()) {
                return;
            }
            if (PlaybackConstants.isTrackingEnabled()) {
                return;
            }
            TrafficLightPlayback trafficLightPlayback = pollTrafficLight();
            if (trafficLightPlayback == null || trafficLightPlayback.naviRouteOptions == null || trafficLightPlayback.naviRouteOptions.getReqId() != options.getReqId()) {
                return;
            }
            trafficLightPlayback.result = -1;
            trafficLightPlayback.error = error;
            trafficLightPlayback.trafficLightDataBackTime = backTime;
            trafficLightPlayback.pointIndex = taskPlayback.getLocationPlaybacks().size();
            taskPlayback.addTrafficLightPlaybacks(trafficLightPlayback);
            PlaybackStorage.getInstance(context).getRecordManager().recordCase(trafficLightPlayback.toJson(), 19);
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
    }

    /**
     * Queues a traffic-light request even when no task exists, so a result that arrives after
     * navigation starts can still be matched.
     */
    public void onUpdateTrafficLightStart(long startTime, NaviRouteOptions options) {
        try {
            LogUtils.logInfo(TAG, "⚠onUpdateTrafficLightStart() called with: startTime = [" + startTime + "]");
            if (!PlaybackConstants.isPlaybackReady()) {
                return;
            }
            if (PlaybackConstants.isTrackingEnabled()) {
                return;
            }
            TrafficLightPlayback trafficLightPlayback = new TrafficLightPlayback();
            trafficLightPlayback.trafficLightDataStartTime = startTime;
            trafficLightPlayback.naviRouteOptions = options;
            putTrafficLightStart(trafficLightPlayback);
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
    }

    /**
     * Queues a traffic request for the next traffic result or failure to take.
     */
    public void onUpdateTrafficStart(long startTime, NaviRouteOptions options) {
        try {
            LogUtils.logInfo(TAG, "⚠onUpdateTrafficStart() called with: startTime = [" + startTime + "]");
            if (!PlaybackConstants.isPlaybackReady()) {
                return;
            }
            if (PlaybackConstants.isTrackingEnabled()) {
                return;
            }
            TrafficPlayback trafficPlayback = new TrafficPlayback();
            trafficPlayback.trafficDataStartTime = startTime;
            trafficPlayback.naviRouteOptions = options;
            putTrafficStart(trafficPlayback);
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
    }

    /**
     * Records a waypoint change with the current waypoint list. It is always added to the task,
     * but written only once a fix gives it a location.
     */
    public void onWayPointStateChanged(int wayPointIndex, String wayPointName, int type, List<? extends NaviPoint> mWayPointList) {
        try {
            if (!PlaybackConstants.isPlaybackReady()) {
                return;
            }
            if (PlaybackConstants.isTrackingEnabled()) {
                return;
            }
            if (taskPlayback == null) {
                return;
            }
            WayPointPlayback wayPointPlayback = new WayPointPlayback();
            wayPointPlayback.type = type;
            wayPointPlayback.time = System.currentTimeMillis();
            wayPointPlayback.wayPointIndex = wayPointIndex;
            wayPointPlayback.wayPointName = wayPointName;
            wayPointPlayback.mWayPointList = mWayPointList;
            wayPointPlayback.pointIndex = taskPlayback.getLocationPlaybacks().size();
            if (wayPointPlayback.pointIndex > 0) {
                wayPointPlayback.location = taskPlayback.getLocationPlaybacks().get(taskPlayback.getLocationPlaybacks().size() - 1);
            }
            taskPlayback.getWayPointPlaybacks().add(wayPointPlayback);
            if (wayPointPlayback.location != null) {
                PlaybackStorage.getInstance(context).getRecordManager().recordCase(wayPointPlayback.toJson(), 15);
            }
            LogUtils.logInfo(TAG, "onWayPointStateChanged WayPointPlayback   == " + wayPointPlayback.toJson());
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
    }

    /**
     * Returns early when there is no task; otherwise it defers to endTask, which applies the
     * readiness and tracking checks.
     */
    public void finishTask() {
        if (taskPlayback == null) {
            return;
        }
        endTask();
    }

    /**
     * Starts a fresh holder in set-route mode, where a route is given rather than calculated. It
     * has no start or end points and no route options, so onStartNavigation2 takes its endpoints
     * from pathInfo.
     */
    public void onSetRouteResult(PathInfo pathInfo, NetworkResult networkResult, int naviRouteMode) {
        try {
            if (!PlaybackConstants.isPlaybackReady()) {
                return;
            }
            if (PlaybackConstants.isTrackingEnabled()) {
                return;
            }
            calcRouteDataHolder = new GatherCalcRouteDataHolder();
            calcRouteDataHolder.isSetRouteMode = true;
            calcRouteDataHolder.networkResult = networkResult;
            calcRouteDataHolder.pathInfo = pathInfo;
            calcRouteDataHolder.calcBackTime = System.currentTimeMillis();
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
    }

    /**
     * Always opens a new case: endCaseInfo closes and clears any open case, so startRecord then
     * runs. The case id becomes the storage folder name, recording is enabled, and the case's
     * extra info is the first record written.
     */
    public void startCaseRecord() {
        // 老的结束
        endCaseInfo();
        if (caseExtraInfo == null) {
            startRecord(generateCaseId(true, false));
        }
        PlaybackStorage.getInstance(context).setFolderName(caseExtraInfo.caseId);  // 设置case id  以保存 case
        // Case开始
        PlaybackStorage.getInstance(context).getRecordManager().setEnabled(true);
        PlaybackStorage.getInstance(context).getRecordManager().recordCase(caseExtraInfo.toJson(), caseExtraInfo.type);
    }

    /**
     * Sums the distances between consecutive fixes, walking from the last pair back to the first.
     * With fixes A, B and C it adds B–C and then A–B. It returns −1 when there are no fixes and 0
     * for a single fix, and it needs a running task.
     */
    public float calcTraceDistance() {
        if (taskPlayback.locationPlaybacks == null) {
            return -1;
        } else if (taskPlayback.locationPlaybacks.size() == 0) {
            return -1;
        }
        float totalDistance = 0;
        for (int i = taskPlayback.locationPlaybacks.size() - 2; i >= 0; i--) {
            LocationPlayback first = taskPlayback.locationPlaybacks.get(i);
            LocationPlayback second = taskPlayback.locationPlaybacks.get(i + 1);
            LatLng firstLatLng = new LatLng(first.latitude, first.longitude);
            LatLng secondLatLng = new LatLng(second.latitude, second.longitude);
            totalDistance += MapUtils.calculateDistance(firstLatLng, secondLatLng);
        }
        return totalDistance;
    }
    /**
     * Set true by onStartNavigation2 and false by the first onStopNavigation; onLocation and
     * onTbtMsg2 record only while it is true.
     */
    private boolean isNavigating = false;
    /**
     * The last multi-path setting, kept across tasks so each new task can replay it at start.
     */
    private boolean isMultiPathsOpen = false;
    /**
     * The last dark-mode setting, kept across tasks for the same replay.
     */
    private boolean isDarkMode = false;


    /**
     * Only the first non-null context is kept, converted to the application context, and used once
     * to initialise PlaybackStorage; later contexts are ignored.
     */
    public GatherPlayback init(Context context) {
        if (context == null) {
            return this;
        }
        if (this.context != null) {
            return this;
        }
        this.context = context.getApplicationContext();

        PlaybackStorage.getInstance(this.context).init4(this.context);
        return this;
    }

    /**
     * The caseId is overwritten by a freshly generated id, not set from the given uuid. The start
     * time is taken from the task when one exists, so a case opened at navigation start shares the
     * task's start time.
     */
    public void startRecord(String uuid) {
        caseExtraInfo = new BaseRecordCaseExtraInfo(uuid);
        caseExtraInfo.playbackVersion = PLAYBACK_VERSION;
        caseExtraInfo.naviCaseStartTime = (taskPlayback != null) ? taskPlayback.indexInfo.startNaviPlayback : System.currentTimeMillis();
        caseExtraInfo.caseId = generateCaseId(true, false);
        LogUtils.logErrorToFile(TAG, "startRecord extraInfoRecord.caseId ==  " + caseExtraInfo.caseId);
    }

    /**
     * Writes the failed route record at once, because no task exists yet to hold it. The record
     * stays in naviPathPlayback and is reused if navigation still starts. It requires a holder
     * from onCalcRouteStart.
     */
    public void onCalcRouteFailure(NaviRouteOptions naviRouteOptions, NaviError naviError) {
        // 算路失败也要存一起
        try {
            if (!PlaybackConstants.isPlaybackReady()) {
                return;
            }
            if (PlaybackConstants.isTrackingEnabled()) {
                return;
            }
            calcRouteDataHolder.result = -1;
            calcRouteDataHolder.error = naviError;
            calcRouteDataHolder.naviRouteOptions = naviRouteOptions;
            calcRouteDataHolder.calcBackTime = System.currentTimeMillis();

            naviPathPlayback = new NaviPathPlayback();
            naviPathPlayback.wayPoints = calcRouteDataHolder.wayPoints;
            naviPathPlayback.naviRouteOptions = naviRouteOptions;
            naviPathPlayback.result = -1;
            naviPathPlayback.error = naviError;
            naviPathPlayback.routeSearchBackTime = calcRouteDataHolder.calcBackTime;
            naviPathPlayback.routeSearchStartTime = calcRouteDataHolder.calcStartTime;
            PlaybackStorage.getInstance(context).getRecordManager().recordCase(naviPathPlayback.toJson(), 0);
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
    }

    /**
     * Reports on every call whether the remote configuration has loaded, before any other check,
     * even when playback is not ready. It then ends the previous task and replaces the holder with
     * this request's points and options and its start time.
     */
    public void onCalcRouteStart(List<NaviRouteNode> start, NaviRouteNode end, List<NaviRouteNode> wayPoints, NaviRouteOptions naviRouteOptions) {
        try {
            LogUtils.logInfo(TAG, "⚠️onCalcRouteStart() called with: start = [" + start + "], end = [" + end + "], naviRouteOptions = [" + naviRouteOptions + "]");

            if (PlaybackConstants.hornConfigLoaded) {
                LogUtils.logInfo(TAG, "⚠️ horn result received");
                Statistic.ofString("mt_navi_playback_with_horn_success", String.valueOf(0.0f)).logWithLevel("mtnavi_GatherPlayback", 2);
            } else {
                LogUtils.logInfo(TAG, "⚠️ horn result not received");
                Statistic.ofString("mt_navi_playback_with_horn_success", String.valueOf(1.0f)).logWithLevel("mtnavi_GatherPlayback", 2);
            }
            if (PlaybackConstants.isTrackingEnabled()) {
                return;
            }
            finishTask();
            calcRouteDataHolder = new GatherCalcRouteDataHolder();
            calcRouteDataHolder.startPoints = start;
            calcRouteDataHolder.endPoint = end;
            calcRouteDataHolder.wayPoints = wayPoints;
            calcRouteDataHolder.naviRouteOptions = naviRouteOptions;
            calcRouteDataHolder.calcStartTime = System.currentTimeMillis();
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
    }

    /**
     * Stores the route bytes and options, together with the waypoints in effect at the time of
     * success, in the holder; they are copied into the task when navigation starts.
     */
    public void onCalcRouteSuccess(NaviRouteOptions naviRouteOptions, byte[] bytes) {
        try {
            if (!PlaybackConstants.isPlaybackReady()) {
                return;
            }
            if (PlaybackConstants.isTrackingEnabled()) {
                return;
            }
            calcRouteDataHolder.pathData = bytes;
            calcRouteDataHolder.naviRouteOptions = naviRouteOptions;
            calcRouteDataHolder.wayPoints = Navigator.getInstance().getCommonData().getNaviPoints();  // 算路成功时请求的途经点列表
            calcRouteDataHolder.calcBackTime = System.currentTimeMillis();
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
    }

    /**
     * Appends a fix only while a task is running and navigating. The fix count is the pointIndex
     * that every other record uses to place itself on the trace.
     */
    public void onLocation(NaviLocation naviLocation) {
        try {
            LogUtils.logVerbose(TAG, "⚠️onLocation() called with: naviLocation = [" + naviLocation + "]");
            if (!PlaybackConstants.isPlaybackReady()) {
                return;
            }
            if (PlaybackConstants.isTrackingEnabled()) {
                return;
            }
            if (taskPlayback == null || !isNavigating) {
                return;
            }
            LocationPlayback locationPlayback = new LocationPlayback(naviLocation.latitude, naviLocation.longitude, naviLocation.altitude, naviLocation.bearing, naviLocation.time, naviLocation.speed, naviLocation.accuracy, naviLocation.gpsQuality, naviLocation.locTypeInfo);
            taskPlayback.addLocationPlaybacks(locationPlayback);
            taskPlayback.addTTSExtra(ttsMsgExtra);
            PlaybackStorage.getInstance(context).getRecordManager().recordCase(locationPlayback.toJson(), 1);
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
    }

    /**
     * Records an overview animation. It is added to the task always, but written only when a fix
     * gives it a location.
     */
    public void onOverview(boolean startAnim, int animTime, int recoverTime) {
        try {
            if (!PlaybackConstants.isPlaybackReady()) {
                return;
            }
            if (PlaybackConstants.isTrackingEnabled()) {
                return;
            }
            if (taskPlayback == null) {
                return;
            }
            OverviewPlayback overviewPlayback = new OverviewPlayback();
            overviewPlayback.overview = startAnim;
            overviewPlayback.overviewTime = System.currentTimeMillis();
            overviewPlayback.animTime = animTime;
            overviewPlayback.recoverTime = recoverTime;
            overviewPlayback.pointIndex = taskPlayback.getLocationPlaybacks().size();
            if (overviewPlayback.pointIndex > 0) {
                overviewPlayback.overviewLocation = taskPlayback.getLocationPlaybacks().get(taskPlayback.getLocationPlaybacks().size() - 1);
            }
            taskPlayback.addOverviewPlaybacks(overviewPlayback);
            if (overviewPlayback.overviewLocation != null) {
                PlaybackStorage.getInstance(context).getRecordManager().recordCase(overviewPlayback.toJson(), 4);
            }
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }

    }

    /**
     * Records a parallel-route switch with the same index and location rules as onOverview.
     */
    public void onParallelRoute(int parallelType) {
        try {
            if (!PlaybackConstants.isPlaybackReady()) {
                return;
            }
            if (PlaybackConstants.isTrackingEnabled()) {
                return;
            }

            if (taskPlayback == null) {
                return;
            }
            ParallelRoutePlayback parallelRoutePlayback = new ParallelRoutePlayback();
            parallelRoutePlayback.parallelType = parallelType;
            parallelRoutePlayback.pointIndex = taskPlayback.getLocationPlaybacks().size();
            parallelRoutePlayback.parallelTime = System.currentTimeMillis();
            if (parallelRoutePlayback.pointIndex > 0) {
                parallelRoutePlayback.parallelLocation = taskPlayback.getLocationPlaybacks().get(taskPlayback.getLocationPlaybacks().size() - 1);
            }
            taskPlayback.addParallelRoutePlaybacks(parallelRoutePlayback);
            if (parallelRoutePlayback.parallelLocation != null) {
                PlaybackStorage.getInstance(context).getRecordManager().recordCase(parallelRoutePlayback.toJson(), 10);
            }
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
    }

    /**
     * Records a manual play action with the same index and location rules as onOverview.
     */
    public void onPlayNaviManual(boolean onClick) {
        try {
            if (!PlaybackConstants.isPlaybackReady()) {
                return;
            }
            if (PlaybackConstants.isTrackingEnabled()) {
                return;
            }
            if (taskPlayback == null) {
                return;
            }
            PlayNaviManualPlayback playNaviManualPlayback = new PlayNaviManualPlayback();
            playNaviManualPlayback.result = onClick;
            playNaviManualPlayback.clickTime = System.currentTimeMillis();
            playNaviManualPlayback.pointIndex = taskPlayback.getLocationPlaybacks().size();
            if (playNaviManualPlayback.pointIndex > 0) {
                playNaviManualPlayback.location = taskPlayback.getLocationPlaybacks().get(taskPlayback.getLocationPlaybacks().size() - 1);
            }
            taskPlayback.addPlayNaviManualPlayback(playNaviManualPlayback);
            if (playNaviManualPlayback.location != null) {
                PlaybackStorage.getInstance(context).getRecordManager().recordCase(playNaviManualPlayback.toJson(), 14);
            }
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
    }

    /**
     * Records the failure of the pending R-link request. This works even without a task, in which
     * case the record is written but not added. Nothing happens when no request is pending.
     */
    public void onRLinkDataFailure(NaviRouteOptions naviRouteOptions, NaviError error) {
        try {
            LogUtils.logInfo(TAG, "⚠onRLinkDataFailure() called with: NaviError = [" + error + "]");
            if (!PlaybackConstants.isPlaybackReady()) {
                return;
            }
            if (PlaybackConstants.isTrackingEnabled()) {
                return;
            }
            if (rLinkPlayback != null) {
                rLinkPlayback.result = -1;
                rLinkPlayback.error = error;
                rLinkPlayback.naviRouteOptions = naviRouteOptions;
                rLinkPlayback.rLinkBackTime = System.currentTimeMillis();

                if (taskPlayback != null) {
                    rLinkPlayback.pointIndex = taskPlayback.getLocationPlaybacks().size();
                    taskPlayback.addRLinkPlaybacks(rLinkPlayback);
                }
                PlaybackStorage.getInstance(context).getRecordManager().recordCase(rLinkPlayback.toJson(), 2);
                LogUtils.logInfo(TAG, "⚠onRLinkDataFailure() called end ！！");
                rLinkPlayback = null;
            }
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
    }

    /**
     * Unlike the failure path, a success is ignored when no task exists, and the pending request
     * is left in place for a later response.
     */
    public void onRLinkDataSuccess(byte[] bytes) {
        try {
            if (!PlaybackConstants.isPlaybackReady()) {
                return;
            }
            if (PlaybackConstants.isTrackingEnabled()) {
                return;
            }
            if (taskPlayback == null) {
                LogUtils.logInfo(TAG, "GatherPlayback return onRLinkDataSuccess   :   currentTaskPlayback == null");
                return;
            }
            LogUtils.logInfo(TAG, "⚠️onRLinkDataSuccess() called with: rLinkData = [" + bytes + "]");
            if (rLinkPlayback != null) {
                rLinkPlayback.result = 0;
                rLinkPlayback.rLinkBackTime = System.currentTimeMillis();
                rLinkPlayback.rLinkBase64Str = bytesToString(bytes);
                if (taskPlayback != null) {
                    rLinkPlayback.pointIndex = taskPlayback.getLocationPlaybacks().size();
                    taskPlayback.addRLinkPlaybacks(rLinkPlayback);
                }
                PlaybackStorage.getInstance(context).getRecordManager().recordCase(rLinkPlayback.toJson(), 2);
                LogUtils.logInfo(TAG, "⚠️onRLinkRequestSuccess() called end ！！");
                rLinkPlayback = null;
            }
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
    }

    /**
     * Opens the single pending R-link request and replaces any request that has not been answered.
     */
    public void onRLinkRequest(NaviRouteOptions naviRouteOptions) {
        try {
            if (!PlaybackConstants.isPlaybackReady()) {
                return;
            }
            if (PlaybackConstants.isTrackingEnabled()) {
                return;
            }
            rLinkPlayback = new RLinkPlayback();
            rLinkPlayback.rLinkStartTime = System.currentTimeMillis();
            rLinkPlayback.naviRouteOptions = naviRouteOptions;
            LogUtils.logInfo(TAG, "⚠️onRLinkRequest() called end ！！");
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
    }

    /**
     * Completes the reroute start that has the same request id. The selection time is set 300 ms
     * after the result time, because a failed reroute gets no selection callback. The record is
     * written and then added to the task.
     */
    public void onReCalcRouteFailure(NaviRouteOptions naviRouteOptions, NaviError error) {
        try {
            LogUtils.logInfo(TAG, "⚠onReCalcRouteFailure naviRouteOptions = [" + naviRouteOptions + "], error = [" + error + "]");
            if (!PlaybackConstants.isPlaybackReady()) {
                return;
            }
            if (PlaybackConstants.isTrackingEnabled()) {
                return;
            }
            NaviPathPlayback naviPathPlayback = pollReCalcRouteStart(naviRouteOptions);
            naviPathPlayback.sessionId = taskPlayback.getSessionId();
            naviPathPlayback.routeSearchBackTime = System.currentTimeMillis();
            naviPathPlayback.pointIndex = taskPlayback.getLocationPlaybacks().size();
            naviPathPlayback.routeSelectTime = naviPathPlayback.routeSearchBackTime + 300;
            naviPathPlayback.error = error;
            naviPathPlayback.result = -1;
            naviPathPlayback.naviRouteOptions = naviRouteOptions;
            PlaybackStorage.getInstance(context).getRecordManager().recordCase(naviPathPlayback.toJson(), 0);
            taskPlayback.addNaviPathPlaybacks(naviPathPlayback);
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
    }

    /**
     * The log line runs before the try block, so a null waypoint list throws to the caller. This
     * variant also updates the holder's end point, waypoints and options before queueing the
     * start.
     */
    public void onReCalcRouteStart(NaviRouteNode end, List<NaviRouteNode> wayPoints, NaviRouteOptions naviRouteOptions) {
        LogUtils.logInfo(TAG, "⚠onReCalcRouteStart naviRouteOptions == [" + naviRouteOptions + "] wayPoints size == " + wayPoints.size());
        try {
            if (!PlaybackConstants.isPlaybackReady()) {
                return;
            }
            if (PlaybackConstants.isTrackingEnabled()) {
                return;
            }
            calcRouteDataHolder.endPoint = end;
            calcRouteDataHolder.wayPoints = wayPoints;
            calcRouteDataHolder.naviRouteOptions = naviRouteOptions;
            calcRouteDataHolder.calcStartTime = System.currentTimeMillis();
            NaviPathPlayback naviPathPlayback = new NaviPathPlayback();
            naviPathPlayback.routeSearchStartTime = calcRouteDataHolder.calcStartTime;
            naviPathPlayback.naviRouteOptions = naviRouteOptions;
            putReCalcRouteStart(naviPathPlayback);
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
    }

    /**
     * Queues a reroute start without touching the holder and takes the waypoints from the
     * navigator's current data.
     */
    public void onReCalcRouteStartSimple(NaviRouteOptions naviRouteOptions) {
        LogUtils.logInfo(TAG, "⚠onReCalcRouteStart naviRouteOptions == [" + naviRouteOptions + "]");
        try {
            if (!PlaybackConstants.isPlaybackReady()) {
                return;
            }
            if (PlaybackConstants.isTrackingEnabled()) {
                return;
            }
            NaviPathPlayback naviPathPlayback = new NaviPathPlayback();
            naviPathPlayback.routeSearchStartTime = System.currentTimeMillis();
            naviPathPlayback.naviRouteOptions = naviRouteOptions;
            naviPathPlayback.wayPoints = Navigator.getInstance().getCommonData().getNaviPoints();
            putReCalcRouteStart(naviPathPlayback);
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
    }

    /**
     * Completes the matching reroute start with the route bytes. The selection time is likewise
     * set 300 ms after the result, for example 5300 for a result at 5000, and onSetSelectedId or
     * onSetRouteSelectedId can still override it if the record is routed through reCalcBackQueue.
     */
    public void onReCalcRouteSuccess(NaviRouteOptions naviRouteOptions, byte[] bytes) {
        try {
            LogUtils.logInfo(TAG, "⚠️重新算路成功 = [" + naviRouteOptions + "], data = [" + (bytes != null ? bytes.length : null) + "]");
            if (!PlaybackConstants.isPlaybackReady()) {
                return;
            }
            if (PlaybackConstants.isTrackingEnabled()) {
                return;
            }
            NaviPathPlayback naviPathPlayback = pollReCalcRouteStart(naviRouteOptions);
            naviPathPlayback.result = 0;
            naviPathPlayback.wayPoints = Navigator.getInstance().getCommonData().getNaviPoints();
            naviPathPlayback.sessionId = taskPlayback.getSessionId();
            naviPathPlayback.naviPathBase64Str = bytesToString(bytes);
            naviPathPlayback.routeSearchBackTime = System.currentTimeMillis();
            naviPathPlayback.pointIndex = taskPlayback.getLocationPlaybacks().size();
            naviPathPlayback.routeSelectTime = naviPathPlayback.routeSearchBackTime + 300;
            taskPlayback.addNaviPathPlaybacks(naviPathPlayback);
            PlaybackStorage.getInstance(context).getRecordManager().recordCase(naviPathPlayback.toJson(), 0);
        } catch (Throwable throwable) {
            LoganGatherInfoReporter.reportGatherException(context, throwable);
        }
    }

    /**
     * Decodes the bytes with the platform default charset; a null argument throws.
     */
    public static String bytesToString(byte[] value) {
        return new String(value);
    }

    /**
     * 生成 case id
     */
    public String createCaseId() {
        return generateCaseId(false, false);
    }

    public String createCaseIdWithFlag(boolean isEndTime) {
        return generateCaseId(isEndTime, true);
    }

    // 生成 case Id
    public String generateCaseId(boolean isEndTime, boolean isEvent) {
        return S3UploadHelper.getInstance().formatCurrentTime();
    }

}
