/*
 * Replays a recorded list of PlayBackIntent objects on a timer. intentStream ticks every 100 ms on
 * the Android main thread. Each tick while not paused advances thresholdTime, a playback clock
 * measured from the first intent's time, and shouldEmit decides whether the next intent is due.
 * fetchCurrentIntent then takes the head of pendingIntents or advances progressIndex to the next
 * recorded intent. Seek methods pause, pick a later index and call fastSeekToIndex, which moves
 * progressIndex and the clock and queues the skipped route, road network, traffic and path events
 * so they are sent first.
 */
package com.meituan.sankuai.navisdk_playback.data;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.base.ToastUtil;
import com.meituan.sankuai.navisdk.playback.PlaybackConstants;
import com.meituan.sankuai.navisdk.playback.utils.DataConverterUtils;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk_playback.Constants;
import com.sankuai.andytools.LogUtils;
import com.sankuai.andyutil.floating.BaseFloatingWindowController;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * describe: 按时间线产生回放的 PlayBackIntent
 **/
public class PlayBackIntentProducer {
    /**
     * Once this many milliseconds pass since the last send, the next intent counts as due however
     * far apart the two recorded times are.
     */
    public static final int SKIP_THRESHOLD_MS = 300;
    /**
     * Minimum wall-clock gap between sends while the intent being played is at or ahead of the
     * playback clock.
     */
    public static final int CHECK_INTERVAL_MS = 1000;
    /**
     * seekToIssue lands this many milliseconds (8 s) before the next issue point, so the lead-up
     * to it is replayed.
     */
    public static final int REWIND_OFFSET_MS = 1000*8;


    private static final String TAG = "PlayBackIntentProducer";
    /**
     * Used both as the timer period and as the amount thresholdTime grows per running tick, so the
     * clock runs at about real time.
     */
    private static final Long STEP_MS = 100L;
    /** 当前正在回放的所有Intent */
    private final ArrayList<PlayBackIntent> intents = new ArrayList<>();
    /** seek后需要优先发送的Intent */
    private final ArrayList<PlayBackIntent> pendingIntents = new ArrayList<PlayBackIntent>();
    /**
     * Only the keys are read: findRewindTime treats them as times on the same scale as
     * PlayBackIntent.time, in ascending order.
     */
    private final TreeMap<Long, PlayBackIntent> issuePoints = new TreeMap<>();
    /**
     * Intent at progressIndex in the in-order sequence; it stays set after being sent and is the
     * reference time for every seek.
     */
    private PlayBackIntent startIntent;
    /**
     * Non-null only while a queued pending intent is the one being sent; getActiveIntent prefers
     * it over startIntent.
     */
    private PlayBackIntent currentIntent;
    private boolean paused = false;


    /**
     * Index into intents of the last intent fetched in order; intentStream completes once the
     * index after it reaches totalCount.
     */
    private Long progressIndex = 0L;
    /**
     * Position in intents of the pending intent last sent, or 0 while sending in order.
     */
    private Long currentIndex = 0L;
    private Long firstTime = 0L;
    /**
     * Playback clock in ms after firstTime; seeks set it to the target's offset and each running
     * tick adds STEP_MS.
     */
    private Long thresholdTime = 0L;
    private Long totalCount = 0L;

    /**
     * Wall-clock ms of the last fetch, which shouldEmit compares with now.
     */
    private long lastIssueTime = 0;

    /**
     * 预处理，记录起始时间和Intent总数
     */
    public PlayBackIntentProducer(Collection<PlayBackIntent> collection,
                                  TreeMap<Long, PlayBackIntent> issuePoints) {

        // The caller's entries are copied into this producer's own list and map, so adding to or
        // removing from the caller's collections later has no effect here.
        this.intents.addAll(collection);
        this.issuePoints.putAll(issuePoints);
        /** -1 代表第一个定位点尚未发出 */
        progressIndex = -1L;
        totalCount = (long) getIntentCount();
        // With an empty collection, firstTime stays 0 and intentStream completes on its first
        // running tick, since progressIndex + 1 = 0 is not below totalCount 0.
        if (totalCount > 0) {
            firstTime = intents.get(0).time;
        }
    }


