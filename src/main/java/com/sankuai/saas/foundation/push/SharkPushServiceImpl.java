/*
 * Multiplexes SharkPush subscriptions per cmd. Each cmd gets one PushCallback in observableSetMap,
 * which holds every SharkPushCallback for that cmd and owns at most one SharkPush request id. The
 * first registration opens the SharkPush subscription and the removal of the last callback closes
 * it. Incoming messages go to PushMsgManager first, then fan out to each registered callback on
 * the SDK's worker thread.
 */
package com.sankuai.saas.foundation.push;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.dianping.sdk.pike.PikeGlobal;
import com.dianping.sharkpush.SharkPush;
import com.dianping.sharkpush.SharkPushRequest;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.Utils;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.foundation.debug.DebugService;
import com.sankuai.saas.foundation.network.NetworkService;
import com.sankuai.saas.foundation.push.callback.SharkPushCallback;
import com.sankuai.saas.foundation.push.manager.PushManager;
import com.sankuai.saas.foundation.push.manager.PushMsgManager;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;
import com.sankuai.saas.framework.utils.Preconditions;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.functions.Actions;

@Service(service = SharkPushService.class)
public final class SharkPushServiceImpl extends ABundleService implements SharkPushService {

  /**
   * ConcurrentHashMap lets lookups run without a lock, while new entries are only created under
   * the service lock in getPushCallback.
   */
  private final Map<String, PushCallback> observableSetMap = new ConcurrentHashMap<>();

  /**
   * Double-checked creation: the lookup without the lock is the fast path, and the second lookup
   * under the lock makes sure two threads asking for the same new cmd share one PushCallback
   * instead of one put overwriting the other along with its registrations.
   */
  private PushCallback getPushCallback(String cmd) {
    PushCallback callback = observableSetMap.get(cmd);
    if (callback == null) {
      synchronized (this) {
        callback = observableSetMap.get(cmd);
        if (callback == null) {
          callback = new PushCallback(cmd);
          observableSetMap.put(cmd, callback);
        }
      }
    }
    return callback;
  }

  @Override
  public void restartSharkPush() {
    boolean isBeat = SaContext.isBeta()
        && BundlePlatform.getService(DebugService.class).useBetaShark();
    // 1: 测试环境, 2: 线上环境
    int targetStage = isBeat ? 1 : 2;

    BundlePlatform.getService(NetworkService.class).switchNetStage(targetStage);
    // The Pike environment is only switched when it differs from the target.
    if (isBeat != PikeGlobal.isTestEnv()) {
      PikeGlobal.setTestEnv(isBeat);
    }

    CodeLogger.obtainMessage()
        .setScene(Constants.LOG_SCENE)
        .setModule(Constants.LOG_SHARK_MODULE)
        .setEvent("restart")
        .setType(0)
        .setLevel(0)
        .putValue("beta", isBeat + "")
        .report();
  }

  @Override
  public void subscribe(@NonNull String cmd,
                        @NonNull SharkPushCallback pushCallback) {
    // The uuid report, which is not forced, runs before the argument checks, so it happens even
    // for a call that then throws on an empty cmd.
    PushManager.getInstance().reportSharkPushUuid(false);
    Preconditions.requireNonEmptyWithMessage(cmd, "the shark cmd shouldn't be empty");
    Preconditions.requireNonNull(pushCallback);
    getPushCallback(cmd).register(pushCallback);
  }

  @Override
  public void unsubscribe(@NonNull String cmd, @NonNull SharkPushCallback pushCallback) {
    Preconditions.requireNonEmptyWithMessage(cmd, "the shark cmd shouldn't be empty");
    Preconditions.requireNonNull(pushCallback);
    getPushCallback(cmd).unregister(pushCallback);
  }

  @Override
  public void unsubscribeAll() {
    for (String cmd : observableSetMap.keySet()) {
      // The entry may already have been removed by a concurrent unsubscribe(cmd), hence the null
      // check.
      PushCallback pushCallback = observableSetMap.get(cmd);
      if (pushCallback != null) {
        pushCallback.unregisterAll();
      }
    }

    // The map is cleared only after each entry has released its SharkPush request, so later
    // subscribes start with fresh entries.
    observableSetMap.clear();
  }

