/*
 * Periodically probes a URL to classify the network as normal, weak or none and publishes the code
 * to subscribers. startHeartBeat stores the URL, interval and threshold and then subscribes an
 * interval timer. Each tick sends a request, unless probing is paused while the app is in the
 * background, and measures the round trip with SntpClock. Each measured delay, or -1 on failure or
 * timeout, is mapped to a status code and pushed onto one shared subject.
 */
package com.sankuai.saas.foundation.weaknet.service;

import com.meituan.android.time.SntpClock;
import com.sankuai.saas.foundation.appevent.message.GroundSwitchMsg;
import com.sankuai.saas.foundation.network.ApiService;
import com.sankuai.saas.foundation.weaknet.HeartBeatService;
import com.sankuai.saas.foundation.weaknet.utils.NetSyncUtils;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

@Service(service = HeartBeatService.class)
public class HeartBeatServiceImpl extends ABundleService implements HeartBeatService {

    private String url;

    private long intervalMs;

    private long threshold;

    /**
     * PublishSubject is hot, so subscribers only receive statuses emitted after they subscribe.
     */
    private PublishSubject<Integer> subject = PublishSubject.create();

    private volatile Subscription subscription;

    private volatile boolean paused;

    public HeartBeatServiceImpl() {
        EventBus.getDefault().register(this);
    }

    private void notifyNetStatus(long delay) {
        NetSyncUtils.localLog("heartbeat", "delay", delay + "", "notifyNetStatus : " + delay);
        // -1 marks a failed or timed-out probe. With a threshold of 500, a 620 ms delay reports
        // weak and a 300 ms delay reports normal.
        if (delay == -1) {
            subject.onNext(2 /* none */);
        } else if (delay > threshold) {
            NetSyncUtils.uploadLog("weak_net", "weak", 0, null);
            subject.onNext(1 /* weak */);
        } else {
            subject.onNext(0 /* normal */);
        }
    }

    private void start() {
        if (subscription == null) {
            final ApiService apiService = BundlePlatform.getService(ApiService.class);
            // The first probe fires only after one full interval. The timeout, equal to the
            // interval, bounds each probe to one tick period.
            subscription = Observable.interval(intervalMs, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .filter(interval -> !paused)
                    .flatMap(interval -> {
                        long startTime = SntpClock.currentTimeMillis();
                        return apiService.sendRequest(url, null)
                                .timeout(intervalMs, TimeUnit.MILLISECONDS)
                                .map(s -> SntpClock.currentTimeMillis() - startTime)
                                .onErrorResumeNext(Observable.just(-1l));
                    }).retry()
                    .subscribe(delay -> notifyNetStatus(delay));
        }
    }


    private void stop() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            // Clearing the reference lets the next start subscribe again.
            subscription = null;
        }
    }

    @Subscribe
    public void onReceiveGroundModeSwitchMsg(GroundSwitchMsg msg) {
        // BACKGROUND pauses probing; any other mode resumes it.
        if (msg.groundMode == GroundSwitchMsg.BACKGROUND) {
            NetSyncUtils.localLog("heartbeat", "pause");
            paused = true;
        } else {
            NetSyncUtils.localLog("heartbeat", "resume");
            paused = false;
        }
    }

    @Override
    public synchronized void startHeartBeat(String url, int interval, long threshold) {
        if (subscription != null) {
            stop();
        }
        this.url = url;
        // The interval arrives in seconds and is stored in milliseconds, so 5 becomes 5000.
        this.intervalMs = interval * 1000L;
        this.threshold = threshold;
        start();
    }

    @Override
    public synchronized void stopHeartBeat() {
        url = null;
        intervalMs = 0;
        stop();
    }

    @Override
    public Observable<Integer> observeNetStatus() {
        return subject;
    }
}