    private void putIntentToMap(TreeMap<Long, PlayBackIntent> issuePlayBackIntentMap, Long key,
                                PlayBackIntent playBackIntent) {
        // The first intent stored at a time wins: a second one with the same time, or a null
        // intent, is only logged (and toasted when legacyFlag is set) and not stored.
        if (issuePlayBackIntentMap.containsKey(key)) {
            if (PlaybackConstants.legacyFlag) {
                ToastUtil.toast2(BaseFloatingWindowController.getCurrentActivity(), "debug-数据异常 issuePlayBackIntentMap.containsKey(key)");
            }
            LogUtils.logErrorToFile(TAG, "⚠️putPlayBackIntentToMap() 数据异常 called with: " +
                    "issuePlayBackIntentMap = [" + issuePlayBackIntentMap.size() + "], key = [" + key + "], playBackIntent = [" + playBackIntent + "]");
        } else if (playBackIntent == null) {
            if (PlaybackConstants.legacyFlag) {
                ToastUtil.toast2(BaseFloatingWindowController.getCurrentActivity(), "debug-数据异常 playBackIntent == null");
            }
            LogUtils.logErrorToFile(TAG, "⚠️putPlayBackIntentToMap() 数据异常 called with: " +
                    "issuePlayBackIntentMap = [" + issuePlayBackIntentMap.size() + "], key = [" + key + "], playBackIntent = [" + null + "]");
        } else {
            issuePlayBackIntentMap.put(key, playBackIntent);
        }
    }


    /**
     * 控制定位点的发射速度
     */
    private boolean shouldEmit() {
        // With no active intent nothing has been fetched yet, so only the state progressIndex -1
        // lets the first recorded intent out.
        PlayBackIntent playBackIntent = getActiveIntent();
        if (playBackIntent == null) {
            return progressIndex == -1;
        }
        PlayBackIntent nextPlayBackIntent = peekNextIntent();
        // Recorded gap between the active intent and the one that will be sent next, compared
        // below with real time since the last send.
        long timeIntervalCurrent = nextPlayBackIntent.time - playBackIntent.time;
        long timeIntervalSend = System.currentTimeMillis() - lastIssueTime;

        // 插入进来的定位点，直接发
        if (!pendingIntents.isEmpty()) {
            return true;
        }


        boolean isPlayFinalInfo = false;
        // Active intent at or ahead of the clock: at most one send per CHECK_INTERVAL_MS. Behind
        // the clock, e.g. thresholdTime 60000 after a seek and the active intent at offset 59000,
        // there is no throttle and the intents catch up at isPlaying's pace.
        if (playBackIntent.time - firstTime >= thresholdTime) {
            isPlayFinalInfo = timeIntervalSend > CHECK_INTERVAL_MS;
        } else {
            isPlayFinalInfo = true;
        }

        // True once real time since the last send exceeds the recorded gap or 300 ms; a recorded
        // gap of 2000 ms passes after about 300 ms, a gap of 150 ms on the next 100 ms tick after
        // it, at about 200 ms.
        boolean isPlaying = (timeIntervalSend > timeIntervalCurrent) ||
                (timeIntervalSend > SKIP_THRESHOLD_MS);
        // fastMode needs either condition and normal mode both; the bitwise operators evaluate
        // both sides, which have no side effects.
        if (Constants.fastMode) {
            return isPlayFinalInfo | isPlaying;
        } else {
            return isPlayFinalInfo & isPlaying;
        }
    }


    /**
     * 将指定位置的Intent按时间放入map
     */
    private void addIntentAt(TreeMap<Long, PlayBackIntent> issuePlayBackIntentMap, int index) {
        // Out-of-range indices are ignored; the intent is stored under its own recorded time.
        if (0 <= index && index < intents.size()) {
            PlayBackIntent playBackIntent = intents.get(index);
            putIntentToMap(issuePlayBackIntentMap, playBackIntent.time, playBackIntent);
        }
    }