  @Override
  public void unsubscribe(@NonNull String cmd) {
    Preconditions.requireNonEmptyWithMessage(cmd, "the shark cmd shouldn't be empty");
    // The entry is removed before it is released, so a later subscribe for this cmd creates a new
    // PushCallback.
    PushCallback pushCallback = observableSetMap.remove(cmd);
    if (pushCallback != null) {
      pushCallback.unregisterAll();
    }
  }

  @Override
  public boolean isConnected() {
    return SharkPush.isConnected();
  }

  @Override
  public void reportSharkPushUuid(boolean forceReport) {
    PushManager.getInstance().reportSharkPushUuid(forceReport);
  }

  private static class PushCallback implements SharkPushRequest.PushCallback {

    /**
     * -1 means no active SharkPush subscription. The field is volatile because unregisterInternal
     * reads it before taking the lock.
     */
    private volatile int requestId = -1;
    private final String cmd;
    private final List<SharkPushCallback> callbacks = new CopyOnWriteArrayList<>();

    private PushCallback(String cmd) {
      this.cmd = cmd;
    }

    private void register(@NonNull SharkPushCallback callback) {
      // A callback already in the list is not added twice, so one unregister removes it fully.
      if (!callbacks.contains(callback)) {
        callbacks.add(callback);
      }

      // Checked under this instance's lock so concurrent first registrations create one
      // request and a concurrent release of the last callback is not missed.
      synchronized (this) {
        if (requestId == -1) {
          // Passes this object as the SDK callback, so every message for the cmd arrives here and
          // is then fanned out.
          requestId = SharkPush.subscribe(cmd, false, false, this);
        }
      }
    }

    private void unregister(@NonNull SharkPushCallback callback) {
      // Removing a callback that is not in the list changes nothing, but the release check still
      // runs.
      callbacks.remove(callback);
      unregisterInternal();
    }

    private void unregisterAll() {
      callbacks.clear();
      unregisterInternal();
    }

    private void unregisterInternal() {
      // 仍有回调时保留订阅
      if (CollectionUtils.isNotEmpty(callbacks)) {
        return;
      }

      // Checked again under the lock, with the callbacks, so the id is released once and then
      // reset to -1, and not while a concurrent register adds a callback.
      if (requestId != -1) {
        synchronized (this) {
          if (requestId != -1 && CollectionUtils.isEmpty(callbacks)) {
            SharkPush.unsubscribe(requestId);
            requestId = -1;
          }
        }
      }
    }

    @Override
    @WorkerThread
    public void onError(String cmd, int errorCode, String msg) {
      // Observable.from walks a snapshot of the CopyOnWriteArrayList. If one callback throws,
      // RxJava ends the stream, the callbacks after it are skipped, and the empty error action
      // swallows the exception.
      Observable.from(callbacks)
          .filter(Utils::isNotNull)
          .doOnNext(callback -> callback.onError(cmd, errorCode, msg))
          .subscribe(Actions.empty(), Actions.empty());

      // Errors are logged under the combined "shark_push" module with type 1 and level 1, and the
      // error code is turned into a string.
      CodeLogger.obtainMessage()
          .setScene(Constants.LOG_SCENE)
          .setModule(Constants.LOG_SHARK_MODULE + "_" + Constants.LOG_PUSH_MODULE)
          .setEvent("receive")
          .setType(1)
          .setLevel(1)
          .putValue("cmd", cmd)
          .putValue("code", errorCode + "")
          .putValue("msg", msg)
          .report();
    }

    @Override
    @WorkerThread
    public void onReceive(String cmd, byte[] response) {
      // Raw bytes reach PushMsgManager before any subscriber, even when no callbacks are
      // registered for the cmd.
      PushMsgManager.getInstance().onReceiveSharkMsg(response);
      Observable.from(callbacks)
          .filter(Utils::isNotNull)
          .doOnNext(callback -> callback.onReceive(cmd, response))
          .subscribe(Actions.empty(), Actions.empty());
    }
  }
}