    /**
     * 获取当前时刻的发射状态
     */
    private void fetchCurrentIntent() {
        // Pending intents go first and leave progressIndex alone, so in-order playback resumes at
        // the seek target once the queue is empty.
        if (!pendingIntents.isEmpty()) {
            PlayBackIntent playBackIntent = pendingIntents.get(0);
            // PlayBackIntent does not override equals, so indexOf matches by identity and finds
            // the very object fastSeekToIndex took from intents.
            currentIndex = (long) intents.indexOf(playBackIntent);
            this.currentIntent = playBackIntent;
            LogUtils.logInfo(TAG, "⚠️getCurrentIntent() called " + currentIndex + "  / " + totalCount);
            pendingIntents.remove(playBackIntent);
            // Stamping the send time here makes shouldEmit measure the next gap from this send.
            this.lastIssueTime = System.currentTimeMillis();
        } else {
            currentIndex = 0L;
            currentIntent = null;
            // takeWhile in intentStream lets a tick through only while progressIndex + 1 <
            // totalCount, so this increment stays within the list.
            progressIndex += 1;
            LogUtils.logInfo(TAG, "⚠️getCurrentIntent() called " + progressIndex + "  / " + totalCount);
            if (progressIndex < totalCount) {
                this.startIntent = ListUtils.getListElement(intents, progressIndex.intValue());
                lastIssueTime = System.currentTimeMillis();
            }
        }
    }


    @Nullable
    private PlayBackIntent peekNextIntent() {
        // 插入进来的定位点，直接发
        if (!pendingIntents.isEmpty()) {
            return pendingIntents.get(0);
        }
        int nextIndex = (int) (progressIndex + 1);
        if (nextIndex < totalCount) {
            return ListUtils.getListElement(intents, nextIndex);
        }
        return null;
    }


    @Nullable
    private Long findRewindTime(long currentTime) {
        // Keys are visited in ascending order, so the first key after currentTime is the nearest
        // upcoming issue, and 0 marks none found. Issue points at 5000 and 30000 with currentTime
        // 10000 give 30000 - 8000 = 22000.
        long nextIssueTime = 0L;
        for (long t : issuePoints.keySet()) {
            if (t > currentTime) {
                nextIssueTime = t;
                LogUtils.logInfo(TAG, "⚠️ 下一个问题点时间 ： " + DataConverterUtils.formatTime(nextIssueTime));
                break;
            }
        }
        if (nextIssueTime == 0L) {
            return null;
        }
        long rewindTime = nextIssueTime - REWIND_OFFSET_MS;
        LogUtils.logInfo(TAG, "⚠️ 前置回溯前置时间 ： " + DataConverterUtils.formatTime(rewindTime));
        return rewindTime;
    }

    private int getIntentCount() {
        return intents != null ? intents.size() : 0;
    }

    /**
     * The index is the position in the stream numbered by MapWithIndex, not in intents; the delta
     * is wall-clock now minus the recorded time.
     */
    private static void logIntent(MapWithIndex.Indexed<PlayBackIntent> it) throws Exception {
        PlayBackIntent value = it.getValue();
        long time = value.time;
        long delta = System.currentTimeMillis() - time;
        String logMessageIssue = "Intent() = [" + value.getPlayBackIntentStr() + "]，"
                + "time：" + DataConverterUtils.formatTime(value.time) + "，"
                + "△time：" + delta;
        LogUtils.logInfo(TAG, "回溯原始事件: Index: " + it.getIndex() + " "
                + logMessageIssue);
    }

    /**
     * Jumps forward to 8 s before the next issue point after the current intent. If that target is
     * not after the current time, e.g. current 25000 and next issue 30000 giving 22000, nothing
     * moves and only a log is written. Past the start check, playback is paused during the attempt
     * and resumed afterwards.
     */
    public void seekToIssue() {
        if (startIntent == null) {
            LogUtils.logInfo(TAG, "⚠️ 任务还未开始");
            return;
        }
        pause();
        long currentTime = startIntent.time;
        int currentIndex = progressIndex.intValue();
        Long rewindTime = findRewindTime(currentTime);
        if (rewindTime != null) {
            // Short-circuit: seekToTime runs only when rewindTime lies after currentTime.
            if (rewindTime <= currentTime || !seekToTime(currentIndex, rewindTime)) {
                LogUtils.logErrorToFile(TAG, "⚠️ 当前点距离问题点过近，无需seek");
            }
        } else {
            LogUtils.logErrorToFile(TAG, "⚠️ 没有问题可seek了");
        }

        resume();
    }


    public void resume() {
        LogUtils.logAsInfo(TAG, "任务恢复");
        this.paused = false;
    }


    /**
     * Scans forward from currentIndex for the first intent at or after seekToTime and hands that
     * index to fastSeekToIndex; returns true only if the position changed. A newIndex still 0
     * returns false before resume, so the callers shown here resume playback themselves.
     */
    public boolean seekToTime(int currentIndex, long seekToTime) {
        // 先暂停
        pause();
        int newIndex = 0;
        for (int i = currentIndex; i < intents.size(); i++) {
            PlayBackIntent playBackIntent = intents.get(i);
            if (playBackIntent.time >= seekToTime) {
                newIndex = i;
                break;
            }
        }
        if (newIndex == 0) {
            return false;
        }
        int resultIndex = fastSeekToIndex(currentIndex, newIndex);
        resume();
        return resultIndex != currentIndex;
    }

    /**
     * Derives a clear-context event from the intent at currentIndex, timed 10 ms earlier so it
     * sorts ahead of that intent in a time-keyed map; an out-of-range index does nothing.
     */
    public void addClearIntent(TreeMap<Long, PlayBackIntent> issuePlayBackIntentMap, int currentIndex) {
        if (0 <= currentIndex && currentIndex < intents.size()) {
            PlayBackIntent playBackIntent = intents.get(currentIndex);
            PlayBackIntent clearIntent = playBackIntent.copy();
            clearIntent.playBackIntent = PlayBackIntent.PLAYBACK_INTENT_CLEAR_R_LINK;
            clearIntent.time = clearIntent.time - 10L;
            putIntentToMap(issuePlayBackIntentMap, clearIntent.time, clearIntent);
        }
    }


    /**
     * Empties the intent list and issue points and forgets startIntent, after which every seek
     * method returns at its start check.
     */
    public void reset() {
        if (intents != null) {
            intents.clear();
        }
        if (issuePoints != null) {
            issuePoints.clear();
        }
        startIntent = null;
    }


    /**
     * Moves forward by timeInterval ms of recorded time from the current intent: current time
     * 60000 and timeInterval 10000 seek to the first intent at or after 70000. If the position
     * does not change, a debug toast reports too little remaining time.
     */
    public void seekForward(int timeInterval) {
        //普通时间快进

        if (startIntent == null || progressIndex == null) {
            if (PlaybackConstants.legacyFlag) {
                ToastUtil.toast2(BaseFloatingWindowController.getCurrentActivity(), "debug-现在无法seek，请先开始播放任务");
            }
            return;
        }

        if (intents.size() == 0) {
            if (PlaybackConstants.legacyFlag) {
                ToastUtil.toast2(BaseFloatingWindowController.getCurrentActivity(), "debug-现在无法seek，请先开始播放任务");
            }
            return;
        }

        pause();
        long currentTime = startIntent.time;
        int currentIndex = progressIndex.intValue();

        boolean forward = seekToTime(currentIndex, currentTime + timeInterval);

        if (!forward && PlaybackConstants.legacyFlag) {
            ToastUtil.toast2(BaseFloatingWindowController.getCurrentActivity(), "debug-剩余时间不够快进" + timeInterval / 1000 + "秒了");
        }
        resume();
    }


    /**
     * seekCount counts location intents from the start of the list, zero-based, so 2 targets the
     * third one. seekToTime searches only forward from progressIndex, so a target at or before the
     * current time returns false.
     */
    public boolean seekToLocationIndex(int seekCount) {

        if (startIntent == null || progressIndex == null) {
            if (PlaybackConstants.legacyFlag) {
                ToastUtil.toast2(BaseFloatingWindowController.getCurrentActivity(), "debug-现在无法seek，请先开始播放任务");
            }
            return false;
        }

        if (intents.size() == 0) {
            if (PlaybackConstants.legacyFlag) {
                ToastUtil.toast2(BaseFloatingWindowController.getCurrentActivity(), "debug-现在无法seek，请先开始播放任务");
            }
            return false;
        }

        pause();
        long currentTime = startIntent.time;
        int currentIndex = progressIndex.intValue();

        PlayBackIntent needSeekIntent = null;
        int tempSeekPointIndex = 0;
        for (int i = 0; i < intents.size(); i++) {
            needSeekIntent = intents.get(i);
            if (needSeekIntent.playBackIntent == PlayBackIntent.PLAYBACK_INTENT_UPDATE_LOCATION) {
                if (seekCount == tempSeekPointIndex) {
                    break;
                }
                tempSeekPointIndex++;
            }
        }

        if (needSeekIntent != null) {
            boolean forward = seekToTime(currentIndex, needSeekIntent.time);
            if (forward) {
                resume();
                return true;
            } else {
                if (PlaybackConstants.legacyFlag) {
                    ToastUtil.toast2(BaseFloatingWindowController.getCurrentActivity(), "debug-不支持");
                }
            }
        }
        resume();
        return false;
    }


    /**
     * Backward targets and indices past the list leave the position unchanged and return
     * currentIndex. Otherwise the intents from currentIndex up to but not including newIndex are
     * filtered into a time-ordered map whose values replace pendingIntents. Being synchronized,
     * concurrent calls on one instance run one after another.
     */
    public synchronized int fastSeekToIndex(int currentIndex, int newIndex) {
        if (currentIndex > newIndex) {
            return currentIndex; // 不支持向后seek
        }
        if (ListUtils.isListEmpty(intents) || newIndex >= intents.size()) {
            return currentIndex;
        }
        long currentTime = startIntent.time;
        TreeMap<Long, PlayBackIntent> filterIntentMap = new TreeMap<>();
        boolean newIssue = false;
        for (int i = currentIndex; i < newIndex; i++) {
            PlayBackIntent playBackIntent = intents.get(i);

            // Route data, road network, traffic, traffic light and path selection events are
            // always kept, and a location is kept only directly after one of them: ROUTE, LOC, LOC
            // keeps ROUTE and the first LOC. Every other type is dropped.
            switch (playBackIntent.playBackIntent) {
                case PlayBackIntent.PLAYBACK_INTENT_UPDATE_LOCATION:
                    // 若有重大事件，则连同定位点跳帧
                    if (newIssue) {
                        addIntentAt(filterIntentMap, i);
                    }
                    newIssue = false;
                    break;
                case PlayBackIntent.PLAYBACK_INTENT_UPDATE_TRAFFIC_LIGHT:
                    addIntentAt(filterIntentMap, i);
                    newIssue = true;
                    break;
                case PlayBackIntent.PLAYBACK_INTENT_SELECT_PATH_ID:
                    addIntentAt(filterIntentMap, i);
                    newIssue = true;
                    break;
                case PlayBackIntent.PLAYBACK_INTENT_UPDATE_ROUTE_DATA:
                case PlayBackIntent.PLAYBACK_INTENT_UPDATE_R_LINK:
                case PlayBackIntent.PLAYBACK_INTENT_UPDATE_TRAFFIC:
                    addIntentAt(filterIntentMap, i);
                    newIssue = true;
                    break;
                default:
                    break;
            }

        }
        PlayBackIntent seekToIntent = intents.get(newIndex);
        // With the clock at the target's offset, the queued events, all earlier than the target,
        // count as behind the clock and are sent without the one-second throttle.
        thresholdTime = seekToIntent.time - firstTime;
        // One before the target, so the next in-order fetch increments onto newIndex.
        progressIndex = (long) newIndex - 1;
        pendingIntents.clear();
        pendingIntents.addAll(filterIntentMap.values());

        StringBuilder filterIntents = new StringBuilder();
        for (PlayBackIntent intent : pendingIntents) {
            String playBackIntent = PlayBackIntent.intentToString(intent.playBackIntent);
            filterIntents.append("[").append(playBackIntent).append(" ").append("pointIndex:").append(intent.pointIndex).append("] ");
        }
        LogUtils.logErrorToFile(TAG, "⚠fastSeekToIndex() seek发生时，高优先级的队列结果：" + filterIntents + "mProgressIndex：" + progressIndex);
        return newIndex;
    }


    /**
     * 按定时回放
     */
    public Observable<MapWithIndex.Indexed<PlayBackIntent>> intentStream() {
        // The first tick comes after 1 s, then one every STEP_MS on the main thread. Paused ticks
        // are dropped before the clock is advanced, so the clock stands still while paused. Every
        // subscription drives the same fields of this producer rather than starting over.
        return Observable
                .interval(1000L,
                        STEP_MS,
                        TimeUnit.MILLISECONDS,
                        AndroidSchedulers.mainThread())
                .filter(new Predicate<Long>() {
                    @Override
                    public boolean test(Long aLong) throws Exception {
                        return isRunning();
                    }
                })
                .takeWhile(new Predicate<Long>() {
                    @Override
                    public boolean test(@NonNull Long aLong) throws Exception {
                        // With totalCount 3, ticks pass while progressIndex is -1, 0 and 1; after
                        // intents[2] is fetched the next tick completes the stream.
                        return ((progressIndex + 1) < totalCount);
                    }
                })
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(@NonNull Long aLong) throws Exception {
                        // The clock advances before shouldEmit, so each check sees the time of the
                        // current tick.
                        thresholdTime += STEP_MS;
                        return thresholdTime;
                    }
                })
                .filter(new Predicate<Long>() {
                    @Override
                    public boolean test(@NonNull Long aLong) throws Exception {
                        return shouldEmit();
                    }
                })
                .map(new Function<Long, PlayBackIntent>() {
                    @Override
                    public PlayBackIntent apply(@NonNull Long aLong) throws Exception {
                        fetchCurrentIntent();
                        PlayBackIntent playBackIntent = getActiveIntent();
                        if (playBackIntent == null) {
                            return null;
                        }
                        Long realIndex = getDisplayIndex();
                        if (playBackIntent.playBackIntent == PlayBackIntent.PLAYBACK_INTENT_UPDATE_LOCATION) {
                            LogUtils.logVerbose(TAG, "⚠️ 当前发送intent的索引 ： " + realIndex);
                        } else {
                            LogUtils.logInfo(TAG, "⚠️ 当前发送intent的索引 ： " + realIndex);
                        }
                        return playBackIntent;
                    }
                })
                .filter(new Predicate<PlayBackIntent>() {
                    @Override
                    public boolean test(@NonNull PlayBackIntent playBackIntent) throws Exception {
                        if (playBackIntent == null) {
                            if (PlaybackConstants.legacyFlag) {
                                ToastUtil.toast2(BaseFloatingWindowController.getCurrentActivity(), "debug-playBackIntent==null");
                            }
                            LogUtils.logErrorToFile(TAG, "⚠️test() called with: " + "playBackIntent = [" + playBackIntent + "]");
                        }
                        return playBackIntent != null;
                    }
                })
                .compose(MapWithIndex.<PlayBackIntent>getInstance())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(new Action() {
                    @Override
                    public void run() throws Exception {
                        LogUtils.logInfo(TAG, "⚠️ 任务取消");
                    }
                })
                .doOnNext(it -> logIntent(it))
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        LogUtils.logInfo(TAG, "⚠️ 任务开始");
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        LogUtils.logInfo(TAG, "⚠️ 任务结束");
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        LogUtils.logInfo(TAG, "⚠️ 任务异常 " + throwable + "]");
                    }
                });
    }

    public void pause() {
        LogUtils.logAsInfo(TAG, "任务暂停");
        this.paused = true;
    }

    /**
     * While a pending intent is being sent this is its position in intents; otherwise
     * progressIndex.
     */
    private Long getDisplayIndex() {
        if (currentIntent == null) {
            return progressIndex;
        }
        return currentIndex;
    }

    private PlayBackIntent getActiveIntent() {
        return currentIntent == null ? startIntent : currentIntent;
    }

    /**
     * (当前回放位次, 总数)
     */
    public Pair<Long, Long> getProgress() {
        // A first value of -1 means nothing has been fetched yet; pending intents sent after a
        // seek do not change it.
        return new Pair<>(progressIndex, totalCount);
    }

    public boolean isRunning() {
        return !paused;
    }


}
